/*
 * Shows a map tab with driver markers and the user's own location, and opens a bubble with driver
 * details when a marker is tapped. The activity publishes its MyHandler through
 * ValleLorApp.mapHandler. Message 1 rebuilds the driver overlay from Cache.drivers, and message 2
 * moves the location overlay and recentres the map. Map move and animation callbacks feed
 * ZoomLevelLisenter, which asks LookmainHandler to refresh when the zoom crosses level 15. The
 * static zoomLevel outlives each instance, and the single popView bubble is shared by the
 * overlay's tap handlers.
 */
package org.valleLor.client.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

import org.valleLor.client.common.AsyncImageLoader;
import org.valleLor.client.main.R;
import org.valleLor.client.main.app.ValleLorApp;
import org.valleLor.client.main.datas.ExitClass;
import org.valleLor.client.main.utils.Cache;
import org.valleLor.client.main.utils.DialogUtils;
import org.valleLor.client.main.utils.HubObject;
import org.valleLor.server.common.DriverBean;

/**
 * 地图选项卡
 */
public class TabMapActivity extends Activity {

	/**
	 * Static, so a recreated tab starts at the last zoom recorded at level 14 or above; initView
	 * applies it and ZoomLevelLisenter updates it.
	 */
	public static int zoomLevel = 18;
	private MapView mapview = null;
	private MapController mapController = null;
	private MKMapViewListener mapListener = null;
	private MyLocationOverlay myLocationOverlay = null;
	private DriverOverlay driverOverlay = null;
	private ValleLorApp app = null;
	private MyHandler myHandler = null;

	private Drawable driverMarker = null; // 司机图标

	/**
	 * x holds the driver marker's height and y its width; x_qipao and y_qipao hold the bubble
	 * image's height and width, used to place popView.
	 */
	private int x, y, x_qipao, y_qipao;// 气泡信息
	/**
	 * Set by message 1 to the position of the last driver added, as integers passed straight to
	 * GeoPoint.
	 */
	private int lat, lon;// 经纬度
	private View popView = null;
	private Drawable qipao = null;
	private AsyncImageLoader asyncImageLoader = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ExitClass.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_map);

		app = (ValleLorApp) getApplication();
		myHandler = new MyHandler();
		// From here on, code holding ValleLorApp.mapHandler can post messages 1 and 2 to this
		// instance.
		ValleLorApp.mapHandler = myHandler;
		asyncImageLoader = new AsyncImageLoader();
		// driverMarker must be loaded before initView, which builds DriverOverlay with it and
		// reads its size.
		driverMarker = getResources().getDrawable(R.drawable.pao_pao3);
		initView();
	}

	private void initView() {
		mapview = (MapView) findViewById(R.id.bmapView);
		mapview.setClickable(true);
		mapview.setBuiltInZoomControls(true);
		mapController = mapview.getController();
		GeoPoint point = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
		mapController.setCenter(point);
		// 设置地图zoom级别
		mapController.setZoom(zoomLevel);
		mapController.enableClick(true);
		mapListener = new MKMapViewListener() {

			@Override
			public void onMapMoveFinish() {
				Log.i("data", "onMapMoveFinish");
				ZoomLevelLisenter();
			}

			@Override
			public void onMapAnimationFinish() {
				Log.i("data", "onMapAnimationFinish");
				ZoomLevelLisenter();
			}

			@Override
			public void onGetCurrentMap(Bitmap arg0) {

			}

			@Override
			public void onClickMapPoi(MapPoi arg0) {

			}

		};
		// Move-finish and animation-finish events both run ZoomLevelLisenter, so the zoom is
		// checked after either kind of map motion ends.
		mapview.regMapViewListener(app.mBMapManager, mapListener);

		// 我的位置层
		myLocationOverlay = new MyLocationOverlay(mapview);
		myLocationOverlay.enableCompass();
		mapview.getOverlays().add(myLocationOverlay);
		// 司机图层
		driverOverlay = new DriverOverlay(driverMarker, this);
		mapview.getOverlays().add(driverOverlay);

		x = driverMarker.getIntrinsicHeight(); // 图片高
		y = driverMarker.getIntrinsicWidth(); // 图片宽
		System.out.println(x + "&&&&" + y);
		qipao = getResources().getDrawable(R.drawable.paopao3);
		x_qipao = qipao.getIntrinsicHeight();
		y_qipao = qipao.getIntrinsicWidth();
		System.out.println(x_qipao + "&&&&" + y_qipao);
		popView = this.getLayoutInflater().inflate(R.layout.overlay_pop, null);
		// The bubble is added once as a child of the map and hidden. onTap later moves it to the
		// tapped point with the same offsets: a quarter of the bubble width across, minus the
		// marker height vertically, anchored at its bottom centre.
		mapview.addView(popView,
				new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
						MapView.LayoutParams.WRAP_CONTENT, y_qipao / 4, -x,
						MapView.LayoutParams.BOTTOM_CENTER));
		popView.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		if (mapview != null)
			mapview.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (mapview != null)
			mapview.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 界面销毁后不再接收地图消息，并释放地图
		if (ValleLorApp.mapHandler == myHandler) {
			ValleLorApp.mapHandler = null;
		}
		if (mapview != null)
			mapview.destroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mapview != null)
			mapview.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (mapview != null)
			mapview.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 to 3 are the cases handled in onMenuItemSelected.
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
			if (ValleLorApp.LookmainHandler != null) {
				ValleLorApp.LookmainHandler.sendEmptyMessage(4);// 通知刷新
			}
			break;
		case 3:
			Uri uri = Uri.parse("tel:00000000000");
			Intent intent = new Intent(Intent.ACTION_CALL, uri);
			startActivity(intent);
			break;
		default:
			break;
		}

		return false;
	}

	/**
	 * Tracks zoom only at level 14 and above; below 14, zoomLevel stays unchanged and no refresh
	 * is sent. Example: going from 15 to 16 crosses the boundary and sends message 4, while 14 to
	 * 15 or 17 to 16 stays on one side and sends nothing.
	 */
	private void ZoomLevelLisenter() {
		if (zoomLevel != mapview.getZoomLevel()) {
			Log.i("data", String.valueOf(mapview.getZoomLevel()));
			int curzoom = mapview.getZoomLevel();
			if (curzoom >= 14) {
				int templevel = zoomLevel;
				zoomLevel = curzoom;
				// 缩放级别跨越15时才通知刷新
				if (templevel <= 15 && curzoom <= 15
						|| templevel > 15 && curzoom > 15) {

				} else if (ValleLorApp.LookmainHandler != null) {
					ValleLorApp.LookmainHandler.sendEmptyMessage(4);// 通知刷新
				}
			}
		}
	}

	private void loadImage(String url, final ImageView imageView) {

		// When loadDrawable returns a drawable it is set immediately; otherwise the image is set
		// only through the callback.
		Drawable cacheImage = asyncImageLoader.loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setImageDrawable(imageDrawable);
					}
				});
		if (cacheImage != null) {
			imageView.setImageDrawable(cacheImage);
		}
	}

	/**
	 * Holds one OverlayItem per driver in mGeoList. Each change to that list is followed by
	 * populate(), so the overlay re-reads size() and createItem().
	 */
	private class DriverOverlay extends ItemizedOverlay<OverlayItem> {
		public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
		private Context mContext = null;
		private PopupOverlay pop = null;// 弹出泡泡图层
		private Toast mToast = null;

		public DriverOverlay(Drawable marker, Context context) {
			super(marker);
			mContext = context;
			// pop only shows a toast when clicked and is hidden on map taps; the driver bubble the
			// user sees is popView.
			pop = new PopupOverlay(mapview, new PopupClickListener() {
				@Override
				public void onClickedPopup(int index) {
					if (null == mToast)
						mToast = Toast.makeText(mContext,
								"popup item :" + index + " is clicked.",
								Toast.LENGTH_SHORT);
					else
						mToast.setText("popup item :" + index + " is clicked.");
					mToast.show();
				}
			});
			this.populate(); // createItem(int)方法构造item。一旦有了数据，在调用其它方法前，首先调用这个方法
		}

		@Override
		protected boolean onTap(final int index) {
			// index selects both the overlay item and the driver in Cache.drivers, so it relies on
			// message 1 having added items in the same order as that list.
			final List<DriverBean> drivers = (ArrayList) Cache.drivers;
			mapview.updateViewLayout(
					popView,
					new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
							MapView.LayoutParams.WRAP_CONTENT, mGeoList.get(index)
									.getPoint(), y_qipao / 4, -x,
							MapView.LayoutParams.BOTTOM_CENTER));
			popView.setVisibility(View.VISIBLE);
			final RelativeLayout pop_qipaoLinearLayout = (RelativeLayout) popView
					.findViewById(R.id.pop_qipao);
			TextView popView_driver_name = (TextView) popView
					.findViewById(R.id.pop_driver_name); // 气泡头像下方司机姓名
			TextView popView_qrcode = (TextView) popView
					.findViewById(R.id.pop_qrcode); // 气泡头像下方司机编号
			ImageView pop_driver_image = (ImageView) findViewById(R.id.pop_driver_image);

			final String pop_driver_name = drivers.get(index).getRealname();
			String pop_drivercode = drivers.get(index).getDrivercode();
			final String imageText = drivers.get(index).getImageText();
			// 设置图片
			if (imageText != null) {
				String url = imageText;
				loadImage(url, pop_driver_image);
			}

			popView_driver_name.setText(pop_driver_name); // 司机姓名
			popView_qrcode.setText(pop_drivercode); // 设置编号
			// The listener captures index and drivers and is replaced on each tap, so it opens
			// details for the driver whose bubble was last shown. The bean is handed over through
			// HubObject, not the intent.
			pop_qipaoLinearLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, DriverDetails.class);
					HubObject.getInstance().setDriverBean(drivers.get(index));
					mContext.startActivity(intent);
				}
			});
			return false;

		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			if (pop != null) {
				pop.hidePop();
			}
			if (null != popView) {
				popView.setVisibility(View.GONE);
			}
			super.onTap(pt, mMapView);
			return false;
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mGeoList.get(i);
		}

		@Override
		public int size() {
			return mGeoList.size();
		}

		// 往Overlay中添加经纬度点
		public void addItem(OverlayItem item) {
			mGeoList.add(item);
			populate();
		}

		// 清除地理位置
		public void removeItems() {
			// Clearing also hides popView, so no bubble stays over a removed marker.
			mGeoList.clear();
			popView.setVisibility(View.GONE);
			populate();
		}
	}

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			OverlayItem item = null;
			LocationData locationData = null;
			switch (what) {
			// Message 1 rebuilds all driver markers from Cache.drivers; the map is refreshed only
			// when the list has entries.
			case 1:
				driverOverlay.removeItems();
				ArrayList<DriverBean> list = (ArrayList) Cache.drivers;
				if (list != null && list.size() != 0) {
					for (int i = 0; i < list.size(); i++) {
						DriverBean bean = list.get(i);
						String lat = null;
						String lon = null;
						// Coordinates become integers by dropping the decimal point. For example,
						// "116.397128" splits into "116" and "397128" and parses to 116397128, the
						// microdegree form GeoPoint takes. A string without a point is parsed as
						// it is, and any parts after a second point are dropped.
						String ltss[] = bean.getLatitude().split("\\.");
						String lnss[] = bean.getLongitude().split("\\.");
						if(ltss.length >= 2)
						{
							lat = ltss[0] + ltss[1];
						}else{
							lat = bean.getLatitude();
						}
						if(lnss.length >= 2)
						{
							lon = lnss[0] + lnss[1];
						}else{
							lon = bean.getLongitude();
						}
						TabMapActivity.this.lat = Integer.parseInt(lat);
						TabMapActivity.this.lon = Integer.parseInt(lon);
						item = new OverlayItem(new GeoPoint(
								TabMapActivity.this.lat, TabMapActivity.this.lon),
								bean.getUid(), bean.getName());
						item.setMarker(driverMarker);
						driverOverlay.addItem(item);
					}
					if (mapview != null)
						mapview.refresh();
				}
				break;
			case 2:
				// Message 2 carries a LocationData in degrees; multiplying by 1e6 gives
				// microdegrees, so 39.915 becomes 39915000.
				locationData = (LocationData) msg.obj;
				if (null != locationData) {
					myLocationOverlay.setData(locationData);
					if (mapview != null)
						mapview.refresh();
					if (mapController != null) {
						// A failure in animateTo is printed and ignored, so the location data
						// already set on the overlay stays in place.
						try {
							mapController
									.animateTo(new GeoPoint((int) (locationData.latitude * 1e6),
											(int) (locationData.longitude * 1e6)));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}
}
