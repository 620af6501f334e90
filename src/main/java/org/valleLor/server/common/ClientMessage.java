/*
 * Serializable message record passed between the service and its clients. Every field has a plain
 * getter and setter with no checks, so any String field stays null and any int field stays 0 until
 * set.
 */
package org.valleLor.server.common;

import java.io.Serializable;

/**
 * 服务与客户端间的消息体
 */
public class ClientMessage implements Serializable {

	/**
	 * Fixed version id. Java serialization compares it on reading, so streams written by builds
	 * sharing this value are not rejected over a recomputed id.
	 */
	private static final long serialVersionUID = 1L;

	// 消息类型
	private String mType;
	// 消息发送者(目前关联客户端)
	private String mSender;
	/**
	 * Numeric id kept beside the mSender name; the two are set separately and nothing keeps them
	 * consistent.
	 */
	private int mSenderId;
	// 消息接收者(目前单机演示用）
	private String mRecipients;
	/**
	 * Set independently of mRecipients, the same way mSenderId is set apart from mSender.
	 */
	private int mRecipientsId;
	// 开始位置（若是消息是给司机需要需要开始位置）
	private String mStartPosition;
	// 结束位置
	private String mEndPosition;
	// 消息发送者电话
	private String mPhoneNum;
	// 消息体（普通消息直接提示在客户端程序测试用）
	private String mOrdinaryMsg;

	public String getType() {
		return mType;
	}

	public void setType(String mType) {
		this.mType = mType;
	}
	
	public int getSenderId() {
		return mSenderId;
	}

	public void setSenderId(int mSenderId) {
		this.mSenderId = mSenderId;
	}

	public int getRecipientsId() {
		return mRecipientsId;
	}

	public void setRecipientsId(int mRecipientsId) {
		this.mRecipientsId = mRecipientsId;
	}
	
	public String getSender() {
		return mSender;
	}

	public void setSender(String mSender) {
		this.mSender = mSender;
	}

	public String getRecipients() {
		return mRecipients;
	}

	public void setRecipients(String mRecipients) {
		this.mRecipients = mRecipients;
	}
	
	public String getStartPosition() {
		return mStartPosition;
	}

	public void setStartPosition(String mStartPosition) {
		this.mStartPosition = mStartPosition;
	}

	public String getEndPosition() {
		return mEndPosition;
	}

	public void setEndPosition(String mEndPosition) {
		this.mEndPosition = mEndPosition;
	}
	
	public String getPhoneNum() {
		return mPhoneNum;
	}

	public void setPhoneNum(String mPhoneNum) {
		this.mPhoneNum = mPhoneNum;
	}

	public String getOrdinaryMsg() {
		return mOrdinaryMsg;
	}

	public void setOrdinaryMsg(String mOrdinaryMsg) {
		this.mOrdinaryMsg = mOrdinaryMsg;
	}
}
