/*
 * Lazily created process-wide singleton that carries one DriverBean and a list of AppraisalBeans;
 * getInstance is synchronized, so concurrent first calls share one instance.
 */
package org.valleLor.client.main.utils;

import java.util.List;

import org.valleLor.server.common.AppraisalBean;
import org.valleLor.server.common.DriverBean;

public class HubObject {
	private static HubObject mHubObject = null;
	private DriverBean mDriverBean;
	private List<AppraisalBean> appraisalBean;
		
	private HubObject(){
		
	}
	
	public static synchronized HubObject getInstance(){
		if(null == mHubObject){
			mHubObject = new HubObject();
		}
		return mHubObject;
	}
	
	public DriverBean getDriverBean() {
		return mDriverBean;
	}

	public void setDriverBean(DriverBean driverBean) {
		this.mDriverBean = driverBean;
	}

	public List<AppraisalBean> getAppraisalBean() {
		return appraisalBean;
	}

	public void setAppraisalBean(List<AppraisalBean> appraisalBean) {
		// Keeps the caller's list reference as given, so later changes to that list show up
		// through getAppraisalBean.
		this.appraisalBean = appraisalBean;
	}
}
