/*
 * Runs a logged-in customer's MainActivity against pushes from two sources and checks what each
 * one leaves behind. First it creates a bespeak and a lease for the customer through BridgeClient.
 * A Driver then sends message codes that name them, and the test checks the dialog and
 * notification each code produces. Next, a SystemMessage written to a socket on port 5473 must
 * come back acknowledged. It must also be stored locally with flag=1 and shown as notification 18.
 */
package org.valleLor.client.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.valleLor.client.main.model.BridgeClient;
import org.valleLor.client.main.model.ManageClientConServer;
import org.valleLor.client.main.sql.Dao;
import org.valleLor.server.common.BespeakBean;
import org.valleLor.server.common.ClientLeaseBean;
import org.valleLor.server.common.SystemMessage;

/** Notices pushed over the talk channel reach the main screen; system messages are stored. */
public class PushTest extends AppTestSupport {
	@Test
	public void driverNoticesAndSystemMessagesArePushedToTheOpenApp() throws Exception {
		final String customer = loginNewCustomer();
		final MainActivity main = start(MainActivity.class).get();
		// Nothing is sent until ManageClientConServer holds a client thread for this customer.
		waitFor(() -> ManageClientConServer.getClientThread(customer) != null);
		BespeakBean bespeak = new BespeakBean();
		bespeak.setType("30");
		bespeak.setCustomerId(MainActivity.myInfoId);
		bespeak.setDriverTime("2030-01-01-10-00");
		new BridgeClient().addbespeakInfo(bespeak);
		bespeak.setType("31");
		int bespeakId = new BridgeClient().queryBespeakList(bespeak).get(0).getId();
		ClientLeaseBean lease = new ClientLeaseBean();
		lease.setType("50");
		lease.setCustomer_id(Long.parseLong(MainActivity.myInfoId));
		long leaseId = new BridgeClient().publishLease(lease).getId();
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

		try (Driver driver = new Driver("driver_wang")) {
			driver.send("43", customer, String.valueOf(bespeakId));
			waitForDialog("代驾员对您的预约服务器进行了二次确认！");
			// Notification id 1 is the one read here and by tapNewestNotice, so each new notice is
			// looked up at that id.
			Notification notice = shadowOf(notifications).getNotification(1);
			assertEquals("新消息", notice.tickerText);
			driver.send("40", customer, String.valueOf(bespeakId));
			waitForDialog("代驾员取消了您发布的预约请求！").dismiss();
			tapNewestNotice(notifications, "代驾员取消了您发布的预约请求！");
			driver.send("60", customer, String.valueOf(leaseId));
			waitForDialog("您的租赁请求已经被接受！");
			driver.send("driver_lease_cancel", customer, String.valueOf(leaseId));
			waitForDialog("您的租赁请求已经被取消！").dismiss();
			tapNewestNotice(notifications, "您的租赁请求已经被取消！");
		}
		// After the driver's messages, the stored bespeak's type reads "-1".
		assertEquals("-1", new BridgeClient().queryBespeakList(bespeak).get(0).getType());

		// Local rows with flag=0 must first match the server's message list, so the later flag=1
		// count of one is caused only by the push below.
		final int messages = serverMessages().size();
		waitFor(() -> count(main, "flag=0") == messages);
		SystemMessage push = new SystemMessage();
		push.setType("62");
		push.setMes_type(1);
		push.setMes_title("路况提醒");
		push.setMes_content("今晚外滩一带交通管制。");
		push.setValid_start(new Date());
		push.setValid_end(new Date());
		push.setCreate_time(new Date());
		push.setUpdate_time(new Date());
		try (Socket admin = new Socket("127.0.0.1", 5473)) {
			// The ObjectInputStream constructor blocks until the peer's stream header arrives, so
			// this order relies on the server writing its header before it reads.
			ObjectInputStream in = new ObjectInputStream(admin.getInputStream());
			new ObjectOutputStream(admin.getOutputStream()).writeObject(push);
			assertTrue((Boolean) in.readObject());
		}
		waitFor(() -> count(main, "flag=1") == 1);
		Notification message = shadowOf(notifications).getNotification(18);
		assertEquals("路况提醒", shadowOf(message).getContentTitle().toString());
	}

	/** Taps notification 1, after an older untapped notice, and waits for the dialog it opens. */
	private static void tapNewestNotice(NotificationManager notifications, String message) throws Exception {
		// The PendingIntent's saved intent relaunches MainActivity as a tap would, and that launch
		// must show the dialog for the message.
		Intent tapped = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
		Robolectric.buildActivity(MainActivity.class, tapped).setup();
		waitForDialog(message);
	}

	/**
	 * The cursor is closed before its count is returned; where is a raw selection such as
	 * "flag=0".
	 */
	private static int count(Context context, String where) {
		Cursor c = new Dao(context).query("system_message", null, where, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
