/*
 * Drives the reservation list and add screens against the replacement server, after a new customer
 * logs in through the shared support class. The first test walks the add screen: the wheel date
 * selector, the one-hour rule, publishing, the list reload, cancel by phone and delete. The second
 * seeds three reservations through BridgeClient, has a driver on the talk channel change them, and
 * checks which delete attempts the list refuses. Both send MainActivity.myInfoId, which the login
 * sets, so loginNewCustomer must run first.
 */
package org.valleLor.client.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.valleLor.client.main.activity.BespeakInfoActivity;
import org.valleLor.client.main.activity.BespeakListActivity;
import org.valleLor.client.main.model.BridgeClient;
import org.valleLor.server.common.BespeakBean;

/** Reservations listed, added with the wheel date selector, deleted and cancelled. */
public class BespeakTest extends AppTestSupport {
	/**
	 * Formats now plus the given hours in the same yyyy-MM-dd-HH-mm pattern the time field holds;
	 * for example, 3 adds 10,800,000 ms, and a negative count gives a past time.
	 */
	private static String hoursFromNow(int hours) {
		return new SimpleDateFormat("yyyy-MM-dd-HH-mm").format(new Date(System.currentTimeMillis() + hours * 3600000L));
	}

	/**
	 * Adds a reservation for the logged-in customer straight through BridgeClient with request
	 * type "30", skipping the add screen, and asserts that the server accepted it.
	 */
	private static void add(String time) throws Exception {
		BespeakBean bean = new BespeakBean();
		bean.setType("30");
		bean.setCustomerId(MainActivity.myInfoId);
		bean.setPhone("13912345678");
		bean.setStartPosition("人民广场");
		bean.setEndPosition("虹桥机场");
		bean.setDriverTime(time);
		assertTrue(new BridgeClient().addbespeakInfo(bean));
	}

	/**
	 * Polls the main looper until a new list screen's ListView holds exactly the expected number
	 * of rows, so later steps see the loaded data.
	 */
	private static BespeakListActivity openList(final int rows) throws Exception {
		final BespeakListActivity list = start(BespeakListActivity.class).get();
		waitFor(() -> ((ListView) list.findViewById(R.id.bespeak_listview)).getCount() == rows);
		return list;
	}

	/**
	 * Builds the row from the adapter with no recycled view, so its buttons can be clicked and its
	 * text read without a layout pass.
	 */
	private static View row(BespeakListActivity list, int position) {
		ListView view = (ListView) list.findViewById(R.id.bespeak_listview);
		return view.getAdapter().getView(position, null, view);
	}

	@Test
	public void addWithTheDateSelectorThenListDeleteAndCancel() throws Exception {
		loginNewCustomer();
		// A new customer has no reservations, so the empty view shows.
		BespeakListActivity list = openList(0);
		assertEquals(View.VISIBLE, list.findViewById(R.id.beslistView_empty).getVisibility());
		click(list, R.id.bespeak_btn_publish);
		// The add screen is started for a result; its intent is kept so the result can be handed
		// back later, and the plain started-activity queue is drained too.
		Intent addIntent = shadowOf(list).getNextStartedActivityForResult().intent;
		shadowOf(list).getNextStartedActivity();
		BespeakInfoActivity add = org.robolectric.Robolectric.buildActivity(BespeakInfoActivity.class, addIntent).setup().get();
		type(add, R.id.phone, "13912345678");
		type(add, R.id.driverstart, "人民广场");
		type(add, R.id.driverend, "虹桥机场");
		// Tapping the time field opens the selector dialog; confirming it unchanged writes the
		// current time.
		click(add, R.id.time);
		AlertDialog selector = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		press(selector, AlertDialog.BUTTON_POSITIVE);
		String now = text(add.getWindow().getDecorView(), R.id.time);
		// Only the first 13 characters (yyyy-MM-dd-HH) are compared, so a minute ticking over
		// during the test does not break the check.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd-HH-mm").format(new Date()).substring(0, 13), now.substring(0, 13));
		click(add, R.id.confirmBtn);
		assertEquals("预约时间不能低于1个小时 ，请重新输入！", ShadowToast.getTextOfLatestToast());

		// Three hours ahead passes the one-hour rule; confirming asks first, then publishes and
		// finishes the add screen.
		type(add, R.id.time, hoursFromNow(3));
		click(add, R.id.confirmBtn);
		press(waitForDialog("确定要发布预约服务吗?"), AlertDialog.BUTTON_POSITIVE);
		waitForToast("发布成功");
		assertTrue(add.isFinishing());

		// While the server's lock is held, the replacement cannot answer, so the list's reload
		// starts but gets no data yet.
		synchronized (server) { // the replacement answers once the reload has started
			shadowOf(list).receiveResult(addIntent, 0, null);
			shadowOf(Looper.getMainLooper()).idle();
		}
		waitForPost(); // the answer waits for the UI thread; the list still matches its adapter
		ListView shown = (ListView) list.findViewById(R.id.bespeak_listview);
		assertEquals(shown.getCount(), shown.getAdapter().getCount());
		waitFor(() -> ((ListView) list.findViewById(R.id.bespeak_listview)).getCount() == 1);
		View first = row(list, 0);
		assertEquals("人民广场", text(first, R.id.bespeak_start_position_content));
		// A new reservation shows the publish tag, which is compared by the drawable resource it
		// was created from.
		assertEquals(shadowOf(list.getDrawable(R.drawable.lease_list_item_publish)).getCreatedFromResId(),
				shadowOf(first.findViewById(R.id.tag).getBackground()).getCreatedFromResId());

		// Cancelling is only offered by phone: confirming starts an ACTION_CALL intent to the
		// service number.
		first.findViewById(R.id.bescheckBth).performClick();
		press(waitForDialog("请拨打客服中心电话取消13000000000"), AlertDialog.BUTTON_POSITIVE);
		Intent call = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13000000000", call.getDataString());

		// A deletable reservation asks first, then the row disappears; reopening the list shows
		// that the server dropped it too.
		first.findViewById(R.id.deleteBth).performClick();
		press(waitForDialog("确定要删除预约服务吗?"), AlertDialog.BUTTON_POSITIVE);
		waitForToast("删除成功");
		assertEquals(0, ((ListView) list.findViewById(R.id.bespeak_listview)).getCount());
		openList(0);
	}

	@Test
	public void deleteRulesByStatusAndTime() throws Exception {
		String customer = loginNewCustomer();
		// Two reservations lie five hours ahead and one lies five hours in the past.
		add(hoursFromNow(5));
		add(hoursFromNow(5));
		add(hoursFromNow(-5));
		BespeakBean query = new BespeakBean();
		query.setType("31");
		query.setCustomerId(MainActivity.myInfoId);
		List<BespeakBean> mine = new BridgeClient().queryBespeakList(query);
		// The driver sends type "35" for the first reservation and "43" for the other two, with
		// the reservation id as content; the wait ends once the third reads as type "2".
		try (Driver driver = new Driver("driver_wang")) {
			driver.send("35", customer, String.valueOf(mine.get(0).getId()));
			driver.send("43", customer, String.valueOf(mine.get(1).getId()));
			driver.send("43", customer, String.valueOf(mine.get(2).getId()));
			waitFor(() -> "2".equals(new BridgeClient().queryBespeakList(query).get(2).getType()));
		}
		// Row 0 must be cancelled before it can be deleted, row 1 is still unfinished, and only
		// row 2 reaches the confirm dialog.
		BespeakListActivity list = openList(3);
		row(list, 0).findViewById(R.id.deleteBth).performClick();
		assertEquals("请取消后删除！", ShadowToast.getTextOfLatestToast());
		row(list, 1).findViewById(R.id.deleteBth).performClick();
		assertEquals("代驾未完成", ShadowToast.getTextOfLatestToast());
		assertEquals("13912345678", text(row(list, 1), R.id.besphone));
		row(list, 2).findViewById(R.id.deleteBth).performClick();
		waitForDialog("确定要删除预约服务吗?");

		// The rows come from the static bespeaks list, so text that does not parse in the date
		// pattern makes row 1's delete check report a conversion error.
		BespeakListActivity.bespeaks.get(1).setDriverTime("明天上午");
		row(list, 1).findViewById(R.id.deleteBth).performClick();
		assertEquals("时间转换出错", ShadowToast.getTextOfLatestToast());
	}
}
