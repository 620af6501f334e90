/*
 * Orders DriverBeans by ascending getDistance(), nearest first; equal distances compare as 0.
 */
package org.valleLor.client.main.utils;

import java.util.Comparator;

import org.valleLor.server.common.DriverBean;

public class DriverComparator implements Comparator<DriverBean>{

	@Override
	public int compare(DriverBean bean1, DriverBean bean2) {
		return bean1.getDistance() < bean2.getDistance() ? -1 : (bean1.getDistance()>bean2.getDistance() ? 1 : 0);
	}

}
