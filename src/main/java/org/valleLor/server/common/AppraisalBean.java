/*
 * Serializable holder for one review entry: customer name, text, a comment type string and a
 * creation time kept as a string, each with a plain getter and setter. DriverBean carries a list
 * of these in its comments field.
 */
package org.valleLor.server.common;

import java.io.Serializable;

/**
 * 客户对司机的一条评价
 */
public class AppraisalBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String customerName;
	private String content;
	private String commentType;
	private String createTime;

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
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

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
