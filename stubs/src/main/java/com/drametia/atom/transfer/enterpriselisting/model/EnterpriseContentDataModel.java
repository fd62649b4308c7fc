// Stand-in for the platform's bean of a quota content row (a material and its quantity): properties named after the SQL column labels.
package com.drametia.atom.transfer.enterpriselisting.model;

import com.drametia.atom.transfer.listing.model.MaterialDataModel;

public class EnterpriseContentDataModel {

	private String materialCode;

	private double qty;

	private boolean calcPercent;

	private String rcjtCode;

	private String mateDBCode;

	private MaterialDataModel materialDataModel;

	public String getMaterialCode() {
		return materialCode;
	}

	public void setMaterialCode(String materialCode) {
		this.materialCode = materialCode;
	}

	public double getQty() {
		return qty;
	}

	public void setQty(double qty) {
		this.qty = qty;
	}

	public boolean isCalcPercent() {
		return calcPercent;
	}

	public void setCalcPercent(boolean calcPercent) {
		this.calcPercent = calcPercent;
	}

	public String getRcjtCode() {
		return rcjtCode;
	}

	public void setRcjtCode(String rcjtCode) {
		this.rcjtCode = rcjtCode;
	}

	public String getMateDBCode() {
		return mateDBCode;
	}

	public void setMateDBCode(String mateDBCode) {
		this.mateDBCode = mateDBCode;
	}

	public MaterialDataModel getMaterialDataModel() {
		return materialDataModel;
	}

	public void setMaterialDataModel(MaterialDataModel materialDataModel) {
		this.materialDataModel = materialDataModel;
	}
}
