/*
 * Serializable holder for a company entry: an int type code, an int id and the company name, with
 * plain getters and setters.
 */
package org.valleLor.server.common;

import java.io.Serializable;

/**
 * 代驾公司
 */
public class CompanyBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int type;
	private int id;
	private String companyname;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCompanyname() {
		return companyname;
	}

	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}
}
