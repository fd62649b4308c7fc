// Stand-in for the workbench's view handling: each view (id = its class name) opens in a Shell of its own.
package com.drametia.basic.ui.workbench;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.part.ViewPart;

public class ViewInternalUtil {

	/** The open views' shells by view id; each shell's data is its ViewPart. */
	private static Map<String, Shell> shells = new HashMap<String, Shell>();

	/** Opens the view, or brings the open one forward. */
	public static IViewPart showView(String id) {
		Shell shell = shells.get(id);
		if (shell != null) {
			shell.setMinimized(false);
			shell.forceActive();
			return (IViewPart) shell.getData();
		}
		ViewPart part;
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			part = (ViewPart) Class.forName(id, true, loader != null ? loader : ViewInternalUtil.class.getClassLoader())
					.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("无法创建视图：" + id, e);
		}
		shell = new Shell(Display.getDefault());
		shell.setText(part.getPartName().isEmpty() ? part.getClass().getSimpleName() : part.getPartName());
		shell.setLayout(new FillLayout());
		shell.setSize(1000, 650);
		shell.setData(part);
		part.createPartControl(shell);
		shells.put(id, shell);
		shell.addDisposeListener(e -> {
			shells.remove(id);
			part.dispose();
		});
		shell.open();
		part.setFocus();
		return part;
	}

	/** The open view of that id, or null; views opened here have no secondary id. */
	public static IViewPart getViewPart(String id, String secondaryId) {
		Shell shell = shells.get(id);
		return shell == null ? null : (IViewPart) shell.getData();
	}
}
