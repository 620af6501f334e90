/*
 * Wraps a Baidu LocationClient. The constructor registers a listener and requests GPS, bd09ll
 * coordinates, a scan span of 500 and full address data. Each fix the SDK reports is stored, and
 * an empty message with what 1 goes to the caller's Handler; the caller then reads the fix with
 * getData. release sets the client to null, so start, request and release must not be called after
 * it.
 */
package org.valleLor.client.main.utils;

import android.content.Context;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationUtil {
	private LocationClient mLocClient = null;
	private MyLocationListenner myListener = null;
	private BDLocation location = null;
	private Handler handler =null;
	
	private class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(final BDLocation location) {
			LocationUtil.this.location = location;
			// A null handler is allowed; fixes are then only stored for getData.
			if(handler != null)
				handler.sendEmptyMessage(1);
		}

		public void onReceivePoi(BDLocation poiLocation) {
			
		}
	}
	
	public LocationUtil(Context context,Handler handler){
		mLocClient = new LocationClient(context);
		myListener = new MyLocationListenner();
		mLocClient.registerLocationListener(myListener);
		this.handler = handler;
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(500);
		option.setAddrType("all");
		mLocClient.setLocOption(option);
	}
	
	public void startLocation(){
		mLocClient.start();
	}
	
	public void requestLocation(){
		mLocClient.requestLocation();
	}
	
	public BDLocation getData(){
		return location;
	}
	
	public void release(){
		mLocClient.stop();
		mLocClient = null;
		myListener = null;
	}
}
