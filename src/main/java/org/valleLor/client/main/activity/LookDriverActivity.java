/*
 * Find-a-driver screen that hosts map and list tabs as child activities. locate checks the network
 * and starts or repeats a request through LocationUtil, which reports back with message 1.
 * searchDriver saves the position and city, queries drivers within SEARCH_RADIUS on a worker
 * thread, and posts message 3, which stores the drivers in Cache.drivers and notifies each tab
 * through its static handler. Message 4 restarts the cycle. Registering itself and its handler in
 * ValleLorApp lets other code reach this screen, and onDestroy clears both.
 */
package org.valleLor.client.main.activity;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.LocationData;

import java.util.List;

import org.valleLor.client.main.R;
import org.valleLor.client.main.app.ValleLorApp;
import org.valleLor.client.main.datas.ExitClass;
import org.valleLor.client.main.model.BridgeClient;
import org.valleLor.client.main.utils.AppUtils;
import org.valleLor.client.main.utils.Cache;
import org.valleLor.client.main.utils.Constants;
import org.valleLor.client.main.utils.DialogUtils;
import org.valleLor.client.main.utils.LocationUtil;
import org.valleLor.client.main.utils.SettingToast;
import org.valleLor.server.common.DriverBean;

/**
 * 查找司机：地图与列表两个选项卡，定位后查询周边司机
 */
@SuppressLint("HandlerLeak")
public class LookDriverActivity extends ActivityGroup implements View.OnClickListener {
	/** 查询周边司机的半径（米） */
	private static final int SEARCH_RADIUS = 5000;
	private TabHost tabHost;
	private LocationUtil locationUtil;
	private BridgeClient client;
	private boolean located;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ExitClass.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vallelor_look_driver);
		ValleLorApp.LookmainActivit = this;
		ValleLorApp.LookmainHandler = mHandler;
		tabHost = (TabHost) findViewById(R.id.tabhost);
		// Setup with the local activity manager is required before adding tabs whose content is an
		// Intent.
		tabHost.setup(getLocalActivityManager());
		tabHost.addTab(tabHost.newTabSpec("map").setIndicator("地图")
				.setContent(new Intent(this, TabMapActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("list").setIndicator("列表")
				.setContent(new Intent(this, TabListActivity.class)));
		findViewById(R.id.tab_left_btn).setOnClickListener(this);
		findViewById(R.id.tab_right_btn).setOnClickListener(this);
		client = new BridgeClient(this);
		locationUtil = new LocationUtil(this, mHandler);
		locate();
	}

	@Override
	public void onClick(View v) {
		// Any click other than the left button selects the list tab.
		tabHost.setCurrentTab(v.getId() == R.id.tab_left_btn ? 0 : 1);
	}

	private void locate() {
		if (!AppUtils.checkNet(this)) {
			AppUtils.netSettingDialog(this);
			return;
		}
		DialogUtils.showProgressDialog(this, "正在定位...");
		// The first call starts the location client and later calls only ask it for a new fix. The
		// flag is set before any result arrives.
		if (located) {
			locationUtil.requestLocation();
		} else {
			located = true;
			locationUtil.startLocation();
		}
	}

	private void searchDriver(final BDLocation location) {
		// Stored as floats, so a coordinate such as 116.404269 may read back slightly rounded.
		getSharedPreferences(Constants.MAP_JINWEIDU, Context.MODE_PRIVATE).edit()
				.putFloat(Constants.MAP_JINDU, (float) location.getLongitude())
				.putFloat(Constants.MAP_WEIDU, (float) location.getLatitude()).commit();
		// The city is only overwritten when the fix reports one, so an earlier saved city survives
		// a fix without it.
		if (location.getCity() != null) {
			Cache.city = location.getCity();
			getSharedPreferences("user_data", Context.MODE_PRIVATE).edit()
					.putString("city", location.getCity()).commit();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				DriverBean search = new DriverBean();
				search.setLatitude(String.valueOf(location.getLatitude()));
				search.setLongitude(String.valueOf(location.getLongitude()));
				search.setDistance(SEARCH_RADIUS);
				// Runs on the worker thread; the list travels to the handler as msg.obj.
				List<DriverBean> drivers = client.searchDriverAround(search);
				Message msg = mHandler.obtainMessage(3, drivers);
				// The coordinates ride in the message bundle so the map can centre on the exact
				// position used for this search.
				msg.getData().putDouble("latitude", location.getLatitude());
				msg.getData().putDouble("longitude", location.getLongitude());
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 1 定位结果到达，3 周边司机查询完成，4 刷新
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				BDLocation location = locationUtil.getData();
				// A null fix ends the cycle here and closes the dialog opened by locate; otherwise
				// the dialog stays open until message 3.
				if (location == null) {
					DialogUtils.closeProgressDialog();
					SettingToast.setToastStr(LookDriverActivity.this, "定位失败，请稍后重试!");
				} else {
					searchDriver(location);
				}
				break;
			case 3:
				DialogUtils.closeProgressDialog();
				Cache.drivers = (List<DriverBean>) msg.obj;
				// Either tab may not exist yet, so each handler is checked for null.
				if (ValleLorApp.listHandler != null) {
					ValleLorApp.listHandler.sendEmptyMessage(1);
				}
				if (ValleLorApp.mapHandler != null) {
					// The map receives two messages: 1, as the list does, then 2 carrying the
					// searched position as LocationData.
					ValleLorApp.mapHandler.sendEmptyMessage(1);
					LocationData data = new LocationData();
					data.latitude = msg.getData().getDouble("latitude");
					data.longitude = msg.getData().getDouble("longitude");
					ValleLorApp.mapHandler.obtainMessage(2, data).sendToTarget();
				}
				break;
			case 4:
				locate();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		locationUtil.release();
		// Clearing the static references stops other code from posting to, or holding on to, a
		// destroyed screen.
		ValleLorApp.LookmainHandler = null;
		ValleLorApp.LookmainActivit = null;
	}
}
