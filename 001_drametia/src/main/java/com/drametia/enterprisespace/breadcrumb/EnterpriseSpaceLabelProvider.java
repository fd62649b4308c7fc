/*
 * Gives space models their name and an icon for folder, project or file, checked in that order;
 * other elements get the default text and no icon.
 */
package com.drametia.enterprisespace.breadcrumb;

import com.drametia.enterprisespace.model.BaseSpaceModel;
import com.drametia.enterprisespace.util.ImageUtil;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class EnterpriseSpaceLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		if (element instanceof BaseSpaceModel) {
			return ((BaseSpaceModel) element).getName();
		}
		return super.getText(element);
	}

	@Override
	public Image getImage(Object element) {
		if (!(element instanceof BaseSpaceModel)) {
			return null;
		}
		BaseSpaceModel model = (BaseSpaceModel) element;
		if (model.isFolder()) {
			// A model that is both folder and project shows the folder icon.
			return ImageUtil.getImage("folder.png");
		}
		if (model.isProject()) {
			return ImageUtil.getImage("project.png");
		}
		return ImageUtil.getImage("file.png");
	}
}
