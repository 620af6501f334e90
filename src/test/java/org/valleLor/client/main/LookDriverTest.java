/*
 * Checks the driver search screens. A simulated GPS fix places the device, then the map tab, the
 * search screen and the list tab are started in turn, and the test waits for three drivers. It
 * compares the list's nearest-first order with Cache.drivers and taps map markers and list rows
 * that open DriverDetails through HubObject. It also checks per-row comment loading that survives
 * a refresh, and that nothing is searched without a position or a network. Cache.drivers and
 * HubObject are static state shared by the screens, and the assertions read them directly.
 */
package org.valleLor.client.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.valleLor.client.main.activity.DriverDetails;
import org.valleLor.client.main.activity.LookDriverActivity;
import org.valleLor.client.main.activity.TabListActivity;
import org.valleLor.client.main.activity.TabMapActivity;
import org.valleLor.client.main.app.ValleLorApp;
import org.valleLor.client.main.model.BridgeClient;
import org.valleLor.client.main.utils.Cache;
import org.valleLor.client.main.utils.HubObject;
import org.valleLor.server.common.DriverBean;

/** Drivers around the position on the map and in the list, and their comments. */
public class LookDriverTest extends AppTestSupport {
	/**
	 * Enables the GPS provider on the shadow LocationManager and feeds it one fix at latitude
	 * 31.2304, longitude 121.4737, stamped with the current time.
	 */
	static void placeDevice(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2304);
		here.setLongitude(121.4737);
		here.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).simulateLocation(here);
	}

	@Test
	public void driversAroundShowOnTheMapAndInTheListNearestFirst() throws Exception {
		placeDevice(RuntimeEnvironment.getApplication());
		// the map tab, which the TabHost makes first, then the screen and its list tab
		final TabMapActivity map = start(TabMapActivity.class).get();
		LookDriverActivity look = start(LookDriverActivity.class).get();
		final TabListActivity listTab = start(TabListActivity.class).get();
		final ListView list = (ListView) listTab.findViewById(R.id.listView);
		waitFor(() -> list.getCount() == 3);
		assertEquals(3, Cache.drivers.size());
		// The search screen saves the fix's longitude in its map_settings preferences under jindu.
		// The float compare allows a difference of 0.0001.
		assertEquals(121.4737f, look.getSharedPreferences("map_settings", Context.MODE_PRIVATE).getFloat("jindu", 0), 0.0001f);
		String[] nearestFirst = { "王师傅", "李师傅", "赵师傅" };
		for (int i = 0; i < 3; i++) {
			assertEquals(nearestFirst[i], ((DriverBean) list.getItemAtPosition(i)).getRealname());
		}
		// Cache.drivers keeps a different order from the list: its second entry is the list's
		// farthest driver.
		assertEquals("赵师傅", Cache.drivers.get(1).getRealname());

		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		// Index 1 of the map's overlays holds one marker per driver.
		ItemizedOverlay<?> markers = (ItemizedOverlay<?>) mapView.getOverlays().get(1);
		assertEquals(3, markers.size());
		DriverBean second = Cache.drivers.get(1);
		// GeoPoint takes microdegrees, so this tap lands at 31.2, 121.44. It selects the marker of
		// the cache's second driver: that driver's name fills the popup, and HubObject holds that
		// same object once the popup is clicked.
		markers.onTap(new GeoPoint(31200000, 121440000), mapView);
		View pop = map.findViewById(R.id.pop_qipao);
		assertEquals(View.VISIBLE, map.findViewById(R.id.pop_qipao).getVisibility());
		assertEquals("赵师傅", text(pop, R.id.pop_driver_name));
		click(map, R.id.pop_qipao);
		assertEquals(DriverDetails.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		assertSame(second, HubObject.getInstance().getDriverBean());

		// A fresh row view for position 1 shows the second-nearest driver and that driver's code.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("李师傅", text(row, R.id.label_name));
		assertEquals("D0002", text(row, R.id.label_qrcode));
		row.findViewById(R.id.dirver_base).performClick();
		assertEquals(DriverDetails.class.getName(), shadowOf(listTab).getNextStartedActivity().getComponent().getClassName());
		assertEquals("李师傅", HubObject.getInstance().getDriverBean().getRealname());
	}

	@Test
	public void aDriversCommentsAreFetchedShownAndKeptAcrossRefresh() throws Exception {
		loginNewCustomer();
		String remark = "准时又稳当" + System.nanoTime();
		// The comment gets a unique text through nanoTime, so the assertion below cannot match a
		// comment left by an earlier run.
		assertEquals(true, new BridgeClient().addComments(MainActivity.myInfoId, "2", "501", remark, "1"));
		placeDevice(RuntimeEnvironment.getApplication());
		start(LookDriverActivity.class);
		final TabListActivity listTab = start(TabListActivity.class).get();
		final ListView list = (ListView) listTab.findViewById(R.id.listView);
		waitFor(() -> list.getCount() == 3);
		final DriverBean li = (DriverBean) list.getItemAtPosition(1);
		// Building the row starts the comment fetch for that driver. The row is built again once
		// getComments() is set, so that it shows the comments.
		list.getAdapter().getView(1, null, list);
		waitFor(() -> li.getComments() != null);
		View row = list.getAdapter().getView(1, null, list);
		LinearLayout comments = (LinearLayout) row.findViewById(R.id.comment_list);
		// The new comment is the last child in the row's comment list.
		String last = text(comments.getChildAt(comments.getChildCount() - 1), R.id.comment_content);
		assertEquals(remark, last);
		final DriverBean zhao = (DriverBean) list.getItemAtPosition(2);
		list.getAdapter().getView(2, null, list);
		waitFor(() -> zhao.getComments() != null);
		// The third driver's fetch finishes with no comments to show, so that row shows the empty
		// view.
		assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.comment_empty).getVisibility());

		// Menu item 2 reloads the list. The wait ends when position 1 holds a new object, and that
		// object carries the same comments list as before.
		shadowOf(listTab).clickMenuItem(2);
		waitFor(() -> list.getItemAtPosition(1) != li && list.getCount() == 3);
		DriverBean reloaded = (DriverBean) list.getItemAtPosition(1);
		assertNotSame(li, reloaded);
		assertSame(li.getComments(), reloaded.getComments());
	}

	@Test
	public void withoutAPositionOrNetworkNothingIsSearched() throws Exception {
		start(LookDriverActivity.class);
		// With no location set, the search screen reports that locating failed.
		waitForToast("定位失败，请稍后重试!");
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(net).setActiveNetworkInfo(null);
		ShadowToast.reset();
		// With the old toast cleared and no active network, message 4 to the shared handler brings
		// the network-settings dialog, and Cache.drivers stays null.
		ValleLorApp.LookmainHandler.sendEmptyMessage(4);
		waitForDialog("网络不可用，是否进行网络设置？");
		assertEquals(null, Cache.drivers);
	}
}
