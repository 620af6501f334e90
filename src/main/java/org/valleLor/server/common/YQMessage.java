/*
 * Serializable envelope for messages between server and client. It carries a type string and the
 * sender and receiver identities, with a nickname, a group nickname and an int avatar. It also
 * holds the content, send time, trip start and end positions, the phone, licence and car numbers,
 * the customer name, an order id, a position as two strings, and an optional byte array. Each
 * accessor only reads or writes its field.
 */
package org.valleLor.server.common;

import java.io.Serializable;

/**
 * 服务器与客户端之间往来的消息体
 */
public class YQMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private String type;
	private String sender;
	private String senderId;
	private String senderNick;
	/**
	 * This is an int, unlike the other sender fields, which are strings.
	 */
	private int senderAvatar;
	private String groupNick;
	private String receiver;
	private String receiverId;
	private String content;
	private String sendTime;
	private String startPosition;
	private String endPosition;
	private String phoneNum;
	private String driverLicenseNum;
	private String carNum;
	private String cusName;
	private String orderId;
	/**
	 * Both coordinates are strings, and nothing here parses or range-checks them.
	 */
	private String latitudeE6;
	private String longitudeE6;
	/**
	 * The array is stored and returned by reference, never copied, so a caller that changes it
	 * after setBinary changes the message too. It is null until set.
	 */
	private byte[] binary;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderNick() {
		return senderNick;
	}

	public void setSenderNick(String senderNick) {
		this.senderNick = senderNick;
	}

	public int getSenderAvatar() {
		return senderAvatar;
	}

	public void setSenderAvatar(int senderAvatar) {
		this.senderAvatar = senderAvatar;
	}

	public String getGroupNick() {
		return groupNick;
	}

	public void setGroupNick(String groupNick) {
		this.groupNick = groupNick;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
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

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getDriverLicenseNum() {
		return driverLicenseNum;
	}

	public void setDriverLicenseNum(String driverLicenseNum) {
		this.driverLicenseNum = driverLicenseNum;
	}

	public String getCarNum() {
		return carNum;
	}

	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}

	public String getCusName() {
		return cusName;
	}

	public void setCusName(String cusName) {
		this.cusName = cusName;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getLatitudeE6() {
		return latitudeE6;
	}

	public void setLatitudeE6(String latitudeE6) {
		this.latitudeE6 = latitudeE6;
	}

	public String getLongitudeE6() {
		return longitudeE6;
	}

	public void setLongitudeE6(String longitudeE6) {
		this.longitudeE6 = longitudeE6;
	}

	public byte[] getBinary() {
		return binary;
	}

	public void setBinary(byte[] binary) {
		this.binary = binary;
	}
}
