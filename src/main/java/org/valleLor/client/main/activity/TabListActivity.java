/*
 * Shows the cached driver list, sorted, in a ListView with an empty-state view. Drivers come from
 * Cache.drivers: intList copies them, keeps comments already loaded for the same uid, sorts them
 * with DriverComparator and rebuilds the adapter. Other code reaches this screen through
 * ValleLorApp.listHandler, posting message 1 to reload, while onResume loads once when nothing is
 * shown yet. The options menu exits, asks another handler for a refresh, or places a call.
 */
package org.valleLor.client.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.valleLor.client.main.R;
import org.valleLor.client.main.adapter.LookDriverAdapter;
import org.valleLor.client.main.app.ValleLorApp;
import org.valleLor.client.main.datas.ExitClass;
import org.valleLor.client.main.utils.Cache;
import org.valleLor.client.main.utils.DialogUtils;
import org.valleLor.client.main.utils.DriverComparator;
import org.valleLor.server.common.DriverBean;

public class TabListActivity extends Activity {

	private ListView listview = null;
	private TextView emptyview = null;
	private LookDriverAdapter listAdapter = null;
	private List<DriverBean> list = null;
	
	/**
	 * Published through ValleLorApp.listHandler in onCreate so code outside this activity can
	 * trigger a reload.
	 */
	private MyHandler myHandler = null;
	
	private DriverComparator driverComparator = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 将当前Activity登记到ExitClass
		ExitClass.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_list);
		
		myHandler = new MyHandler();
		
		driverComparator = new DriverComparator();
		
		ValleLorApp.listHandler = myHandler;

		initView();
	}

	private void initView() {
		emptyview = (TextView) findViewById(R.id.listView_empty);

		listview = (ListView) findViewById(R.id.listView);

		// The adapter holds this same list object, so clearing and refilling it in intList changes
		// what the adapter shows.
		list = new ArrayList<DriverBean>();

		listAdapter = new LookDriverAdapter(this, list);

		listview.setAdapter(listAdapter);

		listview.setEmptyView(emptyview);

	}
	
	private void intList(){
		if(Cache.drivers!=null){
			List<DriverBean> drivers = Cache.drivers;
			
			List<DriverBean> temp_list = new ArrayList<DriverBean>();
			for(int i=0;i<drivers.size();i++){
				// Runs against the old list before it is cleared below, so comments already
				// fetched for a driver survive a reload from the cache; reversing the order would
				// lose them.
				getCommentFromCache(drivers.get(i));
				temp_list.add(drivers.get(i));
			}
			
			Collections.sort(temp_list, driverComparator);
			
			list.clear();
			list.addAll(temp_list);
			
			listAdapter = new LookDriverAdapter(this, list);
			
			listview.setAdapter(listAdapter);
			
		}
	}
	
	private void getCommentFromCache(DriverBean driverBean){
		// Copies non-null comments from any displayed driver whose uid equals the incoming one;
		// with duplicate uids the last match wins.
		if(list!=null){
			for(DriverBean driver:list){
				if(driver.getUid().equals(driverBean.getUid())){
					if(driver.getComments()!=null){
						driverBean.setComments(driver.getComments());
					}
					
				}
			}
		}
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(1, 1, 0, "退出");
		menu.add(1, 2, 1, "刷新");
		menu.add(1, 3, 2, "客服中心");
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int itemID = item.getItemId();
		switch (itemID) {
		case 1:
			DialogUtils.exitAlert(this, "1");
			break;
		case 2:
			// Message 4 is sent only when LookmainHandler has been set; otherwise the refresh item
			// does nothing.
			if (ValleLorApp.LookmainHandler != null) {
				// 通知刷新司机列表
				ValleLorApp.LookmainHandler.sendEmptyMessage(4);
			}

			break;
		case 3:
			// Calls a fixed service number directly with ACTION_CALL rather than opening the
			// dialer.
			Uri uri = Uri.parse("tel:10000000000");
			Intent intent = new Intent(Intent.ACTION_CALL, uri);
			startActivity(intent);
			break;
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 界面销毁后不再接收刷新消息
		if (ValleLorApp.listHandler == myHandler) {
			ValleLorApp.listHandler = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads only when nothing is displayed yet and the cache exists; later updates arrive
		// through MyHandler.
		if((list==null||list.size()==0)&&Cache.drivers!=null){
			intList();
		}
	}
	
	
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			// Message values other than 1 are ignored.
			case 1: // 刷新列表
				intList();
				break;
			}
		}
	}



}
