/*
 * Builds the folder-tree panel of the file-space view: a search area, a virtual tree, an optional
 * one-row link that opens the platform's root address in a browser, and a context menu with
 * refresh. Selecting a tree node pushes it to the explorer's breadcrumb and file table, and
 * double-clicking a node toggles its expansion. The tree has no providers after construction, so
 * configTree (which borrows the breadcrumb's label provider, comparator and filters) or
 * configDefault must be called before setInput. When the explorer passed in is null, the menu
 * stays empty and selection changes are ignored.
 */
package com.drametia.enterprise.space;

import com.drametia.atom.constants.file.OrbPropertyUtil;
import com.drametia.basic.ui.util.ShellUtils;
import com.drametia.enterprise.space.action.RefreshAction;
import com.drametia.enterprise.space.control.WidgetUtil;
import com.drametia.enterprisespace.breadcrumb.EnterpriseSpaceContentProvider;
import com.drametia.enterprisespace.breadcrumb.EnterpriseSpaceDataProvider;
import com.drametia.enterprisespace.breadcrumb.EnterpriseSpaceFileBreadcrumbViewer;
import com.drametia.enterprisespace.breadcrumb.EnterpriseSpaceFileComparator;
import com.drametia.enterprisespace.breadcrumb.EnterpriseSpaceLabelProvider;
import com.drametia.enterprisespace.breadcrumb.EnterpriseSpaceTreeFilter;
import com.drametia.enterprisespace.model.BaseSpaceModel;
import com.drametia.enterprisespace.model.EnterpriseSpaceFileModel;
import com.drametia.enterprisespace.model.EnterpriseSpaceFileRootModel;
import com.drametia.enterprisespace.util.ImageUtil;
import com.drametia.enterprisespace.util.OrbServiceManager;
import com.drametia.mole.resourcemanager.ResourceManager;
import com.drametia.support.tools.CollectionUtil;
import com.drametia.support.tools.StringUtil;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.nebula.widgets.opal.dynamictablecolumns.DynamicTable;
import org.eclipse.nebula.widgets.opal.dynamictablecolumns.DynamicTableColumn;
import org.eclipse.nebula.widgets.opal.notifier.NotificationType;
import org.eclipse.nebula.widgets.opal.notifier.Notifier;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class EnterpriseSpaceTreeComposite extends Composite {
    /**标签容器*/
    protected TreeViewer trvFolder;
    /**标签树*/
    protected Tree trFolder;
    /**
     * May be null; the menu setup and the selection listener check for null and do nothing without
     * an explorer.
     */
    private IEnterpriseSpaceExplor enterpriseExplor;
    /**
     * 构造函数
     * 控件添加布局设置
     * 创建搜索体
     * 创建树的部件及监听事件
     * 
     * @param parent
     *            控件组合
     * @param yunExplor
     *            文件管理器
     * @param createLink
     *            是否创建平台链接
     */
    public EnterpriseSpaceTreeComposite(Composite parent,IEnterpriseSpaceExplor yunExplor,boolean createLink) {
        super(parent, SWT.NONE);
        
        // XXX 添加布局
        GridLayout gridLayout = new GridLayout(1,false);
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        setLayout(gridLayout);
        
        // Stored before createTreeMenus because fillContextMenu reads it during construction to
        // build the refresh action.
        this.enterpriseExplor=yunExplor;
        // XXX 创建搜索体
        new SpaceTreeSearchComposite(this);
        // XXX 创建树的部件
        createTreePart(this);

        // The link row goes below the tree because the grid has one column and children stack in
        // the order they are created.
        if (createLink) {
            createCollapsible(this);
        }
        // XXX 添加事件监听
        addSelectListener();
        
        createTreeMenus();
    }
	

	private void createTreeMenus() {
		 MenuManager menuMgr = new MenuManager();
         
         // The menu is attached empty; its refresh item is added each time it opens.
         Menu menu = menuMgr.createContextMenu(trFolder);
         fillContextMenu(menuMgr);
         trFolder.setMenu(menu);
	}

	private void fillContextMenu(final MenuManager menuMgr) {
		if(enterpriseExplor==null){
			return;
		}
		// One refresh action is built per tree and reused on every showing; it works on the
		// explorer's breadcrumb.
		final RefreshAction refreshAction=new RefreshAction(enterpriseExplor.getExplorerViewr(),enterpriseExplor);
		
        menuMgr.addMenuListener(new IMenuListener() {
            
            @Override
            public void menuAboutToShow(IMenuManager manager) {
               // Because setRemoveAllWhenShown(true) clears the manager before this listener runs,
               // the action is added once per showing instead of piling up.
               menuMgr.add(refreshAction);
            }
        });

        menuMgr.setRemoveAllWhenShown(true);
	}


	private void createCollapsible(Composite parent) {
        // A single-row table with no header acts as a clickable link; selecting its one row opens
        // the platform address.
        DynamicTable tblDyn = new DynamicTable(parent,SWT.SINGLE|SWT.NO_SCROLL);
        tblDyn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        tblDyn.setHeaderVisible(false);
        tblDyn.setLinesVisible(false);
        // Uses the same background color as the tree so the link row blends with it.
        tblDyn.setBackground( ResourceManager.getColor(246,250,253));
        DynamicTableColumn tblcId =new DynamicTableColumn(tblDyn,SWT.NONE);
        tblcId.setText("Name");
        tblcId.setWidth("50%");
        TableItem item = new TableItem(tblDyn, SWT.NONE);
        item.setText(new String[] { "　示例协作平台"});
        item.setImage(new Image[]{ImageUtil.getImage("orb24.png")});
        tblDyn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            	// The address is read from the main instance's property settings on each click.
            	String orbLoginUrl = OrbPropertyUtil.getMainInstance().getOrb_root_path();
            	// An empty or missing address shows a notice and stops before any browse attempt.
            	if(StringUtil.isEmpty(orbLoginUrl)){
            		Notifier.notify(ShellUtils.getActiveShell(), NotificationType.INFO, "错误消息", "无法跳转，请先检查配置文件是否正确！");
            		return;
            	}
                 try {	
					// A malformed path (IllegalArgumentException from URI.create) or a failed browse
					// (IOException) shows a notice.
					if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
						Desktop.getDesktop().browse(URI.create(orbLoginUrl));
					} else {
						// AWT cannot browse on every desktop (GTK without GNOME): SWT asks the system.
						Program.launch(orbLoginUrl);
					}
				} catch (IOException | IllegalArgumentException e1) {
					// The stack trace goes to standard error, and the user sees the same notice as
					// for a missing address.
					e1.printStackTrace();
					Notifier.notify(ShellUtils.getActiveShell(), NotificationType.INFO, "错误消息", "无法跳转，请先检查配置文件是否正确！");
				}
            }

        });
    }

    /**为树添加监听*/
    protected void addSelectListener() {
        // 事件--开放树选中事件
        trvFolder.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
            	if(enterpriseExplor==null){
            		return;
            	}
                ISelection selection = event.getSelection();
                // Selections that are not structured, or are empty, are ignored, so clearing the
                // tree selection leaves the breadcrumb and table on the last folder.
                if (!(selection instanceof IStructuredSelection)) {
                    return;
                }
                IStructuredSelection sSelection=(IStructuredSelection) selection;
                if(sSelection.isEmpty()){
                	return;
                }
                // Only the first selected element drives navigation. It becomes both the
                // breadcrumb input and the file-table input, while the breadcrumb selection is set
                // from the whole tree selection.
                Object selElement = sSelection.getFirstElement();
                EnterpriseSpaceFileBreadcrumbViewer explorerViewr = enterpriseExplor.getExplorerViewr();
                //面包屑设置
                explorerViewr.setInput(selElement);
                //设置面包屑的选中状态
                explorerViewr.setSelection(sSelection);
                enterpriseExplor.setTableViewInput(selElement);
            }
        });
        trvFolder.addDoubleClickListener(new IDoubleClickListener() {
            @Override
            public void doubleClick(DoubleClickEvent event) {
                // Reads the selected SWT item directly; with no selected item, nothing happens.
                TreeItem[] selection = trFolder.getSelection();
                if(selection==null||selection.length==0){
                    return;
                }
                TreeItem treeItem=selection[0];
                // Expanding uses setExpandedElements with the current expanded set plus this
                // node's element, so nodes already open stay open. For example, with A expanded,
                // double-clicking a collapsed B sets {A, B}. A node that is already expanded is
                // simply collapsed on its item, and the others stay as they were.
                List<Object> expands=new ArrayList<>();
                Object[] expandedElements = trvFolder.getExpandedElements();
                if(expandedElements!=null){
                    for (Object object : expandedElements) {
                        expands.add(object);      
                    }
                }
                if(treeItem.getExpanded()){
                    treeItem.setExpanded(false);
                }else{
                    expands.add(treeItem.getData());
                    trvFolder.setExpandedElements(expands.toArray());
                }
               
                
            }
        });
    }

    /**创建树的部件*/
    private void createTreePart(Composite parent) {
        // SWT.VIRTUAL lets the tree create its items lazily as they come into view; the tree is
        // created through WidgetUtil's toolkit.
        trFolder = WidgetUtil.getToolkit().createTree(parent,SWT.VIRTUAL|SWT.H_SCROLL|SWT.V_SCROLL);
        trvFolder = new TreeViewer(trFolder);
        trFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
        // An auto-expand level of 2 opens the top-level items to show their children whenever
        // input is set.
        trvFolder.setAutoExpandLevel(2);
        //样式设置
        trFolder.setBackground(ResourceManager.getColor(246,250,253));
    }

    /**树体系设置--内容体、标签体、比较器、过滤器*/
    public void configTree(EnterpriseSpaceFileBreadcrumbViewer explorerViewr) {
        // The tree shares the breadcrumb's label provider, comparator and filters, so both show
        // the same names, order and visible items. Only the content provider is new, and it wraps
        // the breadcrumb's data provider.
        trvFolder.setLabelProvider(explorerViewr.getLabelProvider());
        trvFolder.setContentProvider(new EnterpriseSpaceContentProvider(explorerViewr.getDataProvider()));
        trvFolder.setComparator(explorerViewr.getComparator());
        ViewerFilter[] filters = explorerViewr.getFilters();
        for (ViewerFilter viewerFilter : filters) {
            trvFolder.addFilter(viewerFilter);
        }
    }

    /**树体系设置--默认样式*/
    public void configDefault() {
        // A standalone setup with its own data provider, label provider, comparator and tree
        // filter, for use without a breadcrumb.
        final EnterpriseSpaceDataProvider dataProvider = new EnterpriseSpaceDataProvider();
        trvFolder.setLabelProvider(new EnterpriseSpaceLabelProvider());
        trvFolder.setContentProvider(new EnterpriseSpaceContentProvider(dataProvider){
            @Override
            public boolean hasChildren(Object element) {
                if(element instanceof EnterpriseSpaceFileRootModel){
                    return true;
                }
                if(element instanceof EnterpriseSpaceFileModel){
                    EnterpriseSpaceFileModel hyCloudFileModel=(EnterpriseSpaceFileModel) element;
                    boolean isFolder = hyCloudFileModel.isFolder();
                    if(!isFolder){
                        return false;
                    }else{
                        return hasChilderenFolder(hyCloudFileModel);
                    }
                }
                return false;
            }
            
            // Asks OrbServiceManager for the folder's listing each time it is called and stops at
            // the first sub-folder found; an empty or null listing counts as no sub-folders.
            private boolean hasChilderenFolder(EnterpriseSpaceFileModel parent){
                List<EnterpriseSpaceFileModel> listFile = OrbServiceManager.getFolderAndMqdFileList(parent);
                if(CollectionUtil.isEmpty(listFile)){
                    return false;
                }else{
                    for (EnterpriseSpaceFileModel sub : listFile) {
                        if(sub.isFolder()){
                            return true;
                        }
                    }
                    return false;
                }

            }
        });
        trvFolder.setComparator(new EnterpriseSpaceFileComparator());
        trvFolder.addFilter(new EnterpriseSpaceTreeFilter());
    }

    /**设置树内容*/
    public void setInput(Object[] objects) {
        // Replaces the tree's input with the given array; with an auto-expand level of 2, the new
        // top-level items open one level.
        trvFolder.setInput(objects);
    }
    public void setSelection(StructuredSelection structuredSelection) {
        trvFolder.setSelection(structuredSelection);
    }
    /**容器 Getter方法*/
    public TreeViewer getTrvFolder() {
        return trvFolder;
    }
    /**容器 Setter方法*/
    public void setTrvFolder(TreeViewer trvFolder) {
        this.trvFolder = trvFolder;
    }
    /**树 Getter方法*/
    public Tree getTrFolder() {
        return trFolder;
    }
    /**树 Setter方法*/
    public void setTrFolder(Tree trFolder) {
        this.trFolder = trFolder;
    }
    /**获取可伸缩的元素*/
    public Object[] getExpandedElements() {
        return trvFolder.getExpandedElements();
    }
    /**设置伸缩显示的元素*/
    public void setExpandedElements(Object[] array) {
        trvFolder.setExpandedElements(array);
    }


    /**获取选中的树节点*/
    public BaseSpaceModel getSelection(){
    	// Returns the data of the first selected item, or null when nothing is selected; the cast
    	// requires tree items to hold BaseSpaceModel data.
    	TreeItem[] selection = trFolder.getSelection();
    	if(selection==null||selection.length==0){
    		return null;
    	}
    	return (BaseSpaceModel)selection[0].getData();
    }
}
