/*
 * Static, process-wide holder for one sender string; it is null until setSenderStr is called.
 */
package org.valleLor.client.main.utils;

public class SenderInfo {
	private static String mSenderStr = null;
	public static String getSenderStr() {
		return mSenderStr;
	}
	public static void setSenderStr(String senderStr) {
		mSenderStr = senderStr;
	}
}
