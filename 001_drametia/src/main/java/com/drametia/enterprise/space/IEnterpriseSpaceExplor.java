package com.drametia.enterprise.space;

import com.drametia.enterprisespace.breadcrumb.EnterpriseSpaceFileBreadcrumbViewer;
import com.drametia.enterprisespace.model.BaseSpaceModel;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.custom.SashForm;

/**
 * 文件管理器
 * */
public interface IEnterpriseSpaceExplor {
	/**刷新*/
	public void refresh(BaseSpaceModel baseSpaceModel);
	/**获取过滤器名称*/
	public String getFilterName();
	/**面包屑Getter方法*/
	public EnterpriseSpaceFileBreadcrumbViewer getExplorerViewr();
	/**文件夹树控件对象*/
	public TreeViewer getTrvFolder();
	/**文件列表控件对象*/
	public TableViewer getTblViewFile();
	/**分割窗口Getter方法*/
	public SashForm getSsfContainer();
	/**设置文件体input*/
	public void setTableViewInput(Object input);
	
}
