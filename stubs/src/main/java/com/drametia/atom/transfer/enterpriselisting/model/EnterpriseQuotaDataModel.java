// Stand-in for the platform's bean of an enterprise quota row with its adjusts and contents: properties named after the SQL column labels.
package com.drametia.atom.transfer.enterpriselisting.model;

import java.util.List;

public class EnterpriseQuotaDataModel {

	private String number;

	private String innerCode;

	private String name;

	private String unit;

	private String qtyStr;

	private String spec;

	private String workContent;

	private String sectionCode;

	private double price;

	private String calcRule;

	private String LCode;

	private String source;

	private String sysDBKey;

	private boolean enterListingQuota;

	private List<EnterpriseAdjustDataModel> adjustDataModels;

	private List<EnterpriseContentDataModel> contentModels;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getInnerCode() {
		return innerCode;
	}

	public void setInnerCode(String innerCode) {
		this.innerCode = innerCode;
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

	public String getQtyStr() {
		return qtyStr;
	}

	public void setQtyStr(String qtyStr) {
		this.qtyStr = qtyStr;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getWorkContent() {
		return workContent;
	}

	public void setWorkContent(String workContent) {
		this.workContent = workContent;
	}

	public String getSectionCode() {
		return sectionCode;
	}

	public void setSectionCode(String sectionCode) {
		this.sectionCode = sectionCode;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getCalcRule() {
		return calcRule;
	}

	public void setCalcRule(String calcRule) {
		this.calcRule = calcRule;
	}

	public String getLCode() {
		return LCode;
	}

	public void setLCode(String LCode) {
		this.LCode = LCode;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSysDBKey() {
		return sysDBKey;
	}

	public void setSysDBKey(String sysDBKey) {
		this.sysDBKey = sysDBKey;
	}

	public boolean isEnterListingQuota() {
		return enterListingQuota;
	}

	public void setEnterListingQuota(boolean enterListingQuota) {
		this.enterListingQuota = enterListingQuota;
	}

	public List<EnterpriseAdjustDataModel> getAdjustDataModels() {
		return adjustDataModels;
	}

	public void setAdjustDataModels(List<EnterpriseAdjustDataModel> adjustDataModels) {
		this.adjustDataModels = adjustDataModels;
	}

	public List<EnterpriseContentDataModel> getContentModels() {
		return contentModels;
	}

	public void setContentModels(List<EnterpriseContentDataModel> contentModels) {
		this.contentModels = contentModels;
	}
}
