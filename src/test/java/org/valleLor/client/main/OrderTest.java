/*
 * Checks the customer's order list and what each row offers: comment, complaint, share and delete.
 * A driver's message of type 21 leads to order 7001, and the server is polled until it lists one
 * order for this customer. Only then is DriverOrderActivity started, with the server's answer held
 * until the screen is up. Rows are rebuilt from the adapter after each step, since the actions
 * change the data behind them.
 */
package org.valleLor.client.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.valleLor.client.main.activity.CommentsActivity;
import org.valleLor.client.main.activity.ComplaintsActivity;
import org.valleLor.client.main.activity.DriverOrderActivity;
import org.valleLor.client.main.model.BridgeClient;
import org.valleLor.client.main.model.ManageClientConServer;
import org.valleLor.client.main.weibo.WeiBoShareActivity;
import org.valleLor.server.common.OrderBean;
import org.valleLor.server.common.YQMessage;

/** My orders, with comment, complaint, share and delete. */
public class OrderTest extends AppTestSupport {
	/**
	 * Builds a fresh view of the first row with no view to reuse, so it shows the adapter's
	 * current data.
	 */
	private static View row(DriverOrderActivity orders) {
		ListView list = (ListView) orders.findViewById(R.id.mydriver_list);
		return list.getAdapter().getView(0, null, list);
	}

	@Test
	public void ordersAreListedCommentedComplainedSharedAndDeleted() throws Exception {
		final String customer = loginNewCustomer();
		start(MainActivity.class);
		// Waits until the main screen has a connection thread for this customer before the driver
		// sends anything.
		waitFor(() -> ManageClientConServer.getClientThread(customer) != null);
		try (Driver driver = new Driver("driver_li")) {
			YQMessage confirmed = new YQMessage();
			confirmed.setType("21");
			confirmed.setSender(driver.account);
			confirmed.setReceiver(customer);
			confirmed.setOrderId("7001");
			confirmed.setStartPosition("上海-人民广场");
			confirmed.setEndPosition("上海-虹桥机场");
			driver.send(confirmed);
			OrderBean mine = new OrderBean();
			mine.setType("46");
			mine.setCustomerId(Integer.parseInt(MainActivity.myInfoId));
			// Order lists of type 46 for this customer are polled until the confirmed order is
			// stored.
			waitFor(() -> new BridgeClient().getOrderList(mine).size() == 1);
		}
		final DriverOrderActivity orders;
		synchronized (server) { // the replacement answers once the screen is up
			orders = start(DriverOrderActivity.class).get();
		}
		waitForPost(); // the answer waits for the UI thread; the list still matches its adapter
		ListView shown = (ListView) orders.findViewById(R.id.mydriver_list);
		assertEquals(shown.getCount(), shown.getAdapter().getCount());
		waitFor(() -> ((ListView) orders.findViewById(R.id.mydriver_list)).getCount() == 1);
		View row = row(orders);
		// The row shows the order number, the driver's name and the end position from the message.
		assertEquals("7001", text(row, R.id.order_no));
		assertEquals("李师傅", text(row, R.id.real_name));
		assertEquals("上海-虹桥机场", text(row, R.id.end_location));

		row.findViewById(R.id.btn_appraise).performClick();
		Intent commentIntent = shadowOf(orders).getNextStartedActivityForResult().intent;
		// The comment screen is built from the intent the row started for a result.
		CommentsActivity comment = Robolectric.buildActivity(CommentsActivity.class, commentIntent).setup().get();
		type(comment, R.id.content, "师傅开得很稳");
		click(comment, R.id.commentBtn);
		assertFalse(comment.isFinishing()); // sent off the UI thread
		waitForToast("评论成功");
		shadowOf(orders).receiveResult(commentIntent, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
		// After the result is handed back, a second click on the same row brings the already-rated
		// dialog instead of the comment screen.
		row(orders).findViewById(R.id.btn_appraise).performClick();
		waitForDialog("您已经对此次代驾过程进行了评价!");
		String order = commentIntent.getStringExtra("order_no");
		// The server confirms a comment for the order number the row passed as order_no.
		assertTrue(new BridgeClient().checkComments(MainActivity.myInfoId, null, order));

		row(orders).findViewById(R.id.btn_complaints).performClick();
		ComplaintsActivity complaint = next(orders, ComplaintsActivity.class);
		click(complaint, R.id.commentBtn);
		// Sending with no reason ticked and no text is refused; ticking one reason is enough.
		assertEquals("请选择投诉原因或填写投诉内容", ShadowToast.getTextOfLatestToast());
		((CheckBox) complaint.findViewById(R.id.checkbox2)).setChecked(true);
		click(complaint, R.id.commentBtn);
		waitForToast("投诉成功");
		assertTrue(complaint.isFinishing());

		row(orders).findViewById(R.id.btn_share).performClick();
		Intent share = shadowOf(orders).getNextStartedActivity();
		assertEquals(WeiBoShareActivity.class.getName(), share.getComponent().getClassName());
		// The share text ends with the start and end positions joined by a hyphen, so 上海-人民广场
		// followed by 上海-虹桥机场.
		assertTrue(share.getStringExtra("weibomsg").endsWith("上海-人民广场-上海-虹桥机场"));

		row(orders).findViewById(R.id.btn_delete).performClick();
		press(waitForDialog("确定要删除吗?"), AlertDialog.BUTTON_POSITIVE);
		waitForToast("删除成功");
		assertEquals(0, ((ListView) orders.findViewById(R.id.mydriver_list)).getCount());
	}

	@Test
	public void commentCountsAsciiAsHalfAndStopsAtTheLimit() {
		CommentsActivity comment = start(CommentsActivity.class).get();
		// The counter starts at 100 and counts two ASCII characters as one, so abcd leaves 98.
		assertEquals("100", text(comment.getWindow().getDecorView(), R.id.count));
		type(comment, R.id.content, "abcd");
		assertEquals("98", text(comment.getWindow().getDecorView(), R.id.count));
		// type replaces the text rather than adding to it, so four Chinese characters leave 96,
		// not 94.
		type(comment, R.id.content, "好评好评");
		assertEquals("96", text(comment.getWindow().getDecorView(), R.id.count));
		StringBuilder tooLong = new StringBuilder();
		for (int i = 0; i < 120; i++) {
			tooLong.append("好");
		}
		EditText content = (EditText) comment.findViewById(R.id.content);
		// An insert at the cursor adds 120 more. That would make 124 characters in all, past the
		// limit, so the field is cut to 100 and the counter reads 0.
		content.getText().insert(content.getSelectionStart(), tooLong);
		assertEquals(100, text(comment.getWindow().getDecorView(), R.id.content).length());
		assertEquals("0", text(comment.getWindow().getDecorView(), R.id.count));
	}
}
