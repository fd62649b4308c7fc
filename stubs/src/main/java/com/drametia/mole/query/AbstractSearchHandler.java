// Stand-in for the platform's search handler: holds the search input and routes search() to the mode's method.
package com.drametia.mole.query;

import com.drametia.hyplat.model.IRequestPage;
import com.drametia.hyplat.model.IResponseDataNPage;

public abstract class AbstractSearchHandler {

	public enum Mode {
		QUICK, CHAPTER, ALL_FIELD, SINGLE_FIELD
	}

	private String key;

	private String chapterCode;

	private int matchType;

	private String fieldName;

	private Mode mode = Mode.QUICK;

	public IResponseDataNPage search(IRequestPage page) {
		switch (mode) {
			case CHAPTER:
				return searchByChapter(page);
			case ALL_FIELD:
				return searchByAllField(page);
			case SINGLE_FIELD:
				return searchBySingleField(page);
			default:
				return quickSearch(page);
		}
	}

	protected abstract IResponseDataNPage quickSearch(IRequestPage page);

	protected abstract IResponseDataNPage searchByChapter(IRequestPage page);

	protected abstract IResponseDataNPage searchByAllField(IRequestPage page);

	protected abstract IResponseDataNPage searchBySingleField(IRequestPage page);

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getChapterCode() {
		return chapterCode;
	}

	public void setChapterCode(String chapterCode) {
		this.chapterCode = chapterCode;
	}

	public int getMatchType() {
		return matchType;
	}

	public void setMatchType(int matchType) {
		this.matchType = matchType;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}
}
