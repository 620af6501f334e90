/*
 * Serializable holder for a complaint about an order: customer and driver ids, the order number
 * and the complaint text. All four are strings, with plain getters and setters and no checks.
 */
package org.valleLor.server.common;

import java.io.Serializable;

/**
 * 客户对订单的投诉
 */
public class ComplaintsBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String customerId;
	private String driverId;
	private String orderNo;
	private String content;

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getDriverId() {
		return driverId;
	}

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
