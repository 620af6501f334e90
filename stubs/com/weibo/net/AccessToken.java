/*
 * Stand-in for the Weibo SDK (a sign-in and posting service no registry serves): the token a
 * sign-in gave, with the app's secret.
 */
package com.weibo.net;

public class AccessToken {
	private final String token;
	private final String secret;

	public AccessToken(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

	public String getToken() {
		return token;
	}
}
