// Stand-in for the platform's bean of a quota adjust row: properties named after the SQL column labels.
package com.drametia.atom.transfer.enterpriselisting.model;

public class EnterpriseAdjustDataModel {

	private String name;

	private String expr;

	private String input;

	private String type;

	private String dispatQuota;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExpr() {
		return expr;
	}

	public void setExpr(String expr) {
		this.expr = expr;
	}

	public String getInput() {
		return input;
	}

	public void setInput(String input) {
		this.input = input;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDispatQuota() {
		return dispatQuota;
	}

	public void setDispatQuota(String dispatQuota) {
		this.dispatQuota = dispatQuota;
	}
}
