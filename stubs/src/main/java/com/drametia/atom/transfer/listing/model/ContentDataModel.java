// Stand-in for the platform's bean of a bcpcontent row (a sub-material of a material): properties named after the SQL column labels.
package com.drametia.atom.transfer.listing.model;

public class ContentDataModel {

	private String materialCode;

	private String mateMaterialCode;

	private String rcjtCode;

	private double qty;

	private MaterialDataModel materialDataModel;

	public String getMaterialCode() {
		return materialCode;
	}

	public void setMaterialCode(String materialCode) {
		this.materialCode = materialCode;
	}

	public String getMateMaterialCode() {
		return mateMaterialCode;
	}

	public void setMateMaterialCode(String mateMaterialCode) {
		this.mateMaterialCode = mateMaterialCode;
	}

	public String getRcjtCode() {
		return rcjtCode;
	}

	public void setRcjtCode(String rcjtCode) {
		this.rcjtCode = rcjtCode;
	}

	public double getQty() {
		return qty;
	}

	public void setQty(double qty) {
		this.qty = qty;
	}

	public MaterialDataModel getMaterialDataModel() {
		return materialDataModel;
	}

	public void setMaterialDataModel(MaterialDataModel materialDataModel) {
		this.materialDataModel = materialDataModel;
	}
}
