/*
 * Serializable holder for an order. It has request and user type strings, and int ids for the
 * order, customer and driver. It also holds the order number, the driver's real name, start and
 * end locations, a creation time string and a flag for whether the order has been commented on.
 * Each accessor only reads or writes its field.
 */
package org.valleLor.server.common;

import java.io.Serializable;

/**
 * 代驾订单
 */
public class OrderBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String type;
	private String userType;
	private int id;
	private String orderNo;
	private int customerId;
	/**
	 * The field is spelled diverId, as is diverRealName, and their accessors follow, so mapping by
	 * property name must use these spellings.
	 */
	private int diverId;
	private String diverRealName;
	private String startLocation;
	private String endLocation;
	private String createTime;
	private boolean commented;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public int getCustomerId() {
		return customerId;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public int getDiverId() {
		return diverId;
	}

	public void setDiverId(int diverId) {
		this.diverId = diverId;
	}

	public String getDiverRealName() {
		return diverRealName;
	}

	public void setDiverRealName(String diverRealName) {
		this.diverRealName = diverRealName;
	}

	public String getStartLocation() {
		return startLocation;
	}

	public void setStartLocation(String startLocation) {
		this.startLocation = startLocation;
	}

	public String getEndLocation() {
		return endLocation;
	}

	public void setEndLocation(String endLocation) {
		this.endLocation = endLocation;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * The getter is getCommented rather than isCommented, and JavaBeans introspection still
	 * accepts a get prefix for a boolean property.
	 */
	public boolean getCommented() {
		return commented;
	}

	public void setCommented(boolean commented) {
		this.commented = commented;
	}
}
