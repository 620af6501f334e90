/*
 * Static map of login values keyed by Constants codes such as userId; addUser overwrites an
 * existing key and getUser returns null for keys never added.
 */
package org.valleLor.client.main.utils;

import java.util.HashMap;

public class UserControl {
	
	private static HashMap<String, String> hm = new HashMap<String, String>();
	
	public static void addUser(String account,String ccst){
		hm.put(account, ccst);
	}
	
	public static String getUser(String key){
		return hm.get(key);
	}
}
