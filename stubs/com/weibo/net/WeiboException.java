/*
 * Stand-in for the Weibo SDK (a sign-in and posting service no registry serves): a refused
 * request.
 */
package com.weibo.net;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
