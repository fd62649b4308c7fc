// Stand-in for the host's open-project action: registers a ProjectHelper and shows a small project window with Save and Close.
package com.drametia.mole.molemanager.ui.action;

import com.drametia.atom.transfer.project.model.ProjectDataModel;
import com.drametia.mole.project.projectmanager.ProjectEvent;
import com.drametia.mole.project.projectmanager.ProjectHelper;
import com.drametia.mole.project.projectmanager.ProjectHelperManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class OpenFileAction {

	/** The project windows of the open helpers. */
	static Map<ProjectHelper, Shell> windows = new HashMap<ProjectHelper, Shell>();

	private String path;
	private boolean readOnly;

	public OpenFileAction(String path, boolean readOnly) {
		this.path = path;
		this.readOnly = readOnly;
	}

	public void run() {
		File file = new File(path);
		ProjectHelperManager manager = ProjectHelperManager.getInstance();
		ProjectHelper opened = manager.getProjectHelper(file);
		if (opened != null) {
			OpenSelectProjectAction.showProjectDetailView(opened);
			return;
		}
		ProjectDataModel pdm = new ProjectDataModel();
		pdm.setPath(path);
		ProjectHelper helper = new ProjectHelper(pdm);
		manager.addProjectHelper(helper);

		Shell shell = new Shell(Display.getDefault());
		shell.setText(file.getName());
		shell.setLayout(new GridLayout(2, true));
		Label lblPath = new Label(shell, SWT.NONE);
		lblPath.setText(file.getPath());
		lblPath.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		Button btnSave = new Button(shell, SWT.PUSH);
		btnSave.setText("保存");
		btnSave.setEnabled(!readOnly);
		btnSave.addListener(SWT.Selection, e -> save(helper, file));
		Button btnClose = new Button(shell, SWT.PUSH);
		btnClose.setText("关闭");
		btnClose.addListener(SWT.Selection, e -> shell.close());
		shell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				windows.remove(helper);
				manager.fireEvent(helper, ProjectEvent.CLOSE);
				manager.removeProjectHelper(helper);
			}
		});
		windows.put(helper, shell);
		shell.pack();
		shell.open();
	}

	/** Appends a save mark, so the file's content and time change, then fires SAVE. */
	private void save(ProjectHelper helper, File file) {
		try {
			Files.write(file.toPath(), ("saved=" + System.currentTimeMillis() + "\n").getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		ProjectHelperManager.getInstance().fireEvent(helper, ProjectEvent.SAVE);
	}
}
