/*
 * Stand-in for the Weibo SDK (a sign-in and posting service no registry serves): builds the
 * OAuth 2 authorization header of a request.
 */
package com.weibo.net;

public class Oauth2AccessTokenHeader {
	String header(AccessToken token) {
		return "OAuth2 " + token.getToken();
	}
}
