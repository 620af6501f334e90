/*
 * Serializable holder for the account data sent with a user request: the operation name, account
 * and password, company id, age, sex, mobile, address and a driver id. Each accessor only reads or
 * writes its field.
 */
package org.valleLor.server.common;

import java.io.Serializable;

/**
 * 注册、登录与注销时发送的用户信息
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;

	private String type;
	/**
	 * AccountTest sets this to register, login, goTalk or loginOut, and the class itself accepts
	 * any string.
	 */
	private String operation;
	private String account;
	private String password;
	private int companyid;
	private int age;
	private String sex;
	private String mobile;
	private String address;
	/**
	 * AccountTest fills this from UserControl.getUser("1") before a loginOut request.
	 */
	private String driverId;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getCompanyid() {
		return companyid;
	}

	public void setCompanyid(int companyid) {
		this.companyid = companyid;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDriverId() {
		return driverId;
	}

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}
}
