package org.valleLor.client.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.BindException;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.valleLor.client.main.activity.LoginActivity;
import org.valleLor.client.main.app.ValleLorApp;
import org.valleLor.client.main.model.BridgeClient;
import org.valleLor.client.main.model.ManageClientConServer;
import org.valleLor.client.main.utils.Cache;
import org.valleLor.client.main.utils.HubObject;
import org.valleLor.server.ReplacementServer;
import org.valleLor.server.common.SystemMessage;
import org.valleLor.server.common.User;
import org.valleLor.server.common.YQMessage;

/**
 * Runs each test against the replacement server on 127.0.0.1, started once for the run, with the
 * app's process-wide state cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
	private static boolean serverStarted;
	/** The replacement started for this run; holding its lock keeps it from answering a login. */
	public static ReplacementServer server;
	private static int accounts;

	@Before
	public void resetApp() throws Exception {
		synchronized (AppTestSupport.class) {
			if (!serverStarted) {
				try {
					server = new ReplacementServer(new File("stubs/data"));
					server.start();
				} catch (BindException alreadyRunning) {
					// started by an earlier sandbox or by hand
				}
				serverStarted = true;
			}
		}
		MainActivity.myInfo = null;
		MainActivity.myInfoId = null;
		MainActivity.myInfoType = null;
		ManageClientConServer.removeAllCache();
		Cache.drivers = null;
		Cache.city = null;
		HubObject.getInstance().setDriverBean(null);
		ValleLorApp.mainHandler = null;
		ValleLorApp.mainActivit = null;
		ValleLorApp.LookmainHandler = null;
		ValleLorApp.listHandler = null;
		ValleLorApp.mapHandler = null;
	}

	/** Idles the main looper until the condition holds, as work arrives from other threads. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not reached");
	}

	/** Waits, without running it, until work from another thread reaches the main looper. */
	public static void waitForPost() throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			assertTrue("nothing posted", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	public static void waitForToast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The newest dialog showing this message, waited for. */
	public static AlertDialog waitForDialog(final String message) throws Exception {
		return waitForDialog(message, null);
	}

	/**
	 * The newest dialog that this screen shows with this message, waited for; a screen of an earlier
	 * test may still show one from its own threads.
	 */
	public static AlertDialog waitForDialog(final String message, final Activity screen) throws Exception {
		final AlertDialog[] found = new AlertDialog[1];
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (shows(d, message, screen)) {
					found[0] = (AlertDialog) d;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** How many dialogs show this message, on this screen or, for null, on any. */
	public static int showing(String message, Activity screen) {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			n += shows(d, message, screen) ? 1 : 0;
		}
		return n;
	}

	private static boolean shows(Dialog d, String message, Activity screen) {
		return d instanceof AlertDialog && d.isShowing()
				&& (screen == null || ((ContextWrapper) d.getContext()).getBaseContext() == screen)
				&& message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
	}

	/** Clicks a dialog button and lets its message run. */
	public static void press(AlertDialog dialog, int which) throws Exception {
		dialog.getButton(which).performClick();
		waitFor(() -> true);
	}

	/** The activity the given one started last, created and shown. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	public static <T extends Activity> ActivityController<T> start(Class<T> type) {
		return Robolectric.buildActivity(type).setup();
	}

	public static void click(Activity activity, int id) {
		assertTrue(activity.findViewById(id).performClick());
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A new account, registered through BridgeClient and logged in on the login screen. */
	public static String loginNewCustomer() throws Exception {
		String account = "customer" + System.nanoTime() % 100000000 + "_" + (++accounts);
		User user = new User();
		user.setAccount(account);
		user.setPassword("abc123");
		user.setOperation("register");
		user.setType("1");
		assertEquals("1", new BridgeClient().sendRegisterInfo(user));
		final LoginActivity login = start(LoginActivity.class).get();
		type(login, R.id.accounts, account);
		type(login, R.id.password, "abc123");
		click(login, R.id.login);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// the main screen the login opened; tests start their own
		shadowOf(login).getNextStartedActivity();
		shadowOf(login).getNextStartedActivityForResult();
		return account;
	}

	/** The system messages the server holds, oldest first. */
	public static List<SystemMessage> serverMessages() throws Exception {
		SystemMessage all = new SystemMessage();
		all.setType("63");
		return new BridgeClient().checkSystemMessage(all);
	}

	/** A driver app: any socket client on the replacement's talk channel. */
	public static class Driver implements AutoCloseable {
		private final Socket socket;
		public final String account;
		public final String id;

		public Driver(String account) throws Exception {
			this.account = account;
			socket = new Socket("127.0.0.1", 5469);
			socket.setSoTimeout(15000);
			User user = new User();
			user.setAccount(account);
			user.setOperation("goTalk");
			new ObjectOutputStream(socket.getOutputStream()).writeObject(user);
			YQMessage answer = receive();
			assertEquals("1", answer.getType());
			id = answer.getSenderId();
		}

		public void send(String type, String receiver, String content) throws Exception {
			YQMessage m = new YQMessage();
			m.setType(type);
			m.setSender(account);
			m.setSenderId(id);
			m.setReceiver(receiver);
			m.setContent(content);
			send(m);
		}

		public void send(YQMessage m) throws Exception {
			new ObjectOutputStream(socket.getOutputStream()).writeObject(m);
		}

		public YQMessage receive() throws Exception {
			return (YQMessage) new ObjectInputStream(socket.getInputStream()).readObject();
		}

		@Override
		public void close() throws Exception {
			socket.close();
		}
	}
}
