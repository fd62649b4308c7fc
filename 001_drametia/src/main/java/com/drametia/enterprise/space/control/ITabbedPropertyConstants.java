package com.drametia.enterprise.space.control;

/**
 * Defines constants for the tabbed property view.
 */
public interface ITabbedPropertyConstants{

	/**
	 * left and right margin of the toolbar.
	 */
	int HMARGIN = 6;

	/**
	 * top and bottom margin of the toolbar.
	 */
	int VMARGIN = 6;

	/**
	 * the horizontal space between the toolbar.
	 */
	int HSPACE = 5;

	/**
	 * the vertical space between the toolbar.
	 */
	int VSPACE = 4;

	/**
	 * the distance between the center of the toolbar and the text.
	 */
	int CENTER_SPACE = 10;

}
