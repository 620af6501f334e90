/*
 * Plain holder for a message's content as a string array.
 */
package org.valleLor.client.main.msg;

public class MsgContent {

	private String[] mMsgContent;


	public String[] getMsgContent() {
		return mMsgContent;
	}

	public void setMsgContent(String[] mMsgContent) {
		this.mMsgContent = mMsgContent;
	}

}
