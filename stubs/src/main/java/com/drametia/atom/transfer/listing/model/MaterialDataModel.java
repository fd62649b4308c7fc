// Stand-in for the platform's bean of a material row, with its bcpcontent sub-contents when it has content: properties named after the SQL column labels.
package com.drametia.atom.transfer.listing.model;

import java.util.List;

public class MaterialDataModel {

	private String number;

	private String mateNumber;

	private String name;

	private String unit;

	private String spec;

	private String RCJType;

	private double price;

	private double afterTaxPrice;

	private double beforeTaxPrice;

	private boolean hasContent;

	private List<ContentDataModel> contentDataModelList;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getMateNumber() {
		return mateNumber;
	}

	public void setMateNumber(String mateNumber) {
		this.mateNumber = mateNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getRCJType() {
		return RCJType;
	}

	public void setRCJType(String RCJType) {
		this.RCJType = RCJType;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getAfterTaxPrice() {
		return afterTaxPrice;
	}

	public void setAfterTaxPrice(double afterTaxPrice) {
		this.afterTaxPrice = afterTaxPrice;
	}

	public double getBeforeTaxPrice() {
		return beforeTaxPrice;
	}

	public void setBeforeTaxPrice(double beforeTaxPrice) {
		this.beforeTaxPrice = beforeTaxPrice;
	}

	public boolean isHasContent() {
		return hasContent;
	}

	public void setHasContent(boolean hasContent) {
		this.hasContent = hasContent;
	}

	public List<ContentDataModel> getContentDataModelList() {
		return contentDataModelList;
	}

	public void setContentDataModelList(List<ContentDataModel> contentDataModelList) {
		this.contentDataModelList = contentDataModelList;
	}
}
