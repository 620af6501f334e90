/*
 * Stand-in for the Weibo SDK (a sign-in and posting service no registry serves). It keeps the
 * app's key, redirect address and access token, and answers a request from what it was given,
 * without any network: a post is refused without a signed access token, and otherwise answered
 * with the status it carried.
 */
package com.weibo.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class Weibo {
	public static final String SERVER = "https://api.weibo.com/2/";
	public static final String URL_OAUTH2_ACCESS_AUTHORIZE = "https://api.weibo.com/oauth2/authorize";
	private static Weibo instance;
	private static String appKey = "";
	private String appSecret = "";
	private String redirectUrl = "";
	private AccessToken accessToken;

	public static synchronized Weibo getInstance() {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	public void setupConsumerConfig(String key, String secret) {
		appKey = key;
		appSecret = secret;
	}

	public static String getAppKey() {
		return appKey;
	}

	public void setRedirectUrl(String url) {
		redirectUrl = url;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setAccessToken(AccessToken token) {
		accessToken = token;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	public String request(Context context, String url, WeiboParameters params, String method, AccessToken token)
			throws WeiboException {
		if (token == null || token.getToken() == null || token.getToken().length() == 0) {
			throw new WeiboException("access token required");
		}
		if (Utility.authorization == null) {
			throw new WeiboException("request not signed");
		}
		try {
			JSONObject answer = new JSONObject();
			for (String key : params.values.keySet()) {
				answer.put("status".equals(key) ? "text" : key, params.values.get(key));
			}
			answer.put("authorization", Utility.authorization.header(token));
			answer.put("url", url);
			answer.put("method", method);
			return answer.toString();
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage());
		}
	}
}
