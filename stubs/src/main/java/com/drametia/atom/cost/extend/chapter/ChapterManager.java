// Stand-in for the platform's chapter rules: each chapter level adds two characters to the code.
package com.drametia.atom.cost.extend.chapter;

public class ChapterManager {

	private static final ChapterManager INSTANCE = new ChapterManager();

	public static ChapterManager getInstance() {
		return INSTANCE;
	}

	/** The code length of the level below a code of the given length (0: the top level). */
	public int getNextLengthOfListing(int length) {
		return length + 2;
	}
}
