/*
 * Stand-in for the Weibo SDK (a sign-in and posting service no registry serves): the parameters
 * of one request, in order.
 */
package com.weibo.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {
	final Map<String, String> values = new LinkedHashMap<String, String>();

	public void add(String key, String value) {
		values.put(key, value);
	}
}
