/*
 * Builds a two-pane explorer: a folder tree on the left, and on the right a breadcrumb path bar, a
 * toolbar, a file table and a status legend. Breadcrumb double-clicks, breadcrumb drop-down picks
 * and the home and up buttons all go through whenExplorSelSyn, which expands the tree along the
 * chosen model's path and selects it there. Refresh clears the breadcrumb content provider's
 * cache, reloads the root model from OrbServiceManager, and then walks the new tree by name to get
 * back to the previous location. The constructor must build the left tree before the right side,
 * and both before the tree and table are configured against the breadcrumb viewer.
 */
package com.drametia.enterprise.space;

import com.drametia.basic.ui.widget.HComposite;
import com.drametia.basic.ui.widget.HLabel;
import com.drametia.enterprisespace.breadcrumb.EnterpriseSpaceContentProvider;
import com.drametia.enterprisespace.breadcrumb.EnterpriseSpaceFileBreadcrumbViewer;
import com.drametia.enterprisespace.model.BaseSpaceModel;
import com.drametia.enterprisespace.model.EnterpriseSpaceFileRootModel;
import com.drametia.enterprisespace.util.ImageUtil;
import com.drametia.enterprisespace.util.OrbServiceManager;
import com.drametia.mole.filemanager.intf.IPrivilegeSupport;
import com.drametia.mole.resourcemanager.ResourceManager;
import com.drametia.support.tools.StringUtil;

import java.util.ArrayList;
import java.util.List;

import nu.bibi.breadcrumb.IMenuSelectionListener;
import nu.bibi.breadcrumb.MenuSelectionEvent;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class EnterpriseSpaceExplorerComposite extends Composite implements IEnterpriseSpaceExplor, IPrivilegeSupport {
	/**
	 * Breadcrumb path bar. Its selection is the current location that goParentFolder and refresh
	 * read.
	 */
	private EnterpriseSpaceFileBreadcrumbViewer explorerViewr;
	private Text txtSearch;
	private EnterpriseSpaceFileTableComposite fileTableComposite;
	private EnterpriseSpaceToolBarComposite enterpriseToolBarComposite;
	private EnterpriseSpaceTreeComposite enterpriseTreeComposite;

	/**
	 * Holds the tree on the left and the detail column on the right. The constructor gives them
	 * weights of 20 and 80.
	 */
	private SashForm ssfContainer;

	@Override
	public SashForm getSsfContainer() {
		return ssfContainer;
	}

	/**
	 * Breadcrumb double-clicks and drop-down menu picks both go to whenExplorSelSyn, so the tree
	 * follows whichever one the user uses.
	 */
	private void addSelectListener() {
		explorerViewr.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				whenExplorSelSyn(explorerViewr.getSelection());
			}
		});

		explorerViewr.addMenuSelectionListener(new IMenuSelectionListener() {
			@Override
			public void menuSelect(MenuSelectionEvent event) {
				whenExplorSelSyn(event.getSelection());
			}
		});
	}

	public EnterpriseSpaceExplorerComposite(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());

		// The left tree is created first because createRightFileDetail hands
		// enterpriseTreeComposite.getTrvFolder() to the toolbar. explorerViewr is only assigned
		// inside createRightFileDetail, so the two config calls below must come after it.
		ssfContainer = new SashForm(this, SWT.HORIZONTAL);

		createLeftPathTree(ssfContainer);
		createRightFileDetail(ssfContainer);

		enterpriseTreeComposite.configTree(explorerViewr);
		fileTableComposite.configFileTableViewer(explorerViewr);

		// Sash weights are relative, so 20 and 80 give the tree about a fifth of the width.
		setWeight(new int[] { 20, 80 });
		EnterpriseSpaceFileRootModel rootModel = OrbServiceManager
				.getRootModel();
		// The tree input is a one-element array, which makes the root model the single top node.
		enterpriseTreeComposite.setInput(new Object[] { rootModel });
		addSelectListener();
		// The root is selected only after the listeners are attached.
		enterpriseTreeComposite.setSelection(new StructuredSelection(
				rootModel));

	}

	/**
	 * SashForm needs one weight per child, which here means exactly two values.
	 */
	protected void setWeight(int[] weights) {
		ssfContainer.setWeights(weights);
	}

	/**
	 * Stacks the parts of the right column in one column with no margins or spacing: path bar,
	 * separator, toolbar, separator, file table, status legend. Only the table uses FILL_BOTH, so
	 * it takes the leftover height.
	 */
	private void createRightFileDetail(SashForm sash) {
		Composite cmpContainer = new Composite(sash, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;

		cmpContainer.setLayout(gridLayout);

		createPathExplor(cmpContainer).setLayoutData(
				new GridData(GridData.FILL_HORIZONTAL));

		new Label(cmpContainer, SWT.SEPARATOR | SWT.HORIZONTAL)
				.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		enterpriseToolBarComposite = createToolBar(cmpContainer);
		enterpriseToolBarComposite.setLayoutData(new GridData(
				GridData.FILL_HORIZONTAL));

		new Label(cmpContainer, SWT.SEPARATOR | SWT.HORIZONTAL)
				.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		ceateFileTable(cmpContainer);

		// This runs after ceateFileTable has assigned fileTableComposite, which getTblViewFile on
		// this class dereferences.
		enterpriseToolBarComposite.buildToolBar(this);
		enterpriseToolBarComposite
				.addTreeListener(enterpriseTreeComposite.getTrvFolder());
		createStatusPart(cmpContainer).setLayoutData(
				new GridData(GridData.FILL_HORIZONTAL));
	}

	/**
	 * The nine grid columns match the nine labels created below, so the whole legend sits on one
	 * row: three icon and text pairs, a red message, the sync icon, and a second red message.
	 */
	private Composite createStatusPart(Composite parent) {
		HComposite cmpContainer = new HComposite(parent, SWT.NONE);
		cmpContainer.setBackground(ResourceManager.getColor(246, 250, 253));
		GridLayout layout = new GridLayout(9, false);
		cmpContainer.setLayout(layout);

		createStatusLabel(cmpContainer).setImage(ImageUtil.getImage("syn16.png"));
		createStatusLabel(cmpContainer).setText(" 平台文件   ");

		createStatusLabel(cmpContainer).setImage(ImageUtil.getImage("modify16.png"));
		createStatusLabel(cmpContainer).setText(" 本地修改文件   ");
		
		createStatusLabel(cmpContainer).setImage(ImageUtil.getImage("add16.png"));
		createStatusLabel(cmpContainer).setText(" 本地新增文件   ");
		
		Label lblMsg = createStatusLabel(cmpContainer);
		lblMsg.setText(" 新增、修改文件需要点击");
		lblMsg.setForeground(ResourceManager.getColor(255, 0, 0));
		
		createStatusLabel(cmpContainer).setImage(ImageUtil.getImage("sync.png"));
		lblMsg = createStatusLabel(cmpContainer);
		lblMsg.setText("按钮上传到示例协同平台。");
		lblMsg.setForeground(ResourceManager.getColor(255, 0, 0));
		
		return cmpContainer;
	}

	/**
	 * Each label copies the container's background so the legend reads as one strip. It is
	 * protected so subclasses can change the label style.
	 */
	protected Label createStatusLabel(Composite cmpContainer) {
		HLabel label = new HLabel(cmpContainer, SWT.NONE);
		label.setBackground(cmpContainer.getBackground());
		return label;
	}

	@Override
	public void setTableViewInput(Object selElement) {
		fileTableComposite.setTableInput(selElement);
	}

	private void ceateFileTable(Composite cmpContainer) {
		fileTableComposite = new EnterpriseSpaceFileTableComposite(cmpContainer, this);
		fileTableComposite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.FILL_BOTH));
	}

	/**
	 * Fetches the root model fresh and sends it through the same path as a breadcrumb selection.
	 */
	private void gotoHome() {
		EnterpriseSpaceFileRootModel rootModel = OrbServiceManager
				.getRootModel();
		whenExplorSelSyn(new StructuredSelection(rootModel));
	}

	/**
	 * Does nothing when nothing is selected, when the selection is not a BaseSpaceModel, or when
	 * it is already the root. getParent is therefore only called on models below the root.
	 */
	private void goParentFolder() {
		Object selectData = getSelectData(explorerViewr.getSelection());
		if (!(selectData instanceof BaseSpaceModel)) {
			return;
		}

		BaseSpaceModel selFileModel = (BaseSpaceModel) selectData;
		if (selFileModel instanceof EnterpriseSpaceFileRootModel) {
			return;
		}

		whenExplorSelSyn(new StructuredSelection(selFileModel.getParent()));
	}

	private Composite createPathExplor(Composite parent) {
		Composite cmpContainer = new Composite(parent, SWT.NONE);
		// Four columns: home and up toolbar, breadcrumb, refresh button, search box.
		GridLayout layout = new GridLayout(4, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;

		cmpContainer.setLayout(layout);
		createHomeToolBar(cmpContainer);

		createExplorerViwerPart(cmpContainer);

		Button btnRefresh = new Button(cmpContainer, SWT.FLAT);
		btnRefresh.setImage(ImageUtil.getImage("refresh.png"));
		btnRefresh.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null argument reloads the tree and restores the location without reselecting
				// any file.
				refresh(null);
			}
		});

		createSearchPart(cmpContainer);
		return cmpContainer;
	}

	private void createHomeToolBar(Composite parent) {
		ToolBar tbHome = new ToolBar(parent, SWT.RIGHT | SWT.FLAT);

		ToolItem tiHome = new ToolItem(tbHome, SWT.NONE);
		tiHome.setImage(ImageUtil.getImage("home24.png"));
		tiHome.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				gotoHome();
			}
		});
		new ToolItem(tbHome, SWT.SEPARATOR);
		ToolItem tiPre = new ToolItem(tbHome, SWT.NONE);
		tiPre.setImage(ImageUtil.getImage("preLvl.png"));
		tiPre.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				goParentFolder();
			}
		});

	}

	protected EnterpriseSpaceToolBarComposite createToolBar(
			Composite cmpContainer) {
		return new EnterpriseSpaceExplorerToolBarComposite(cmpContainer);
	}

	private void createSearchPart(Composite cmpContainer) {
		Composite cmpSearch = new Composite(cmpContainer, SWT.BORDER);
		GridLayout searchLayout = new GridLayout(2, false);
		searchLayout.horizontalSpacing = 0;
		searchLayout.verticalSpacing = 0;
		searchLayout.marginWidth = 0;
		searchLayout.marginHeight = 0;
		cmpSearch.setLayout(searchLayout);

		txtSearch = new Text(cmpSearch, SWT.BORDER | SWT.SEARCH);
		txtSearch.setMessage("搜索当前文件夹下的mqd文件");
		// The search runs on every keystroke, and again on button press, with the full current
		// text.
		txtSearch.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				fileTableComposite.doSearchFile(txtSearch.getText());
			}
		});

		Button btnSearch = new Button(cmpSearch, SWT.NONE);
		btnSearch.setImage(ImageUtil.getImage("search.png"));
		btnSearch.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fileTableComposite.doSearchFile(txtSearch.getText());
			}
		});

		txtSearch.setLayoutData(new GridData(GridData.FILL_BOTH));
		// A width hint of 200 with SWT.DEFAULT as height keeps the search box a fixed width and its
		// natural height.
		cmpSearch.setLayoutData(new GridData(200, SWT.DEFAULT));
	}

	private void createExplorerViwerPart(Composite cmpContainer) {
		explorerViewr = new EnterpriseSpaceFileBreadcrumbViewer(cmpContainer, SWT.BORDER);
		explorerViewr.getControl()
				.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		explorerViewr.setRootVisible(true);
		setExplorerInput();
	}

	private void setExplorerInput() {
		EnterpriseSpaceFileRootModel rootModel = OrbServiceManager
				.getRootModel();
		explorerViewr.setInput(rootModel);
		// The true argument asks the viewer to reveal the selected root.
		explorerViewr.setSelection(new StructuredSelection(rootModel), true);

	}

	private void createLeftPathTree(SashForm sash) {
		enterpriseTreeComposite = new EnterpriseSpaceTreeComposite(sash, this,
				true);
	}

	/**
	 * Records the current breadcrumb selection's path before clearing the cache, because the model
	 * objects reloaded afterwards are new and can only be matched by name. If selFile is not null,
	 * it is reselected in the table only when a previous location existed.
	 */
	@Override
	public void refresh(BaseSpaceModel selFile) {
		EnterpriseSpaceContentProvider contenProvider = (EnterpriseSpaceContentProvider) explorerViewr
				.getContentProvider();

		BaseSpaceModel selModel = null;
		List<BaseSpaceModel> paths = null;

		IStructuredSelection selection = (IStructuredSelection) explorerViewr
				.getSelection();
		if (!selection.isEmpty()) {
			selModel = (BaseSpaceModel) selection.getFirstElement();
			paths = new ArrayList<BaseSpaceModel>();
			selModel.getPath(paths);

		}

		contenProvider.clearCache();
		EnterpriseSpaceFileRootModel rootModel = OrbServiceManager
				.getRootModel();

		enterpriseTreeComposite.setInput(new Object[] { rootModel });
		explorerViewr.setInput(rootModel);

		if (selModel != null) {
			// Walk the reloaded tree along the previous selection's path, matching by name
			BaseSpaceModel findModel = rootModel;
			// Starting at index 1 with findModel set to the root treats the first path entry as
			// the root. For the path [root, A, B], if A is still found but B is not, the loop
			// stops with findModel at A, the nearest ancestor that still exists.
			Object[] children = contenProvider.getElements(rootModel);

			for (int i = 1; i < paths.size(); i++) {
				boolean find = false;
				for (Object element : children) {
					BaseSpaceModel model = (BaseSpaceModel) element;
					// Names are compared after trimming, so surrounding whitespace does not break
					// the match.
					if (StringUtil.sameStr(paths.get(i).getName()
							.trim(), model.getName().trim())) {
						find = true;
						findModel = model;
						break;
					}
				}

				if (!find) {
					break;
				} else {
					children = contenProvider.getElements(findModel);
				}
			}

			if (findModel != null) {
				// The breadcrumb input becomes the matched model, not the root.
				explorerViewr.setInput(findModel);
				enterpriseTreeComposite
						.setSelection(new StructuredSelection(findModel));
				
				if (selFile != null) {
					fileTableComposite.selectFile(selFile);
				}
			}

		} else {
			// With no previous selection, both viewers reset to the root.
			enterpriseTreeComposite.setSelection(new StructuredSelection(
					rootModel));
			explorerViewr.setSelection(new StructuredSelection(rootModel),
					true);
		}
	}

	/**
	 * Keeps the currently expanded tree nodes and adds every model on the selected element's path,
	 * so the target is revealed without collapsing other branches. Paths that are already expanded
	 * are added again as duplicates. Selections that are not a BaseSpaceModel are ignored. For
	 * example, picking B under A keeps the open branches and adds A and B from getPath before B is
	 * selected.
	 */
	private void whenExplorSelSyn(ISelection selection) {
		Object selElement = getSelectData(selection);

		if (selElement == null) {
			return;
		}

		Object[] oldElems = enterpriseTreeComposite.getExpandedElements();
		List<Object> selList = new ArrayList<Object>();

		if (oldElems != null) {
			for (Object item : oldElems) {
				selList.add(item);
			}
		}
		
		if (selElement instanceof BaseSpaceModel) {
			List<BaseSpaceModel> paths = new ArrayList<BaseSpaceModel>();
			((BaseSpaceModel) selElement).getPath(paths);
			selList.addAll(paths);	
			enterpriseTreeComposite.setExpandedElements(selList.toArray());
			enterpriseTreeComposite.setSelection(new StructuredSelection(selElement));
		}
	}

	/**
	 * Returns only the first element. It returns null for a selection that is not structured or is
	 * empty.
	 */
	private Object getSelectData(ISelection selection) {
		if (!(selection instanceof IStructuredSelection)) {
			return null;
		}

		IStructuredSelection sSelection = (IStructuredSelection) selection;
		if (sSelection.isEmpty()) {
			return null;
		}

		return sSelection.getFirstElement();
	}

	@Override
	public EnterpriseSpaceFileBreadcrumbViewer getExplorerViewr() {
		return explorerViewr;
	}

	@Override
	public TableViewer getTblViewFile() {
		return fileTableComposite.getTblViewFile();
	}

	@Override
	public String getFilterName() {
		return txtSearch.getText();
	}

	/**
	 * Unlike refresh, this always resets the tree to the root instead of restoring the location.
	 * It returns early if called before the breadcrumb viewer or its content provider exists.
	 */
	@Override
	public void changeStatus() {
		if (explorerViewr == null) {
			return;
		}
		EnterpriseSpaceContentProvider contenProvider = (EnterpriseSpaceContentProvider) explorerViewr
				.getContentProvider();
		if (contenProvider == null) {
			return;
		}

		contenProvider.clearCache();
		EnterpriseSpaceFileRootModel rootModel = OrbServiceManager
				.getRootModel();
		enterpriseTreeComposite.setInput(new Object[] { rootModel });
		enterpriseTreeComposite.setSelection(new
				StructuredSelection(rootModel));
	}

	@Override
	public TreeViewer getTrvFolder() {
		return enterpriseTreeComposite.getTrvFolder();
	}

}
