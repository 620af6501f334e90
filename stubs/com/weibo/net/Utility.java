/*
 * Stand-in for the Weibo SDK (a sign-in and posting service no registry serves): holds the
 * header kind that requests are signed with.
 */
package com.weibo.net;

public class Utility {
	static Oauth2AccessTokenHeader authorization;

	public static void setAuthorization(Oauth2AccessTokenHeader header) {
		authorization = header;
	}
}
