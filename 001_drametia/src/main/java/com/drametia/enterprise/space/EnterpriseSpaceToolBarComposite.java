/*
 * Builds the file-space toolbar strip and the file table's right-click menu, and keeps the
 * actions' enabled states in step with what is selected. The constructor only sets a two-column
 * grid. buildToolBar must then be called with the explorer: it creates the actions against the
 * explorer's table, breadcrumb or sash container, puts the main actions in the left toolbar and
 * the sash and sort actions in a right-aligned one, and wires up the table. Selecting a table row,
 * or a tree node through addTreeListener, passes the chosen model to checkActionState. Delete and
 * F5 on the table run the delete and refresh actions, and double-click opens folders.
 */
package com.drametia.enterprise.space;

import com.drametia.enterprise.space.action.DeleteAction;
import com.drametia.enterprise.space.action.DownLoadEnterpriseSpaceFileAction;
import com.drametia.enterprise.space.action.OpenAction;
import com.drametia.enterprise.space.action.RefreshAction;
import com.drametia.enterprise.space.action.SashControlAction;
import com.drametia.enterprise.space.action.SortAction;
import com.drametia.enterprise.space.action.SyncSpaceFileAction;
import com.drametia.enterprise.space.action.UndoEnterpriseSpaceFileAction;
import com.drametia.enterprise.space.action.UploadEnterpriseSpaceFileAction;
import com.drametia.enterprisespace.model.BaseSpaceModel;
import com.drametia.enterprisespace.model.EnterpriseSpaceFileModel;
import com.drametia.enterprisespace.model.EnterpriseSpaceFileRootModel;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * 工具条容器及右键菜单
 * */
public class EnterpriseSpaceToolBarComposite extends Composite {

	/**右键菜单--打开*/
    protected OpenAction actOpen;

	/**工具条--上传*/
	protected UploadEnterpriseSpaceFileAction actUpLoad;
	/**工具条--下载*/
	protected DownLoadEnterpriseSpaceFileAction actDownLoad;
	/**工具条--同步*/
	protected SyncSpaceFileAction actSyn;
	/**工具条--删除*/
	protected DeleteAction actDel;
	/**工具条--放弃*/
	protected UndoEnterpriseSpaceFileAction actUndo;
    /**工具条管理*/
	protected ToolBarManager tbMgr;
    /**右键菜单*/
	protected MenuManager menuMgr;
	/**文件容器*/
	protected IEnterpriseSpaceExplor explor ;
	/**工具条--分割线*/
	protected SashControlAction actSash;
	/**工具条--排序*/
	protected SortAction actSort;
	/**右键菜单--刷新*/
	protected RefreshAction actRefresh;
	/**右键菜单*/
	protected Menu popMenu;
    /**最上侧工具条右侧部分*/
	protected ToolBarManager tbRight;
    /**构建工具条及右键菜单*/
    public void buildToolBar(IEnterpriseSpaceExplor explor) {
        // The field is set first because addFileTableListener later reads explor from this field,
        // not from the parameter.
        this.explor = explor;
        //XXX 添加按钮--初始化容器样式   SWT.RIGHT|SWT.FLAT为工具条样式
        tbMgr = new ToolBarManager(SWT.RIGHT|SWT.FLAT);

        //添加按钮--打开
        actOpen=new OpenAction(explor.getTblViewFile(),explor);
        //添加按钮--上传
        actUpLoad = new UploadEnterpriseSpaceFileAction(explor.getExplorerViewr(), explor);
        //添加按钮--下载
        actDownLoad = new DownLoadEnterpriseSpaceFileAction(explor.getTblViewFile(), explor);
        //添加按钮--删除
        actDel = new DeleteAction(explor.getTblViewFile(),explor);
        // 添加按钮--同步
        actSyn = new SyncSpaceFileAction(explor.getTblViewFile(),explor);
        //添加按钮--分割线
        actSash =new SashControlAction(explor.getSsfContainer());
        //添加按钮--排序
        actSort = new SortAction(explor.getTblViewFile(),explor);
        //添加按钮--放弃
        actUndo = new UndoEnterpriseSpaceFileAction(explor.getTblViewFile(),explor);
        //添加按钮--刷新
        actRefresh =new RefreshAction(explor.getExplorerViewr(),explor);

        //将按钮项装载进ToolBarManager控件里
        addAction2ToolbarManager();

        //创建控件或容器   创建容器及按钮 
        tbMgr.createControl(this).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        //添加容器   创建容器                   
        tbRight = new ToolBarManager(SWT.RIGHT|SWT.FLAT);
        //在容器中添加按钮
        //添加按钮分割线
        tbRight.add(createActionContributionItem(actSash));
        //添加右侧按钮排序
        tbRight.add(createActionContributionItem(actSort));

        //在ToolBarManager中  创建容器及按钮,并设置布局属性
 		tbRight.createControl(this).setLayoutData(
 						new GridData(SWT.END, SWT.CENTER, false, true));               

        
        // The menu is built after the actions exist because it reuses the same action objects as
        // the toolbar, so enabling or disabling an action affects both its button and its menu
        // entry.
        addPopMenu2FileTable(explor);
                 
        addFileTableListener();

        // MenuManager creates the context menu for the file table, so SWT parents it to the
        // table's shell and not to this composite; it is disposed here explicitly when the strip
        // goes away.
        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                popMenu.dispose();
            }
        });
    }
	
    /**添加action到ToolBarManager控件--设置文字在图标的右侧*/
    protected void addAction2ToolbarManager() {
    	//上传action设置
        tbMgr.add(createActionContributionItem(actUpLoad));
        //下载action设置
        tbMgr.add(createActionContributionItem(actDownLoad));
        //同步action设置
        tbMgr.add(createActionContributionItem(actSyn));
        //放弃action设置
        tbMgr.add(createActionContributionItem(actUndo));
        //删除action设置
        tbMgr.add(createActionContributionItem(actDel));
        
    }
    
    /**文件表添加右键菜单*/
    private void addPopMenu2FileTable(IEnterpriseSpaceExplor explor) {
    	//构建右键菜单
        menuMgr = new MenuManager();
        // Items are added before createContextMenu so the menu is already filled when it is
        // created.
        addAction2PopMenuFileTable();
        //同单个对象构建右键菜单，将右键菜单添加到文件列表TableViewer上
        Table tblFiles = explor.getTblViewFile().getTable();
        popMenu = menuMgr.createContextMenu(tblFiles);
        // Attaching the menu to the table makes a right-click anywhere on the file list show it.
        tblFiles.setMenu(popMenu);
    }
    
    /**在右键菜单中添加action--设置文字在图标的右侧*/
    protected void addAction2PopMenuFileTable() {
        menuMgr.add(createActionContributionItem(actUpLoad));
        menuMgr.add(createActionContributionItem(actDownLoad));
        menuMgr.add(createActionContributionItem(actSyn));
        menuMgr.add(createActionContributionItem(actUndo));
        menuMgr.add(createActionContributionItem(actDel));
        // The separator sets refresh apart from the actions on the selected item; checkActionState
        // never changes refresh, so selection does not disable it.
        menuMgr.add(new Separator());
        menuMgr.add(createActionContributionItem(actRefresh));
        
    } 
    
    /**创建强制显示文字的action项*/
    protected ActionContributionItem createActionContributionItem(IAction action) {
        // A new item is made on each call, so the toolbar and the menu each get their own item
        // while sharing one action.
        ActionContributionItem actionContributionItem = new ActionContributionItem(
        		action);
        // MODE_FORCE_TEXT shows the action's text next to its image on toolbar buttons; otherwise
        // JFace shows only the image when the action has one.
        actionContributionItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
        return actionContributionItem;
    }

    /**为文件表添加监听*/
	private void addFileTableListener() {
		TableViewer tblViewFile = explor.getTblViewFile();
        tblViewFile.getTable().addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Table table = (Table) e.widget;
                // Only the first selected row decides the action states. An empty selection
                // returns early and leaves the states from the previous selection in place.
                TableItem[] selection = table.getSelection();
                if (selection == null || selection.length == 0) {
                    return;
                }
                // The row data is cast to BaseSpaceModel, so the table's rows must hold
                // BaseSpaceModel instances.
                BaseSpaceModel dataModel = (BaseSpaceModel) selection[0]
                        .getData();
                checkActionState(dataModel);
            }
        });
        tblViewFile.getTable().addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // The Delete key runs actDel directly and F5 runs actRefresh; other keys go on to
                // the adapter's default handling.
                if (e.keyCode == SWT.DEL) {
                    actDel.run();
                }else if(e.keyCode==SWT.F5){  //按下F5
                	actRefresh.run();
                }
                super.keyPressed(e);
            }

        });
        tblViewFile.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				doTableFileDoubleClick();
			}
		});
	}
	
	/**根据选中的节点设置各action的可用状态*/
	protected void checkActionState(BaseSpaceModel dataModel) {
	    // The root model, and null (an empty tree selection), disable every item-level action.
	    // Otherwise the actions start enabled with undo off, then narrow by kind: a folder keeps
	    // upload, open and delete but loses download and sync. For a file model, sync is on when
	    // isLocal or isLocalModify is true, and undo is on only when isLocalModify is true and
	    // isLocal is false. For example, isLocal=false with isLocalModify=true enables both,
	    // isLocal=true with isLocalModify=false enables sync only, and both false leaves sync and
	    // undo off.
	    if (dataModel instanceof EnterpriseSpaceFileRootModel || dataModel==null) {
            actUpLoad.setEnabled(false);
            actDownLoad.setEnabled(false);
            actSyn.setEnabled(false);
            actOpen.setEnabled(false);
            actUndo.setEnabled(false);
            actDel.setEnabled(false);
        }else {
            actUpLoad.setEnabled(true);
            actDownLoad.setEnabled(true);
            actSyn.setEnabled(true);
            actOpen.setEnabled(true);
            actUndo.setEnabled(false);
            actDel.setEnabled(true);
            if (dataModel.isFolder()) {
                actDownLoad.setEnabled(false);
                actSyn.setEnabled(false);
            } else if(dataModel instanceof EnterpriseSpaceFileModel){
                EnterpriseSpaceFileModel synLocal=(EnterpriseSpaceFileModel)dataModel;
                actDownLoad.setEnabled(true);
                actSyn.setEnabled(synLocal.isLocal()||synLocal.isLocalModify());
                actUndo.setEnabled(!synLocal.isLocal()&&synLocal.isLocalModify());
            }
            
        }
    }

	protected void doTableFileDoubleClick() {
		// The model comes from the open action, not from the event, and only folder file models
		// are opened; double-clicking a plain file or any other model does nothing here.
		BaseSpaceModel selectFileModel = actOpen.getSelectFileModel();
		if(selectFileModel instanceof EnterpriseSpaceFileModel){
			if(selectFileModel.isFolder()){
				actOpen.openFolder((EnterpriseSpaceFileModel)selectFileModel);
			}
		}
	}

	public EnterpriseSpaceToolBarComposite(Composite parent) {
		super(parent, SWT.NONE);
		// Two columns with no spacing or margins: the main toolbar fills the first column
		// horizontally and the sash-and-sort toolbar sits at the end of the second, so the strip
		// runs edge to edge.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
	}

	/**
	 * Lets the folder tree drive the same action states as the table. An empty tree selection
	 * gives a null first element, which checkActionState treats like the root, disabling the item
	 * actions.
	 */
	public void addTreeListener(TreeViewer trvFolder) {
		trvFolder.addSelectionChangedListener(new ISelectionChangedListener() {
            
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                TreeSelection selection = (TreeSelection) event.getSelection();
                BaseSpaceModel firstElement = (BaseSpaceModel)selection.getFirstElement();
                
                checkActionState(firstElement);
            }
        });
	}
}
