// The host's part for the Enterprise Space plug-in and no more: a window with a toolbar, the plug-in's
// start and stop, and its toolbar extension. Stand-in for the host program that loads the plug-in.
package com.drametia.example;

import com.drametia.enterprisespace.EnterpriseSpaceActivator;
import com.drametia.enterprisespace.action.EnterpriseSpaceTZExtensionAction;
import com.drametia.enterprisespace.views.EnterpriseSpaceView;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.osgi.framework.BundleContext;

public class EnterpriseSpaceHost {

	/**
	 * The activator starts before the extension action receives the toolbar, and it stops only
	 * after the event loop ends and before the display is disposed.
	 */
	public static void main(String[] args) throws Exception {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText("示例宿主");
		shell.setLayout(new RowLayout());
		ToolBar toolBar = new ToolBar(shell, SWT.FLAT | SWT.RIGHT);
		new ToolItem(toolBar, SWT.NONE).setText("新建");
		new ToolItem(toolBar, SWT.NONE).setText("打开");

		// Because the map is empty, every call the activator makes on this context answers null,
		// except equals, hashCode and toString.
		BundleContext context = proxy(BundleContext.class, Map.of());
		EnterpriseSpaceActivator activator = new EnterpriseSpaceActivator();
		activator.start(context);

		IConfigurationElement view = proxy(IConfigurationElement.class, Map.of("id", EnterpriseSpaceView.ID));
		// On this element, getAttribute gives the name and the icon, and getChildren("view") gives
		// a one-element array holding the view element built just above.
		IConfigurationElement element = proxy(IConfigurationElement.class,
				Map.of("name", "企业空间", "icon", "icons/orb24.png", "view", new IConfigurationElement[] { view }));
		new EnterpriseSpaceTZExtensionAction().run(toolBar, element);

		shell.setSize(400, 120);
		shell.open();
		// The loop ends once the shell is disposed, as when the window is closed; sleep waits
		// whenever readAndDispatch finds no pending event.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		activator.stop(context);
		display.dispose();
	}

	/** An interface whose getAttribute and getChildren answer from the map, and the rest with null. */
	private static <T> T proxy(Class<T> type, Map<String, Object> values) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, method, args) -> {
			// A key with no value gives an empty array instead of null, so callers can loop over
			// the children without checking for null.
			if (method.getName().equals("getChildren")) {
				Object children = values.get(args[0]);
				return children != null ? children : new IConfigurationElement[0];
			}
			if (method.getName().equals("getAttribute")) {
				return values.get(args[0]);
			}
			// equals and hashCode answer by identity. Returning null from them would fail, because
			// a proxy cannot return null where the method's result is a primitive.
			if (method.getName().equals("equals")) {
				return p == args[0];
			}
			if (method.getName().equals("hashCode")) {
				return System.identityHashCode(p);
			}
			// toString gives the interface's simple name, for example "BundleContext"; every other
			// method answers null.
			return method.getName().equals("toString") ? type.getSimpleName() : null;
		}));
	}
}
