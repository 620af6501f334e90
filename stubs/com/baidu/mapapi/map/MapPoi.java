/*
 * Stand-in for the Baidu map SDK (a map renderer no registry serves): a point of interest the
 * user tapped. The stand-in draws no map, so it holds nothing.
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
