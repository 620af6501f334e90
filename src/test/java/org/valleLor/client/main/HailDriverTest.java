/*
 * Plays a hailing session end to end. A customer logs in through the support class and
 * MainActivity opens its talk channel; a driver from the server's around-search is put into
 * HubObject, and DriverDetails is started. The driver side is a Driver socket that reads the
 * customer's requests and answers by type code. The tests cover acceptance through the order form,
 * confirmation, distance and finish; refusal, hang-up, offline and timeout; the screen's thread
 * ending on destroy; the local order table; and the form's checks. choose must run before
 * DriverDetails starts, because the screen reads the bean held in HubObject.
 */
package org.valleLor.client.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.valleLor.client.main.activity.CommentsActivity;
import org.valleLor.client.main.activity.ConfirmSweepActivity;
import org.valleLor.client.main.activity.DriverDetails;
import org.valleLor.client.main.activity.OrderDetailsActivity;
import org.valleLor.client.main.dialog.CustomDialogActivity;
import org.valleLor.client.main.model.BridgeClient;
import org.valleLor.client.main.model.ManageClientConServer;
import org.valleLor.client.main.sql.Dao;
import org.valleLor.client.main.utils.HubObject;
import org.valleLor.server.common.DriverBean;
import org.valleLor.server.common.OrderBean;
import org.valleLor.server.common.YQMessage;

/** Hailing a driver, with the driver played over the replacement's talk channel. */
public class HailDriverTest extends AppTestSupport {
	/**
	 * The account that loginNewCustomer created; the driver addresses its replies to it.
	 */
	private String customer;

	/** A logged-in customer on the main screen with its talk channel open, looking at a driver. */
	private DriverDetails openDriver(String account) throws Exception {
		customer = loginNewCustomer();
		start(MainActivity.class);
		// Waits for the talk-channel thread registered under the customer, so that driver messages
		// can arrive.
		waitFor(() -> ManageClientConServer.getClientThread(customer) != null);
		choose(account);
		return start(DriverDetails.class).get();
	}

	/** The driver the next DriverDetails shows, as a tap in the driver list picks it. */
	private static void choose(String account) {
		DriverBean around = new DriverBean();
		around.setLatitude("31.2304");
		around.setLongitude("121.4737");
		// A huge radius makes the search return every driver near these coordinates; only the bean
		// whose name matches the account is stored, and if none matches, HubObject keeps what it
		// held before.
		around.setDistance(100000000);
		for (DriverBean d : new BridgeClient().searchDriverAround(around)) {
			if (d.getName().equals(account)) {
				HubObject.getInstance().setDriverBean(d);
			}
		}
	}

	/**
	 * Recognizes the request dialog by its btn_record view; the last showing match wins, and null
	 * means none is showing.
	 */
	private static AlertDialog requestDialog() {
		AlertDialog ask = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.btn_record) != null) {
				ask = (AlertDialog) d;
			}
		}
		return ask;
	}

	/**
	 * Confirming the request dialog sends the request and disables the send button while the
	 * request is open.
	 */
	private static void request(DriverDetails details) throws Exception {
		click(details, R.id.sendRequestBtn);
		press(requestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertFalse(details.findViewById(R.id.sendRequestBtn).isEnabled());
	}

	private static YQMessage from(Driver driver, String type, String to) {
		YQMessage m = new YQMessage();
		m.setType(type);
		m.setSender(driver.account);
		m.setSenderId(driver.id);
		m.setReceiver(to);
		return m;
	}

	@Test
	public void requestOrderFormConfirmedOrderDistanceAndFinish() throws Exception {
		try (Driver driver = new Driver("driver_wang")) {
			final DriverDetails details = openDriver("driver_wang");
			assertEquals("王师傅", text(details.getWindow().getDecorView(), R.id.real_name));
			click(details, R.id.confirm_sweep);
			assertEquals("未请求代驾,无法验证信息", ShadowToast.getTextOfLatestToast());

			request(details);
			// The request reaches the driver as type "25" from the customer's account.
			YQMessage asked = driver.receive();
			assertEquals("25", asked.getType());
			assertEquals(customer, asked.getSender());

			// Type "22" accepts; the screen then opens the order form for a result, with the
			// driver's account as driverId.
			driver.send("22", customer, "接单");
			waitFor(() -> shadowOf(details).peekNextStartedActivityForResult() != null);
			Intent formIntent = shadowOf(details).getNextStartedActivityForResult().intent;
			assertEquals("driver_wang", formIntent.getStringExtra("driverId"));
			CustomDialogActivity form = Robolectric.buildActivity(CustomDialogActivity.class, formIntent).setup().get();
			type(form, R.id.start_city, "上海");
			type(form, R.id.end_city, "上海");
			type(form, R.id.start_position, "人民广场");
			type(form, R.id.end_position, "虹桥机场");
			type(form, R.id.phone, "13912345678");
			type(form, R.id.cus_name, "张先生");
			type(form, R.id.car_num, "沪12345");
			// The first plate is refused with a toast and the form stays open; the corrected plate
			// passes and the form finishes with its result intent.
			form.btn_confim_click(null);
			assertEquals("车牌号码输入有误，请重新输入", ShadowToast.getTextOfLatestToast());
			type(form, R.id.car_num, "沪A12345");
			form.btn_confim_click(null);
			assertTrue(form.isFinishing());
			// Handing the form's result back with result code 777 makes the screen send the order
			// as type "28", with city and place joined by a hyphen.
			shadowOf(details).receiveResult(formIntent, 777, shadowOf(form).getResultIntent());

			YQMessage order = driver.receive();
			assertEquals("28", order.getType());
			assertEquals("上海-人民广场", order.getStartPosition());
			assertEquals("上海-虹桥机场", order.getEndPosition());
			assertEquals("沪A12345", order.getCarNum());
			assertEquals("张先生", order.getCusName());

			// Type "21" confirms order 9001. The screen then shows the call button with the
			// driver's phone and stores a local customer_order row with status 1 and the form's
			// phone; the server's order list for the customer starts with 9001.
			YQMessage confirmed = from(driver, "21", customer);
			confirmed.setOrderId("9001");
			confirmed.setStartPosition(order.getStartPosition());
			confirmed.setEndPosition(order.getEndPosition());
			driver.send(confirmed);
			waitFor(() -> details.findViewById(R.id.calldriverBtn).getVisibility() == View.VISIBLE);
			assertEquals("13800000001", text(details.getWindow().getDecorView(), R.id.calldriverBtn));
			Cursor row = new Dao(details).query("customer_order", null, "order_no=?", new String[] { "9001" }, null);
			assertTrue(row.moveToFirst());
			assertEquals(1, row.getInt(row.getColumnIndex("status")));
			assertEquals("13912345678", row.getString(row.getColumnIndex("phone_num")));
			row.close();
			OrderBean mine = new OrderBean();
			mine.setType("46");
			mine.setCustomerId(Integer.parseInt(MainActivity.myInfoId));
			List<OrderBean> orders = new BridgeClient().getOrderList(mine);
			assertEquals("9001", orders.get(0).getOrderNo());

			// Type "14" reports the driver's position. The expected 1113 m, within 5, is 0.01
			// degree of latitude, the gap between 31.2404 and 31.2304 at the same longitude.
			YQMessage position = from(driver, "14", customer);
			position.setLatitudeE6("31.2404");
			position.setLongitudeE6("121.4737");
			driver.send(position);
			waitFor(() -> text(details.getWindow().getDecorView(), R.id.apart_meter).endsWith(" m")
					&& !"500米".equals(text(details.getWindow().getDecorView(), R.id.apart_meter)));
			double metres = Double.parseDouble(text(details.getWindow().getDecorView(), R.id.apart_meter).replace(" m", ""));
			assertEquals(1113, metres, 5);

			// Once an order is confirmed, confirm_sweep opens ConfirmSweepActivity instead of the
			// earlier toast, and confirming there opens the order details.
			click(details, R.id.confirm_sweep);
			ConfirmSweepActivity sweep = next(details, ConfirmSweepActivity.class);
			assertEquals("上海-人民广场", text(sweep.getWindow().getDecorView(), R.id.start_location));
			click(sweep, R.id.btn_confirm);
			OrderDetailsActivity detail = next(sweep, OrderDetailsActivity.class);
			assertEquals("王师傅", text(detail.getWindow().getDecorView(), R.id.real_name));
			assertEquals("QR0001", text(detail.getWindow().getDecorView(), R.id.driver_qrcode));
			assertEquals("上海-虹桥机场", text(detail.getWindow().getDecorView(), R.id.end_location));

			// Type "29" finishes the order. The thanks dialog's neutral button opens the comment
			// screen with the order number and, under the key diver_id, the id the server gave the
			// driver.
			YQMessage done = from(driver, "29", customer);
			done.setOrderId("9001");
			driver.send(done);
			AlertDialog thanks = waitForDialog("谢谢您的使用，代驾过程已完成，欢迎对此次代驾过程进行评价！");
			press(thanks, AlertDialog.BUTTON_NEUTRAL);
			Intent comment = shadowOf(details).getNextStartedActivity();
			assertEquals(CommentsActivity.class.getName(), comment.getComponent().getClassName());
			assertEquals("9001", comment.getStringExtra("order_no"));
			assertEquals(driver.id, comment.getStringExtra("diver_id"));
		}
	}

	@Test
	public void refusalBusyAndHangUp() throws Exception {
		try (Driver driver = new Driver("driver_li")) {
			DriverDetails details = openDriver("driver_li");
			details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
			details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
			request(details);
			assertEquals("25", driver.receive().getType());
			// Seven seconds of looper time pass before the hang-up. Hanging up asks first, sends
			// type "24" and re-enables the send button.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
			click(details, R.id.hangupRequestBtn);
			press(waitForDialog("确定要挂断请求吗?"), AlertDialog.BUTTON_POSITIVE);
			YQMessage hangUp = driver.receive();
			assertEquals("24", hangUp.getType());
			assertTrue(details.findViewById(R.id.sendRequestBtn).isEnabled());

			request(details);
			assertEquals("25", driver.receive().getType());
			// Type "23" refuses; confirming the busy dialog finishes the screen. The next
			// DriverDetails reuses the driver still held in HubObject.
			driver.send("23", customer, "拒绝");
			press(waitForDialog("抱歉，该代驾员忙碌，请选择其他代驾员，谢谢！"), AlertDialog.BUTTON_POSITIVE);
			assertTrue(details.isFinishing());

			DriverDetails again = start(DriverDetails.class).get();
			request(again);
			assertEquals("25", driver.receive().getType());
			// Type "61" means the driver was taken by another customer.
			driver.send("61", customer, "已被聘用");
			waitForDialog("对不起,你速度慢了,该代驾员已被别人聘用！");
		}
	}

	@Test
	public void anOfflineDriverIsReportedAndTheWaitTimesOut() throws Exception {
		// driver_zhao has no socket on the talk channel, so the request is reported as offline and
		// the send button is enabled again.
		DriverDetails details = openDriver("driver_zhao");
		click(details, R.id.sendRequestBtn);
		press(requestDialog(), AlertDialog.BUTTON_POSITIVE);
		waitForDialog("对不起,目标已下线！");
		assertTrue(details.findViewById(R.id.sendRequestBtn).isEnabled());
		try (Driver driver = new Driver("driver_li")) {
			// a request hung up within the same 30 s gives no timeout
			choose("driver_li");
			DriverDetails hungUp = start(DriverDetails.class).get();
			request(hungUp);
			assertEquals("25", driver.receive().getType());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
			click(hungUp, R.id.hangupRequestBtn);
			press(waitForDialog("确定要挂断请求吗?"), AlertDialog.BUTTON_POSITIVE);
			assertEquals("24", driver.receive().getType());
			// Sleeping real time past 30 seconds lets the first screen's wait run out. Dialogs
			// from both screens stay in the shown list, so the busy dialog is counted per screen.
			Thread.sleep(31000);
			waitForDialog("抱歉，该代驾员忙碌，请选择其他代驾员，谢谢！");
			assertEquals(1, showing("抱歉，该代驾员忙碌，请选择其他代驾员，谢谢！", details));
			assertEquals(0, showing("抱歉，该代驾员忙碌，请选择其他代驾员，谢谢！", hungUp));
		}
	}

	@Test
	public void aClosedDriverScreenEndsItsWaitingThread() throws Exception {
		// Threads alive before the screen starts are recorded, so that a new ChildThread can be
		// told apart from one left by an earlier test.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<DriverDetails> screen = start(DriverDetails.class);
		final Thread[] child = new Thread[1];
		waitFor(() -> {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (!before.contains(t) && "ChildThread".equals(t.getName())) {
					child[0] = t;
				}
			}
			return child[0] != null;
		});
		// Taking the screen through pause, stop and destroy must end that thread within five
		// seconds.
		screen.pause().stop().destroy();
		child[0].join(5000);
		assertFalse(child[0].isAlive());
	}

	@Test
	public void placingAndConfirmingActOnTheDriversNewestOrder() throws Exception {
		// An earlier row for the same QR code, with status 2, is seeded; it must come through
		// unchanged while the screens work on the newer rows.
		Dao dao = new Dao(RuntimeEnvironment.getApplication());
		ContentValues earlier = new ContentValues();
		earlier.put("order_no", "8001");
		earlier.put("driver_qrcode", "QR0009");
		earlier.put("start_location", "静安寺");
		earlier.put("click_count", 2);
		earlier.put("status", 2);
		dao.insert("customer_order", earlier);
		Intent intent = new Intent().putExtra("real_name", "王师傅").putExtra("qrcode", "QR0009")
				.putExtra("start_location", "人民广场").putExtra("end_location", "虹桥机场");
		TimeZone zone = TimeZone.getDefault();
		// The default zone is shifted so that local time falls in the 14:00 hour, which the later
		// hour check needs; for example, at 03 UTC the zone becomes GMT+11. The zone is restored
		// in finally.
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 14 - utcHour))); // afternoon
		try {
			// Each round places an order on one screen, advances one second, then finds that a
			// second screen for the same intent offers only confirm. Two rounds add two rows.
			for (int order = 0; order < 2; order++) {
				ActivityController<OrderDetailsActivity> place = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup();
				assertTrue(place.get().findViewById(R.id.placeOrderBtn).isShown());
				click(place.get(), R.id.placeOrderBtn);
				place.pause().stop().destroy();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				ActivityController<OrderDetailsActivity> confirm = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup();
				assertFalse(confirm.get().findViewById(R.id.placeOrderBtn).isShown());
				assertTrue(confirm.get().findViewById(R.id.confirmOrderBtn).isShown());
				click(confirm.get(), R.id.confirmOrderBtn);
				confirm.pause().stop().destroy();
			}
		} finally {
			TimeZone.setDefault(zone);
		}
		// Ordered by _id, the seeded row comes first. Each later row has status 2, an order_time
		// whose characters 11 to 12 read as an hour of at least 13, and its own order number.
		Cursor rows = dao.query("customer_order", null, "driver_qrcode=?", new String[] { "QR0009" }, "_id");
		assertEquals(3, rows.getCount());
		rows.moveToFirst();
		assertEquals("8001", rows.getString(rows.getColumnIndex("order_no")));
		assertEquals("静安寺", rows.getString(rows.getColumnIndex("start_location")));
		Set<String> numbers = new HashSet<String>();
		while (rows.moveToNext()) {
			assertEquals(2, rows.getInt(rows.getColumnIndex("status")));
			assertTrue(Integer.parseInt(rows.getString(rows.getColumnIndex("order_time")).substring(11, 13)) >= 13);
			numbers.add(rows.getString(rows.getColumnIndex("order_no")));
		}
		rows.close();
		assertEquals(2, numbers.size());
	}

	@Test
	public void orderFormRules() throws Exception {
		// An empty DriverBean is enough to start the form.
		HubObject.getInstance().setDriverBean(new DriverBean());
		CustomDialogActivity form = start(CustomDialogActivity.class).get();
		String back = "回退将取消代驾订单发送请求，确认回退吗？";
		for (int i = 0; i < 2; i++) { // back asks each time, and only confirming leaves
			form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			AlertDialog ask = waitForDialog(back);
			assertFalse(form.isFinishing());
			press(ask, AlertDialog.BUTTON_NEGATIVE);
		}
		// Each confirm reports the first empty or invalid field, and only then is that field
		// filled. So each value is judged by the next confirm: 139123 draws the wrong-phone toast,
		// 沪a12345678 the wrong-plate toast, and 沪A1234 passes.
		String[][] steps = {
				{ "" + R.id.start_position, "人民广场", "当前位置不能为空" },
				{ "" + R.id.end_position, "虹桥机场", "目的地不能为空" },
				{ "" + R.id.phone, "139123", "手机号码不能为空" },
				{ "" + R.id.phone, "13912345678", "手机号码输入有误，请重新输入" },
				{ "" + R.id.car_num, "沪a12345678", "车牌号码不能为空" },
				{ "" + R.id.car_num, "沪A1234", "车牌号码输入有误，请重新输入" },
				{ "" + R.id.cus_name, "张先生", "客户姓名不能为空" } };
		for (String[] step : steps) {
			form.btn_confim_click(null);
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
			type(form, Integer.parseInt(step[0]), step[1]);
		}
		// With every field valid, the form finishes and puts "ok" under type in its result.
		form.btn_confim_click(null);
		assertTrue(form.isFinishing());
		assertEquals("ok", shadowOf(form).getResultIntent().getStringExtra("type"));
	}
}
