/*
 * Toolbar action labelled "refresh" whose run only calls the inherited
 * EnterpriseSpaceFileBaseAction.run; this class adds only its own label and icon.
 */
package com.drametia.enterprise.space.action;

import com.drametia.enterprise.space.IEnterpriseSpaceExplor;
import com.drametia.enterprisespace.util.ImageUtil;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;

public class RefreshAction extends EnterpriseSpaceFileBaseAction {
	
	public RefreshAction(Viewer viewer, IEnterpriseSpaceExplor explorer){ 
		super(viewer, explorer);
    }
	
	public void run() {
		super.run();
	}

	public String getText() {
		return "刷新";
	}

	public ImageDescriptor getImageDescriptor() {
		// If refresh.png is missing, the inherited descriptor is used.
		Image dirImage = ImageUtil.getImage("refresh.png");
		if (dirImage != null)
			return  ImageDescriptor.createFromImage(dirImage);
		return super.getImageDescriptor();
	}

}
