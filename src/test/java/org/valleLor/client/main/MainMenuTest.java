/*
 * Tests the main menu screen. It covers what the screen shows and stores at start, where each
 * button leads for a guest and for a logged-in customer, the update check with its download and
 * install, and the screens reached from the menu. Server state is first prepared through
 * BridgeClient and a Driver, then MainActivity is started. The test then checks its dialogs, the
 * local system_message table and notification 18. The update offer appears at start in several
 * tests, and one test changes the package's versionName to see each outcome of the check.
 */
package org.valleLor.client.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.valleLor.client.main.activity.BespeakListActivity;
import org.valleLor.client.main.activity.DriverOrderActivity;
import org.valleLor.client.main.activity.IntegeralQueryActivity;
import org.valleLor.client.main.activity.LeaseListActivity;
import org.valleLor.client.main.activity.LegalDeclareActivtiy;
import org.valleLor.client.main.activity.LoginActivity;
import org.valleLor.client.main.activity.LookDriverActivity;
import org.valleLor.client.main.activity.MembersAreaActivity;
import org.valleLor.client.main.activity.MoreActivity;
import org.valleLor.client.main.activity.MyNewsActivity;
import org.valleLor.client.main.activity.QueryPriceActivity;
import org.valleLor.client.main.activity.ShareFriendsActivity;
import org.valleLor.client.main.dialog.InstallApkDialog;
import org.valleLor.client.main.model.BridgeClient;
import org.valleLor.client.main.service.BridgeClientDownloadService;
import org.valleLor.client.main.sql.Dao;
import org.valleLor.client.main.utils.SystemTime;
import org.valleLor.client.main.weibo.WeiBoShareActivity;
import org.valleLor.server.common.BespeakBean;
import org.valleLor.server.common.ClientLeaseBean;
import org.valleLor.server.common.SystemMessage;

/** The main menu, its start-up checks and the screens it opens. */
public class MainMenuTest extends AppTestSupport {
	/**
	 * Text of the dialog that offers a new version. It is awaited both at start and after the
	 * download button.
	 */
	private static final String UPDATE = "有新版本，是否更新？";

	/**
	 * Counts the rows of the local system_message table through Dao and closes the cursor it
	 * opened.
	 */
	private int storedMessages(Context context) {
		Cursor c = new Dao(context).query("system_message", null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * Clicks a button and returns the class of the activity that click started.
	 * getNextStartedActivity takes the intent off the shadow's queue, so a later call does not see
	 * an intent an earlier call already read.
	 */
	private String opens(MainActivity main, int button) {
		click(main, button);
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void startShowsTheOfflineNoticeStoresSystemMessagesAndOffersTheUpdate() throws Exception {
		String account = loginNewCustomer();
		// A bespeak is published as type 30 for this customer. The same bean, set to type 31, then
		// lists this customer's bespeaks to find its id.
		BespeakBean bespeak = new BespeakBean();
		bespeak.setType("30");
		bespeak.setCustomerId(MainActivity.myInfoId);
		bespeak.setDriverTime("2030-01-01-10-00");
		assertTrue(new BridgeClient().addbespeakInfo(bespeak));
		bespeak.setType("31");
		int id = new BridgeClient().queryBespeakList(bespeak).get(0).getId();
		try (Driver driver = new Driver("driver_wang")) {
			driver.send("35", account, String.valueOf(id));
			// The type is set again before each poll, so every query goes out as type 31. The wait
			// ends when the first bespeak reads type 1 after the driver's message 35.
			waitFor(() -> {
				bespeak.setType("31");
				return "1".equals(new BridgeClient().queryBespeakList(bespeak).get(0).getType());
			});
		}

		// The server's message count is read before start so that the local table can be compared
		// with it.
		final int messages = serverMessages().size();
		final MainActivity main = start(MainActivity.class).get();
		// Start shows the offline notice about the accepted bespeak, fills the local table to the
		// server's count, posts notification 18 and then offers the update.
		waitForDialog("您发布的预约请求已经被接受！");
		waitFor(() -> storedMessages(main) == messages);
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(notifications).getNotification(18) != null);
		waitForDialog(UPDATE, main);

		// Once logged in, these buttons open their own screens rather than the login screen.
		assertEquals(LeaseListActivity.class.getName(), opens(main, R.id.rentaldriverBtn));
		assertEquals(BespeakListActivity.class.getName(), opens(main, R.id.appointmentserviceBtn));
		assertEquals(MembersAreaActivity.class.getName(), opens(main, R.id.membersareaBtn));
		assertEquals(DriverOrderActivity.class.getName(), opens(main, R.id.myorderBtn));
	}

	@Test
	public void aGuestIsSentToLoginAndEveryButtonOpensItsScreen() throws Exception {
		MainActivity main = start(MainActivity.class).get();
		// Even a guest gets myInfo set during start-up; buttons that need an account then lead to
		// LoginActivity.
		waitFor(() -> MainActivity.myInfo != null);
		assertEquals(LoginActivity.class.getName(), opens(main, R.id.rentaldriverBtn));
		assertEquals(LoginActivity.class.getName(), opens(main, R.id.appointmentserviceBtn));
		assertEquals(LoginActivity.class.getName(), opens(main, R.id.membersareaBtn));
		assertEquals(LookDriverActivity.class.getName(), opens(main, R.id.lookdriverBtn));
		assertEquals(QueryPriceActivity.class.getName(), opens(main, R.id.querypriceBtn));
		assertEquals(ShareFriendsActivity.class.getName(), opens(main, R.id.sharefriendsBtn));
		assertEquals(MyNewsActivity.class.getName(), opens(main, R.id.mynewsBtn));
		assertEquals(MoreActivity.class.getName(), opens(main, R.id.add_btn));
		click(main, R.id.set_btn);
		// The settings button answers with a toast saying the module will open later.
		assertEquals("此模块稍后开通，敬请关注！!", ShadowToast.getTextOfLatestToast());

		ConnectivityManager net = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without an active network, the driver search is refused with the settings dialog and no
		// activity is started.
		shadowOf(net).setActiveNetworkInfo(null);
		click(main, R.id.lookdriverBtn);
		waitForDialog("网络不可用，是否进行网络设置？");
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void offlineNoticesAndSystemMessagesAreTakenOnce() throws Exception {
		String account = loginNewCustomer();
		ClientLeaseBean lease = new ClientLeaseBean();
		lease.setType("50");
		lease.setCustomer_id(Long.parseLong(MainActivity.myInfoId));
		// The lease is published first, and the driver's cancel message moves it to status 3
		// before MainActivity starts.
		long id = new BridgeClient().publishLease(lease).getId();
		try (Driver driver = new Driver("driver_li")) {
			driver.send("driver_lease_cancel", account, String.valueOf(id));
			waitFor(() -> new BridgeClient().queryLeaseList(lease.getCustomer_id()).get(0).getStatus() == 3);
		}
		final int messages = serverMessages().size();
		final MainActivity first = start(MainActivity.class).get();
		// The first start shows the cancellation notice and stores the server's messages.
		waitForDialog("您的租赁请求已经被取消！");
		waitFor(() -> storedMessages(first) == messages);

		NotificationManager notifications = (NotificationManager) first.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(notifications).getNotification(18) != null);
		// Notifications are cleared so that the second start can be checked for posting 18 again.
		notifications.cancelAll();
		final MainActivity second = start(MainActivity.class).get();
		waitForDialog(UPDATE, second);
		// The second start adds no rows and posts no notification 18. Exactly one dialog with the
		// notice is counted, so the notice was not shown a second time.
		assertEquals(messages, storedMessages(second));
		assertNull(shadowOf(notifications).getNotification(18));
		assertEquals(1, showing("您的租赁请求已经被取消！", null));
	}

	@Test
	public void updateDownloadsTheApkAndAsksToInstallIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MainActivity main = start(MainActivity.class).get();
		// The start-up offer is declined so that the download button's own checks can be read.
		waitForDialog(UPDATE, main).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Before each check, the package's versionName is changed in the shadow PackageManager.
		// 2.0 is reported as current, 1.0.1 as a check error, and 1.0 brings the update dialog.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0";
		click(main, R.id.download_btn);
		waitForToast("版本已是最新");

		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.1";
		click(main, R.id.download_btn);
		waitForToast("检测版本出错");

		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
		click(main, R.id.download_btn);
		AlertDialog update = waitForDialog(UPDATE, main);
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		// Accepting the update starts the download service with an intent.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(BridgeClientDownloadService.class.getName(), service.getComponent().getClassName());

		// The service is run by hand with that intent and start id 1. It posts its notification
		// and, once the file is written, asks for installation through InstallApkDialog.
		BridgeClientDownloadService download = Robolectric.buildService(BridgeClientDownloadService.class, service).create().startCommand(0, 1).get();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification(BridgeClientDownloadService.NOTIFICATION_ID));
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent ask = shadowOf(app).getNextStartedActivity();
		assertEquals(InstallApkDialog.class.getName(), ask.getComponent().getClassName());
		File apk = new File(ask.getStringExtra("filePath"));
		// The downloaded file has the same size as stubs/data/vallelor_client.apk.
		assertEquals(new File("stubs/data/vallelor_client.apk").length(), apk.length());

		InstallApkDialog install = Robolectric.buildActivity(InstallApkDialog.class, ask).setup().get();
		// Installing starts a view of the file as an Android package archive, finishes the dialog
		// and leaves the download service stopped by itself.
		click(install, R.id.btn_instrall);
		Intent view = shadowOf(install).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/vnd.android.package-archive", view.getType());
		assertEquals(apk.getPath(), view.getData().getPath());
		assertTrue(install.isFinishing());
		assertTrue(shadowOf(download).isStoppedBySelf());

		// restarted by the system without its intent
		BridgeClientDownloadService restarted = Robolectric.buildService(BridgeClientDownloadService.class).create().get();
		// Start id 2 follows the first run's 1; with no intent, the service still stops itself.
		restarted.onStartCommand(null, 0, 2);
		assertTrue(shadowOf(restarted).isStoppedBySelf());
	}

	@Test
	public void priceMembersPointsNewsAndMoreScreens() throws Exception {
		loginNewCustomer();
		// After one comment by this customer, the points screen is expected to show 5.0. Waiting
		// for the stored messages lets start-up finish before other screens open.
		assertTrue(new BridgeClient().addComments(MainActivity.myInfoId, "1", "77", "很好", "1"));
		final List<SystemMessage> messages = serverMessages();
		final MainActivity main = start(MainActivity.class).get();
		waitFor(() -> storedMessages(main) == messages.size());

		QueryPriceActivity price = Robolectric.buildActivity(QueryPriceActivity.class).setup().get();
		assertTrue(price.findViewById(R.id.queryprice_btn_back).isShown());
		// The price screen is built on its own, and its back button finishes it.
		click(price, R.id.queryprice_btn_back);
		assertTrue(price.isFinishing());

		click(main, R.id.membersareaBtn);
		MembersAreaActivity members = next(main, MembersAreaActivity.class);
		click(members, R.id.integeral_query);
		final IntegeralQueryActivity points = next(members, IntegeralQueryActivity.class);
		// The comment points figure is filled in later, so the test waits until it reads 5.0.
		waitFor(() -> "5.0".equals(text(points.getWindow().getDecorView(), R.id.pinglunjifen)));

		click(main, R.id.mynewsBtn);
		MyNewsActivity news = next(main, MyNewsActivity.class);
		ListView list = (ListView) news.findViewById(R.id.mynews_list);
		// The news list holds every stored message, newest first. Row 0 is the server's last
		// message, marked new, with its create time in SystemTime's format, and the last row is
		// the welcome message.
		assertEquals(messages.size(), list.getCount());
		SystemMessage last = messages.get(messages.size() - 1);
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals(last.getMes_title(), text(newest, R.id.news_Title));
		assertEquals("新消息", text(newest, R.id.newsState));
		assertEquals(SystemTime.formatDate(last.getCreate_time()), text(newest, R.id.news_Time));
		View oldest = list.getAdapter().getView(messages.size() - 1, null, list);
		assertEquals("欢迎使用", text(oldest, R.id.news_Title));

		click(main, R.id.add_btn);
		MoreActivity more = next(main, MoreActivity.class);
		click(more, R.id.textView1);
		// The More screen's first entry opens the legal notice. The second opens the Weibo share
		// screen with the app's share text as weibomsg.
		assertEquals(LegalDeclareActivtiy.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		click(more, R.id.textView2);
		Intent share = shadowOf(more).getNextStartedActivity();
		assertEquals(WeiBoShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(more.getString(R.string.daijia_weibo_msg), share.getStringExtra("weibomsg"));
	}

	@Test
	public void newsShowsItsEmptyViewWithoutMessages() {
		// Started alone with nothing stored, the news screen shows its empty view and an empty
		// list.
		MyNewsActivity news = start(MyNewsActivity.class).get();
		assertEquals(View.VISIBLE, news.findViewById(R.id.mynews_empty).getVisibility());
		assertEquals(0, ((ListView) news.findViewById(R.id.mynews_list)).getCount());
	}
}
