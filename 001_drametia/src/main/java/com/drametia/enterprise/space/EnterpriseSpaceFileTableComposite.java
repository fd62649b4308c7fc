/*
 * Shows the children of the current folder in a table of name, modified time and size, and draws a
 * status mark at the bottom right of each file's icon. The owner must call configFileTableViewer
 * before setTableInput, because a JFace viewer needs its content provider before it takes an
 * input. That call shares the breadcrumb's data provider and adds the name sort and the search
 * filter. doSearchFile and selectFile then act on the rows shown, and the composed status icons
 * live until the composite is disposed.
 */
package com.drametia.enterprise.space;

import com.drametia.enterprisespace.breadcrumb.EnterpriseSpaceContentProvider;
import com.drametia.enterprisespace.breadcrumb.EnterpriseSpaceFileBreadcrumbViewer;
import com.drametia.enterprisespace.breadcrumb.EnterpriseSpaceFileComparator;
import com.drametia.enterprisespace.breadcrumb.EnterpriseSpaceLabelProvider;
import com.drametia.enterprisespace.model.BaseSpaceModel;
import com.drametia.enterprisespace.model.EnterpriseSpaceFileModel;
import com.drametia.enterprisespace.util.ImageUtil;
import com.drametia.support.tools.StringUtil;

import java.text.SimpleDateFormat;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;

/**
 * 文件列表：当前文件夹下的文件夹和工程文件（名称、修改时间、大小），文件图标上标出同步状态
 */
public class EnterpriseSpaceFileTableComposite extends Composite {
	/**
	 * Indexed by the status number that getStatusImage works out: 0 for a platform file, 1 for a
	 * local modification, 2 for a local addition.
	 */
	private static final String[] STATUS_ICONS = { "syn16.png", "modify16.png", "add16.png" };

	private TableViewer tblViewFile;
	private TableCompositeFilter filter = new TableCompositeFilter();
	/** File icons with the status drawn over them, made once for each status. */
	private Image[] statusImages = new Image[STATUS_ICONS.length];

	public EnterpriseSpaceFileTableComposite(Composite parent, IEnterpriseSpaceExplor explor) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		tblViewFile = new TableViewer(this, SWT.SINGLE | SWT.FULL_SELECTION);
		tblViewFile.getTable().setHeaderVisible(true);
		tblViewFile.getTable().setLinesVisible(true);

		final EnterpriseSpaceLabelProvider labelProvider = new EnterpriseSpaceLabelProvider();
		// The name cell keeps the shared label provider's text and icon, except that files get the
		// status icon instead of the plain file icon.
		createColumn("名称", 300, new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return labelProvider.getText(element);
			}

			@Override
			public Image getImage(Object element) {
				if (element instanceof EnterpriseSpaceFileModel && !((EnterpriseSpaceFileModel) element).isFolder()) {
					return getStatusImage((EnterpriseSpaceFileModel) element);
				}
				return labelProvider.getImage(element);
			}
		});
		// One formatter serves every row of this column; a missing date leaves the cell empty, and
		// folders show a date when they have one.
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		createColumn("修改时间", 150, new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof EnterpriseSpaceFileModel && ((EnterpriseSpaceFileModel) element).getModifyDate() != null) {
					return dateFormat.format(((EnterpriseSpaceFileModel) element).getModifyDate());
				}
				return "";
			}
		});
		createColumn("大小", 100, new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof EnterpriseSpaceFileModel && !((EnterpriseSpaceFileModel) element).isFolder()) {
					// Rounds up to whole kilobytes: 0 bytes gives 0 KB, 1 byte and 1024 bytes give
					// 1 KB, 1025 bytes give 2 KB. Folders leave the cell empty.
					return (((EnterpriseSpaceFileModel) element).getSize() + 1023) / 1024 + " KB";
				}
				return "";
			}
		});

		// Frees only the overlay images this class composed; the images from ImageUtil are left
		// alone.
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				for (Image image : statusImages) {
					if (image != null) {
						image.dispose();
					}
				}
			}
		});
	}

	private void createColumn(String title, int width, ColumnLabelProvider labelProvider) {
		TableViewerColumn column = new TableViewerColumn(tblViewFile, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(labelProvider);
	}

	/**
	 * Local added, local modified, or else a platform file.
	 */
	private Image getStatusImage(EnterpriseSpaceFileModel model) {
		// A local addition wins over a local modification, so a file flagged both shows the add
		// mark.
		int status = model.isLocal() ? 2 : model.isLocalModify() ? 1 : 0;
		if (statusImages[status] == null) {
			Image base = ImageUtil.getImage("file.png");
			Image overlay = ImageUtil.getImage(STATUS_ICONS[status]);
			// With either source icon missing, the plain file icon is returned and nothing is
			// cached, so the overlay is tried again for the next row.
			if (base == null || overlay == null) {
				return base;
			}
			// The composed image is a new SWT resource, kept per status and disposed by the
			// listener in the constructor.
			statusImages[status] = new EnterpriseSpaceFileOverlayImageDescriptor(ImageDescriptor.createFromImage(base),
					ImageDescriptor.createFromImage(overlay), EnterpriseSpaceFileOverlayImageDescriptor.BOTTOM_RIGHT).createImage();
		}
		return statusImages[status];
	}

	/**
	 * The table lists its input's children from the breadcrumb's data provider.
	 */
	public void configFileTableViewer(EnterpriseSpaceFileBreadcrumbViewer explorerViewr) {
		tblViewFile.setContentProvider(new EnterpriseSpaceContentProvider(explorerViewr.getDataProvider()));
		tblViewFile.setComparator(new EnterpriseSpaceFileComparator());
		tblViewFile.addFilter(filter);
	}

	public void setTableInput(Object input) {
		tblViewFile.setInput(input);
	}

	public void doSearchFile(String key) {
		filter.setFilterName(key);
		tblViewFile.refresh();
	}

	/**
	 * Selects the row of the same name, if there is one.
	 */
	public void selectFile(BaseSpaceModel file) {
		// Only rows that passed the search filter are items; the first row whose name matches is
		// selected and scrolled into view, and without a match the selection stays as it was.
		for (TableItem item : tblViewFile.getTable().getItems()) {
			Object data = item.getData();
			if (data instanceof BaseSpaceModel && StringUtil.sameStr(((BaseSpaceModel) data).getName(), file.getName())) {
				tblViewFile.setSelection(new StructuredSelection(data), true);
				return;
			}
		}
	}

	public TableViewer getTblViewFile() {
		return tblViewFile;
	}
}
