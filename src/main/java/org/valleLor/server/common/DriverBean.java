/*
 * Serializable holder for a driver's profile: account and real name, codes, age, mobile, an image
 * string, position and distance. It also carries request fields: customer id, order id, comment
 * text and type, and a list of AppraisalBean reviews. One object can therefore describe a driver
 * and a customer's query or review about that driver at once. Each accessor only reads or writes
 * its field.
 */
package org.valleLor.server.common;

import java.io.Serializable;
import java.util.List;

/**
 * 司机信息，也是查询周边司机与评价的请求体
 */
public class DriverBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String type;
	private String uid;
	private String name;
	private String realname;
	private String drivercode;
	private String qrcode;
	private int age;
	private String mobile;
	private String imageText;
	/**
	 * Latitude and longitude are strings, while GeoUtils.distanceByLngLat takes doubles, so they
	 * need parsing before a distance is computed from them.
	 */
	private String latitude;
	private String longitude;
	/**
	 * Stays 0.0 until set, because nothing here derives it from the coordinates.
	 */
	private double distance;
	private String customerId;
	private String orderId;
	private String content;
	private String commentType;
	/**
	 * The getter hands out the stored list itself and the setter keeps the caller's list, so
	 * changes on either side are shared. It is null until set.
	 */
	private List<AppraisalBean> comments;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getDrivercode() {
		return drivercode;
	}

	public void setDrivercode(String drivercode) {
		this.drivercode = drivercode;
	}

	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getImageText() {
		return imageText;
	}

	public void setImageText(String imageText) {
		this.imageText = imageText;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCommentType() {
		return commentType;
	}

	public void setCommentType(String commentType) {
		this.commentType = commentType;
	}

	public List<AppraisalBean> getComments() {
		return comments;
	}

	public void setComments(List<AppraisalBean> comments) {
		this.comments = comments;
	}
}
