/*
 * Holds two string keys, each equal to its own constant name.
 */
package com.drametia.enterprise.service.constants;

public class EnterpriseConstants {
	public static final String CHANGE_DB = "CHANGE_DB";
	public static final String CHANGE_LISTING_DATA = "CHANGE_LISTING_DATA";
}
