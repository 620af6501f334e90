/*
 * Static, process-wide holder for a driver list and a city name; both start as null.
 */
package org.valleLor.client.main.utils;

import java.util.List;

import org.valleLor.server.common.DriverBean;

/**
 * 缓存类
 * 
 *
 */
public class Cache {
	public static List<DriverBean> drivers=null;
	public static String city=null;
}
