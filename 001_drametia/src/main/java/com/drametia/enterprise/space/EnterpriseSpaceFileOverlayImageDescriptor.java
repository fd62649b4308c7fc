/*
 * Draws a base image at the origin and an optional overlay in one of four corners. The canvas size
 * is either passed in or taken from the base image's pixel size. Each corner position is found by
 * subtracting the overlay's width and/or height from that size. For example, a 16x16 base with a
 * 7x8 overlay at BOTTOM_RIGHT draws the overlay at (9, 8).
 */
package com.drametia.enterprise.space;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

public class EnterpriseSpaceFileOverlayImageDescriptor extends CompositeImageDescriptor {
	/**
	 * Position codes read by drawCompositeImage. Any other value draws the base only.
	 */
	public static final int TOP_LEFT = 0;
	public static final int TOP_RIGHT = 1;
	public static final int BOTTOM_LEFT = 2;
	public static final int BOTTOM_RIGHT = 3;

	private ImageDescriptor fBase = null;
	private ImageDescriptor fOverlay = null;
	private Point fSize = null;
	private int fPosition = TOP_RIGHT;

	public EnterpriseSpaceFileOverlayImageDescriptor(ImageDescriptor base,
			ImageDescriptor overlay) {
		this(base, overlay, null, TOP_RIGHT);
	}

	public EnterpriseSpaceFileOverlayImageDescriptor(ImageDescriptor base,
			ImageDescriptor overlay, int position) {
		this(base, overlay, null, position);
	}

	/**
	 * When size is null, base must be non-null, because its image data supplies the size.
	 */
	public EnterpriseSpaceFileOverlayImageDescriptor(ImageDescriptor base,
			ImageDescriptor overlay, Point size, int position) {
		fBase = base;
		fOverlay = overlay;
		fSize = size;
		if (fSize == null) {
			ImageData id = base.getImageData();
			fSize = new Point(id.width, id.height);
		}
		fPosition = position;
	}

	/**
	 * Falls back to DEFAULT_IMAGE_DATA when there is no base or it has no image data.
	 */
	protected void drawCompositeImage(int width, int height) {
		ImageData bg;
		if (fBase == null || (bg = fBase.getImageData()) == null) {
			bg = DEFAULT_IMAGE_DATA;
		}
		drawImage(bg, 0, 0);

		if (fOverlay == null) {
			return;
		}

		switch (fPosition) {
		case TOP_LEFT:
			drawTopLeft(fOverlay);
			break;
		case TOP_RIGHT:
			drawTopRight(fOverlay);
			break;
		case BOTTOM_LEFT:
			drawBottomLeft(fOverlay);
			break;
		case BOTTOM_RIGHT:
			drawBottomRight(fOverlay);
			break;
		default:
			break;
		}
	}

	private void drawTopLeft(ImageDescriptor overlay) {
		if (overlay == null) {
			return;
		}

		ImageData id = overlay.getImageData();
		drawImage(id, 0, 0);

	}

	private void drawTopRight(ImageDescriptor overlay) {
		if (overlay == null) {
			return;
		}

		ImageData id = overlay.getImageData();
		// The overlay's right edge lines up with the canvas edge. For example, 32 - 10 gives x =
		// 22.
		int x = getSize().x;
		x -= id.width;
		drawImage(id, x, 0);
	}

	private void drawBottomLeft(ImageDescriptor overlay) {
		if (overlay == null) {
			return;
		}

		ImageData id = overlay.getImageData();
		int y = getSize().y;
		y -= id.height;
		drawImage(id, 0, y);

	}

	private void drawBottomRight(ImageDescriptor overlay) {
		if (overlay == null) {
			return;
		}

		ImageData id = overlay.getImageData();
		int x = getSize().x;
		x -= id.width;
		int y = getSize().y;
		y -= id.height;
		drawImage(id, x, y);

	}

	/**
	 * CompositeImageDescriptor uses this for the canvas size, which is fixed in the constructor.
	 */
	protected Point getSize() {
		return fSize;
	}
}
