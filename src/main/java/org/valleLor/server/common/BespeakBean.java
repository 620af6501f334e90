/*
 * Serializable holder for a booking: the customer id, name and phone, the requested driving time,
 * start and end positions, and a creation time. All of these are strings except the int id. The
 * type and userType strings are not checked here, and each accessor only reads or writes its
 * field.
 */
package org.valleLor.server.common;

import java.io.Serializable;

/**
 * 预约信息，type 为请求码，列表中为预约状态
 */
public class BespeakBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String type;
	private String userType;
	private int id;
	private String customerId;
	private String customerName;
	private String phone;
	private String driverTime;
	private String startPosition;
	private String endPosition;
	/**
	 * This field is in snake case, unlike the others, so its accessors are getCreate_time and
	 * setCreate_time, and mapping by property name must use that spelling.
	 */
	private String create_time;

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

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDriverTime() {
		return driverTime;
	}

	public void setDriverTime(String driverTime) {
		this.driverTime = driverTime;
	}

	public String getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(String startPosition) {
		this.startPosition = startPosition;
	}

	public String getEndPosition() {
		return endPosition;
	}

	public void setEndPosition(String endPosition) {
		this.endPosition = endPosition;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
