/*
 * Serializable holder for a business lease: customer id and phone, start and end times, int scope
 * and status codes, a start position, a price, a driver phone, and creation and update times.
 * Unlike BespeakBean and OrderBean, the ids are long and the times are java.util.Date. Each
 * accessor only reads or writes its field.
 */
package org.valleLor.server.common;

import java.io.Serializable;
import java.util.Date;

/**
 * 商务租赁信息
 */
public class ClientLeaseBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String type;
	private long id;
	private long customer_id;
	private String phone;
	/**
	 * Date references are stored and returned as they are, so a caller that mutates one also
	 * changes this bean.
	 */
	private Date start_time;
	private Date end_time;
	private int scope;
	/**
	 * The field is spelled start_postion and so are its accessors, so mapping by property name
	 * must use that exact spelling.
	 */
	private String start_postion;
	private int status;
	private double price;
	private String driver_phone;
	private Date create_time;
	private Date update_time;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getCustomer_id() {
		return customer_id;
	}

	public void setCustomer_id(long customer_id) {
		this.customer_id = customer_id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Date getStart_time() {
		return start_time;
	}

	public void setStart_time(Date start_time) {
		this.start_time = start_time;
	}

	public Date getEnd_time() {
		return end_time;
	}

	public void setEnd_time(Date end_time) {
		this.end_time = end_time;
	}

	public int getScope() {
		return scope;
	}

	public void setScope(int scope) {
		this.scope = scope;
	}

	public String getStart_postion() {
		return start_postion;
	}

	public void setStart_postion(String start_postion) {
		this.start_postion = start_postion;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getDriver_phone() {
		return driver_phone;
	}

	public void setDriver_phone(String driver_phone) {
		this.driver_phone = driver_phone;
	}

	public Date getCreate_time() {
		return create_time;
	}

	public void setCreate_time(Date create_time) {
		this.create_time = create_time;
	}

	public Date getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(Date update_time) {
		this.update_time = update_time;
	}
}
