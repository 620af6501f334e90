/*
 * Drives the lease list and publish screens under Robolectric against the server reached through
 * BridgeClient. It checks the form's input checks, how a lease's price is shown and stored, and
 * which delete, cancel and dial actions each row allows. The publish form prices a lease when its
 * end-time field loses focus, and price() triggers that by hand. The second test writes leases
 * straight through BridgeClient and has a Driver change their status before the list is opened.
 */
package org.valleLor.client.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.valleLor.client.main.activity.LeaseListActivity;
import org.valleLor.client.main.activity.LeasePublishActivity;
import org.valleLor.client.main.model.BridgeClient;
import org.valleLor.server.common.ClientLeaseBean;

/** Business leases listed, published with their price, deleted and cancelled. */
public class LeaseTest extends AppTestSupport {
	/**
	 * Formats the moment a given number of hours from now in the form's yyyy-MM-dd-HH-mm layout.
	 * Hours may be negative or fractional: -1 gives the time 3,600,000 ms earlier, and the cast
	 * drops any part of a millisecond.
	 */
	private static String hoursFromNow(double hours) {
		return new SimpleDateFormat("yyyy-MM-dd-HH-mm").format(new Date(System.currentTimeMillis() + (long) (hours * 3600000L)));
	}

	/** Sets both times as the date selector would and leaves the end field, which prices them. */
	private static String price(LeasePublishActivity form, String start, String end) {
		type(form, R.id.start_time, start);
		type(form, R.id.end_time, end);
		// Typing alone does not price the lease, so the focus listener is called directly with
		// hasFocus false, as if the user had left the field.
		EditText field = (EditText) form.findViewById(R.id.end_time);
		field.getOnFocusChangeListener().onFocusChange(field, false);
		return text(form.getWindow().getDecorView(), R.id.price);
	}

	/**
	 * Builds the row through the adapter with no view to reuse, so each call returns a fresh row
	 * for the current data; a row taken earlier is not refreshed.
	 */
	private static View row(LeaseListActivity list, int position) {
		ListView view = (ListView) list.findViewById(R.id.lease_listview);
		return view.getAdapter().getView(position, null, view);
	}

	@Test
	public void publishWithItsPriceThenListDeleteAndCancel() throws Exception {
		loginNewCustomer();
		final LeaseListActivity list = start(LeaseListActivity.class).get();
		// A new customer has no leases, so the list is loaded once its empty view shows.
		waitFor(() -> list.findViewById(R.id.listView_empty).getVisibility() == View.VISIBLE);
		click(list, R.id.lease_btn_publish);
		Intent publishIntent = shadowOf(list).getNextStartedActivityForResult().intent;
		LeasePublishActivity form = Robolectric.buildActivity(LeasePublishActivity.class, publishIntent).setup().get();
		// An 11-character number containing a letter is refused with the phone-number toast.
		type(form, R.id.my_phone, "1391234567a");
		click(form, R.id.btn_confirm);
		assertEquals("手机号码有误", ShadowToast.getTextOfLatestToast());
		type(form, R.id.my_phone, "13912345678");
		type(form, R.id.start_position, "人民广场");
		// A start one hour ago and an end two hours ahead span three hours, rounded up to two
		// blocks, so 200.0. The form prices the pair even though confirm then refuses the past
		// start.
		assertEquals("200.0", price(form, hoursFromNow(-1), hoursFromNow(2)));
		click(form, R.id.btn_confirm);
		assertEquals("开始时间小于当前时间", ShadowToast.getTextOfLatestToast());

		// A start 24 hours ahead passes the check; 24 to 27 hours is again three hours, so 200.0.
		assertEquals("200.0", price(form, hoursFromNow(24), hoursFromNow(27)));
		type(form, R.id.end_time, hoursFromNow(31)); // chosen while the end field keeps the focus
		// Confirm prices the lease again from both fields. 24 to 31 hours is seven hours, four
		// blocks, so the row and the stored lease read 400.0, although the field was last priced
		// for 27 hours.
		click(form, R.id.btn_confirm);
		press(waitForDialog("确定要发布租赁信息吗?"), AlertDialog.BUTTON_POSITIVE);
		waitForToast("发布成功");
		// The form was built apart from the list, so its result code 1 and intent are handed over
		// with receiveResult, after which the new lease is row 0.
		assertEquals(1, shadowOf(form).getResultCode());
		shadowOf(list).receiveResult(publishIntent, 1, shadowOf(form).getResultIntent());
		View first = row(list, 0);
		assertEquals("人民广场", text(first, R.id.lease_start_position_content));
		assertEquals("400.0", text(first, R.id.price));
		assertEquals("市内", text(first, R.id.scope));
		// A freshly published lease shows no cancel button.
		assertEquals(View.INVISIBLE, first.findViewById(R.id.btn_cancel).getVisibility());
		ClientLeaseBean stored = new BridgeClient().queryLeaseList(Long.parseLong(MainActivity.myInfoId)).get(0);
		assertEquals(400.0, stored.getPrice(), 0);

		first.findViewById(R.id.lease_btn_delete).performClick();
		press(waitForDialog("确定删除？"), AlertDialog.BUTTON_POSITIVE);
		waitForToast("删除成功");
		assertEquals(0, ((ListView) list.findViewById(R.id.lease_listview)).getCount());
		// Deletion is checked both in the list and in this customer's lease list on the server.
		assertEquals(0, new BridgeClient().queryLeaseList(Long.parseLong(MainActivity.myInfoId)).size());
	}

	@Test
	public void deleteRulesByStatusAndTheCancelCall() throws Exception {
		String customer = loginNewCustomer();
		long me = Long.parseLong(MainActivity.myInfoId);
		long[] ids = new long[3];
		// Two leases start five hours ahead and one starts five hours ago. Each is stored with
		// type 50 for this customer, and its new id is kept in publishing order.
		double[] startHours = { 5, 5, -5 };
		for (int i = 0; i < 3; i++) {
			ClientLeaseBean lease = new ClientLeaseBean();
			lease.setType("50");
			lease.setCustomer_id(me);
			lease.setStart_time(new Date(System.currentTimeMillis() + (long) (startHours[i] * 3600000L)));
			ids[i] = new BridgeClient().publishLease(lease).getId();
		}
		try (Driver driver = new Driver("driver_zhao")) {
			// A driver answers each lease: 60 for the first and 59 for the other two.
			driver.send("60", customer, String.valueOf(ids[0]));
			driver.send("59", customer, String.valueOf(ids[1]));
			driver.send("59", customer, String.valueOf(ids[2]));
			// Waits for the third lease, the last one messaged, to reach status 2 before the list
			// is opened.
			waitFor(() -> new BridgeClient().queryLeaseList(me).get(2).getStatus() == 2);
		}
		final LeaseListActivity list = start(LeaseListActivity.class).get();
		waitFor(() -> ((ListView) list.findViewById(R.id.lease_listview)).getCount() == 3);
		// Rows are expected in publishing order. Row 0 got message 60 and row 1 got message 59
		// with a future start, and each refuses deletion with its own toast.
		row(list, 0).findViewById(R.id.lease_btn_delete).performClick();
		assertEquals("请先取消商务代驾", ShadowToast.getTextOfLatestToast());
		row(list, 1).findViewById(R.id.lease_btn_delete).performClick();
		assertEquals("代驾未完成，无法删除", ShadowToast.getTextOfLatestToast());
		// Row 1 shows the driver's phone number, while row 0 shows it masked.
		assertEquals("13800000003", text(row(list, 1), R.id.phone));
		assertEquals("********", text(row(list, 0), R.id.phone));
		// Row 2 got 59 with a start five hours ago; it is the row that asks to confirm deletion,
		// and that dialog is left unanswered.
		row(list, 2).findViewById(R.id.lease_btn_delete).performClick();
		waitForDialog("确定删除？");

		row(list, 0).findViewById(R.id.btn_cancel).performClick();
		// The cancel button leads to a dialog with the service number, and confirming starts an
		// activity whose data is that number as a tel: URI.
		press(waitForDialog("请拨打客服中心电话取消12345678901"), AlertDialog.BUTTON_POSITIVE);
		assertEquals("tel:12345678901", shadowOf(list).getNextStartedActivity().getDataString());
	}

	@Test
	public void priceRoundsUpToWholeTwoHourBlocks() {
		// The form is started on its own and priced directly from fixed future dates.
		LeasePublishActivity form = start(LeasePublishActivity.class).get();
		// Exactly two hours is one block, 100.0. One minute more needs a second block, 200.0.
		assertEquals("100.0", price(form, "2030-01-01-08-00", "2030-01-01-10-00"));
		assertEquals("200.0", price(form, "2030-01-01-08-00", "2030-01-01-10-01"));
		// With the start after the end, a toast refuses the pair, and the field reads 200.0 as it
		// did after the previous call.
		assertEquals("200.0", price(form, "2030-01-01-10-00", "2030-01-01-08-00"));
		assertEquals("开始时间不能大于结束时间！", ShadowToast.getTextOfLatestToast());
	}
}
