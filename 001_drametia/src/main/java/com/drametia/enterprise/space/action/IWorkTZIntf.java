package com.drametia.enterprise.space.action;

/**
 * 台账工作区接口
 */
public interface IWorkTZIntf {
	/**刷新工作区*/
	public void refresh();
	/**工作区路径*/
	public String getWorkAreaPath();
	/**打开工程*/
	public void openProject(String path);
}
