// Stand-in for the host's project helper: one project file and its open Project.
package com.drametia.mole.project.projectmanager;

import com.drametia.atom.cost.business.exception.BusinessException;
import com.drametia.atom.cost.business.project.Project;
import com.drametia.atom.transfer.project.model.ProjectDataModel;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ProjectHelper {

	private ProjectDataModel dataModel;
	private Project project = new Project();

	public ProjectHelper(ProjectDataModel dataModel) {
		this.dataModel = dataModel;
	}

	/** Writes a new project file at the model's path; an existing one is kept unless overwrite. */
	public void initProject(boolean overwrite) throws IOException, BusinessException {
		if (dataModel.getPath() == null || dataModel.getPath().isEmpty()) {
			throw new BusinessException("工程路径为空");
		}
		File file = getFile();
		if (file.exists() && !overwrite) {
			throw new BusinessException("工程文件已存在：" + file.getPath());
		}
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		Files.write(file.toPath(), ("# 工程文件\nname=" + file.getName() + "\ncreated=" + System.currentTimeMillis() + "\n")
				.getBytes(StandardCharsets.UTF_8));
	}

	public Project getProject() {
		return project;
	}

	public File getFile() {
		return new File(dataModel.getPath());
	}
}
