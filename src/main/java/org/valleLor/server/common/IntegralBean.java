/*
 * Serializable holder for a points query: a type string, the customer's long id and the points
 * balance as a double, with plain getters and setters.
 */
package org.valleLor.server.common;

import java.io.Serializable;

/**
 * 客户积分查询
 */
public class IntegralBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String type;
	private long customerId;
	private double customerIntegral;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	public double getCustomerIntegral() {
		return customerIntegral;
	}

	public void setCustomerIntegral(double customerIntegral) {
		this.customerIntegral = customerIntegral;
	}
}
