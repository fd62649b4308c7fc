/*
 * A check-box action that shows or hides the left file tree of a SashForm. When checked, the tree
 * and the file list get weights 20 and 80; when unchecked, 0 and 100, which hides the tree.
 * Because the tooltip and image are computed from the checked state, setChecked fires change
 * events for both so bound widgets update.
 */
package com.drametia.enterprise.space.action;

import com.drametia.enterprisespace.util.ImageUtil;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Image;

/**
 * 收放左侧文件树边框
 */
public class SashControlAction extends Action {
	
	private SashForm sash;
	private static final int[] EXPANDRATIO = new int[] {20, 80};//文件树和文件列表比例布局
	private static final int[] COLLAPSERATIO = new int[] {0, 100};//左侧文件目录树隐藏，文件列表全屏
	
	public SashControlAction(SashForm sash) {
		super("", IAction.AS_CHECK_BOX);
		this.sash = sash;
		// Starting checked sets only the state: the sash keeps its own weights until run is first
		// called.
		setChecked(true);
	}
	
	public void run() {
		if(isChecked()){
			sash.setWeights(EXPANDRATIO);
		}
		else{
			sash.setWeights(COLLAPSERATIO);
		}
		// Laying out the parent applies the new weights at once.
		sash.getParent().layout();
	}
	
	public void setChecked(boolean checked) {
		// The old values are read before the state changes, so the events carry the correct before
		// and after pair.
		String oldValue = getToolTipText();
		ImageDescriptor oldImage = getImageDescriptor();
		super.setChecked(checked);
		firePropertyChange(TOOL_TIP_TEXT, oldValue, getToolTipText());
        firePropertyChange(IMAGE, oldImage, getImageDescriptor());
	}
	
	public String getToolTipText() {
		if(isChecked()){
			return "隐藏侧边栏";
		}
		else{
			return "显示侧边栏";
		}
	}
	
	public String getText() {
		return "侧边栏";
	}
	
	public ImageDescriptor getImageDescriptor() {
		if(isChecked()){
			Image dirImage = ImageUtil.getImage("显示侧边.png");
			if (dirImage != null)
				return  ImageDescriptor.createFromImage(dirImage);
		}
		else{
			Image dirImage = ImageUtil.getImage("显示侧边.png");
			if (dirImage != null)
				return  ImageDescriptor.createFromImage(dirImage);
		}
		return super.getImageDescriptor();
	}


}
