// Stand-in for the platform's page request: which page (from 1) and how many rows a page holds.
package com.drametia.hyplat.model;

public interface IRequestPage {

	int getPageNo();

	int getPageSize();
}
