/*
 * Stand-in for the Baidu map SDK (a map renderer no registry serves): a layer on a MapView.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
}
