// Stand-in for the platform's paged answer: the rows of one page and the total the search finds.
package com.drametia.hyplat.model;

public interface IResponseDataNPage {

	Object getData();

	int getTotal();
}
