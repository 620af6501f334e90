/*
 * Drives the customer account flows end to end: registration with field validation, login with
 * wrong and right passwords, remembered credentials, auto-login and logout, and exit through the
 * menu or a double back press. Each test starts real activities under Robolectric, types into
 * fields and clicks buttons. It then waits for toasts, dialogs or started activities, because
 * server answers reach the UI thread later. Account names get a nanoTime-based suffix so repeated
 * runs do not collide with names already registered.
 */
package org.valleLor.client.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.valleLor.client.main.activity.IntegeralQueryActivity;
import org.valleLor.client.main.activity.LoginActivity;
import org.valleLor.client.main.activity.MembersAreaActivity;
import org.valleLor.client.main.activity.QueryPriceActivity;
import org.valleLor.client.main.activity.RegisterActivity;
import org.valleLor.client.main.dialog.InstallApkDialog;
import org.valleLor.client.main.model.BridgeClient;
import org.valleLor.client.main.model.ManageClientConServer;
import org.valleLor.client.main.sql.Dao;
import org.valleLor.client.main.utils.UserControl;
import org.valleLor.client.main.weibo.WebViewActivity;
import org.valleLor.server.common.User;

/** Register, log in with remember and auto-login, exit and logout. */
public class AccountTest extends AppTestSupport {
	/**
	 * Opens a new registration form and waits until spinner_City has loaded its three entries. It
	 * then fills every field with valid values, so each test changes only what it checks.
	 */
	private RegisterActivity registerForm(String account) throws Exception {
		final RegisterActivity form = start(RegisterActivity.class).get();
		waitFor(() -> ((Spinner) form.findViewById(R.id.spinner_City)).getCount() == 3);
		type(form, R.id.accounts, account);
		type(form, R.id.password, "abc123");
		type(form, R.id.confirmpassword, "abc123");
		type(form, R.id.address, "上海市人民路1号");
		type(form, R.id.telephone, "13912345678");
		type(form, R.id.ageText, "30");
		return form;
	}

	@Test
	public void registerStoresTheCustomerAndRefusesATakenName() throws Exception {
		// Taking nanoTime modulo 10^8 keeps the name short while making a clash with an earlier
		// run's account unlikely.
		String account = "reg" + System.nanoTime() % 100000000;
		RegisterActivity form = registerForm(account);
		assertEquals("安心代驾", ((Spinner) form.findViewById(R.id.spinner_City)).getSelectedItem());
		// A number starting with 2 fails the phone check before anything is sent, so its toast
		// shows at once.
		type(form, R.id.telephone, "23912345678");
		click(form, R.id.registerButton);
		assertEquals("手机号码输入有误，请重新输入！", ShadowToast.getTextOfLatestToast());

		type(form, R.id.telephone, "13912345678");
		click(form, R.id.registerButton);
		// the click returns before the server's answer, which the UI thread shows later
		assertEquals("手机号码输入有误，请重新输入！", ShadowToast.getTextOfLatestToast());
		waitForToast("恭喜您，注册成功");
		next(form, LoginActivity.class);

		// Registering the same account again is refused by the server, and the form stays open.
		RegisterActivity again = registerForm(account);
		click(again, R.id.registerButton);
		waitForToast("用户名已存在，请重新注册");
		assertFalse(again.isFinishing());
	}

	@Test
	public void registrationFieldRules() throws Exception {
		RegisterActivity form = registerForm("rules" + System.nanoTime() % 100000000);
		// Each case holds a field id as text, a bad input and the expected toast. The id is kept
		// as a string only so it fits the String[][] table.
		String[][] cases = {
				{ "" + R.id.accounts, "", "用户名不能为空，请重新输入！" },
				{ "" + R.id.password, "abc", "密码为空或者输入有误，请重新输入！" },
				{ "" + R.id.password, "abc_123", "密码为空或者输入有误，请重新输入！" },
				{ "" + R.id.confirmpassword, "abc124", "确认密码为空或者输入有误，请重新输入！" },
				{ "" + R.id.address, "", "地址不能为空，请重新输入！" },
				{ "" + R.id.telephone, "", "手机号码不能为空，请重新输入！" },
				{ "" + R.id.telephone, "1391234567", "手机号码输入有误，请重新输入！" },
				{ "" + R.id.ageText, "17", "年龄输入有误，请重新输入！" },
				{ "" + R.id.ageText, "61", "年龄输入有误，请重新输入！" },
				{ "" + R.id.ageText, "3a", "年龄输入有误，请重新输入！" } };
		for (String[] c : cases) {
			int field = Integer.parseInt(c[0]);
			// Keeps the valid value so the next case starts from an otherwise valid form.
			String good = text(form.getWindow().getDecorView(), field);
			type(form, field, c[1]);
			click(form, R.id.registerButton);
			// The bad input doubles as the assertion message, naming the failing case.
			assertEquals(c[1], c[2], ShadowToast.getTextOfLatestToast());
			type(form, field, good);
		}
		// After all the rejections, the +86-prefixed number, age 60 and the woman option still
		// pass and complete a real registration.
		type(form, R.id.telephone, "+8613912345678");
		type(form, R.id.ageText, "60");
		((RadioButton) form.findViewById(R.id.woman)).setChecked(true);
		click(form, R.id.registerButton);
		waitForToast("恭喜您，注册成功");
	}

	@Test
	public void loginRemembersTheCustomerAndLogsInAutomatically() throws Exception {
		String account = "login" + System.nanoTime() % 100000000;
		User user = new User();
		user.setAccount(account);
		user.setPassword("abc123");
		user.setOperation("register");
		// Registers directly through BridgeClient without the form. "1" is the success answer.
		assertEquals("1", new BridgeClient().sendRegisterInfo(user));

		LoginActivity login = start(LoginActivity.class).get();
		click(login, R.id.login);
		// Empty fields are rejected locally, with no server round trip.
		assertEquals("密码或账号不能为空！", ShadowToast.getTextOfLatestToast());
		type(login, R.id.accounts, account);
		type(login, R.id.password, "wrong1");
		click(login, R.id.login);
		waitForToast("登陆失败！用户名或者密码错误");
		// a refused login or talk channel leaves no socket open
		BridgeClient refused = new BridgeClient(login);
		user.setOperation("login");
		user.setPassword("wrong1");
		assertEquals("2", refused.sendLoginInfo(user).getType());
		assertTrue(refused.s.isClosed());
		User stranger = new User();
		stranger.setAccount("nobody" + account);
		stranger.setOperation("goTalk");
		assertEquals("2", refused.goTalkInfo(stranger).getType());
		assertTrue(refused.s.isClosed());
		// Restores the right password so the later direct calls on user succeed.
		user.setPassword("abc123");

		type(login, R.id.password, "abc123");
		((CheckBox) login.findViewById(R.id.vallelor_autologin)).setChecked(true);
		// While the lock is held, the click must return without a result: the latest toast is
		// still the earlier failure and no activity has started yet.
		synchronized (server) { // the replacement answers no login meanwhile
			click(login, R.id.login);
			shadowOf(Looper.getMainLooper()).idle(); // the UI thread does not wait for the answer
			assertEquals("登陆失败！用户名或者密码错误", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(login).peekNextStartedActivity());
		}
		// Once the lock is released, the login completes and MainActivity is started.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(account, MainActivity.myInfo);
		// A successful login also writes the customer into the local database and sets both
		// checkbox flags in the customer_data preferences.
		Cursor c = new Dao(login).query("customer_info", null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(account, c.getString(c.getColumnIndex("customer_name")));
		assertEquals("2", c.getString(c.getColumnIndex("customer_Type")));
		c.close();
		SharedPreferences prefs = login.getSharedPreferences("customer_data", Context.MODE_PRIVATE);
		assertTrue(prefs.getBoolean("reme_pass", false));
		assertTrue(prefs.getBoolean("auto_login", false));

		user.setDriverId(UserControl.getUser("1"));
		user.setOperation("loginOut");
		assertTrue(new BridgeClient().loginOut(user));
		// With auto_login stored, a new LoginActivity fills in the account and starts MainActivity
		// without any click.
		LoginActivity auto = start(LoginActivity.class).get();
		assertEquals(account, text(auto.getWindow().getDecorView(), R.id.accounts));
		waitFor(() -> shadowOf(auto).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(auto).getNextStartedActivity().getComponent().getClassName());

		// a restart as a new process: the stored customer's talk channel, points and offline notice
		assertTrue(new BridgeClient().addComments(MainActivity.myInfoId, "1", "77", "很好", "1"));
		MainActivity.myInfo = null;
		MainActivity.myInfoId = null;
		ManageClientConServer.removeAllCache();
		// A driver connection sends two messages to the customer and expects a reply of type "20"
		// before the customer's MainActivity starts. The notice must then show as a dialog.
		try (Driver driver = new Driver("driver_wang")) {
			driver.send("43", account, "0");
			driver.send("14", account, "");
			assertEquals("20", driver.receive().getType());
		}
		MainActivity main = start(MainActivity.class).get();
		waitForDialog("代驾员对您的预约服务器进行了二次确认！");
		assertNotNull(ManageClientConServer.getClientThread(account));
		click(main, R.id.membersareaBtn);
		MembersAreaActivity members = next(main, MembersAreaActivity.class);
		click(members, R.id.integeral_query);
		final IntegeralQueryActivity points = next(members, IntegeralQueryActivity.class);
		// Polls because the points value is loaded asynchronously after the screen opens.
		waitFor(() -> "5.0".equals(text(points.getWindow().getDecorView(), R.id.pinglunjifen)));
	}

	@Test
	public void exitFromTheMenuLogsOutAndClosesEveryScreen() throws Exception {
		// Opens four screens at once so the test can check that exit finishes all of them.
		String account = loginNewCustomer();
		final MainActivity main = start(MainActivity.class).get();
		final QueryPriceActivity price = start(QueryPriceActivity.class).get();
		final WebViewActivity signIn = start(WebViewActivity.class).get();
		final InstallApkDialog install = start(InstallApkDialog.class).get();
		// Menu item 2 opens the exit confirmation, and its negative button cancels and leaves the
		// screen open.
		shadowOf(price).clickMenuItem(2);
		AlertDialog ask = waitForDialog("你确定退出本系统吗？");
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(price.isFinishing());

		shadowOf(price).clickMenuItem(2);
		waitForDialog("你确定退出本系统吗？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming must finish every open screen and then launch the home intent.
		waitFor(() -> main.isFinishing() && price.isFinishing() && signIn.isFinishing() && install.isFinishing());
		Intent home = shadowOf(price).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// A fresh login with the same account must still succeed after the exit.
		User user = new User();
		user.setAccount(account);
		user.setPassword("abc123");
		user.setOperation("login");
		assertEquals("1", new BridgeClient(RuntimeEnvironment.getApplication()).sendLoginInfo(user).getType());
	}

	@Test
	public void doubleBackInMainLogsOutAndCloses() throws Exception {
		loginNewCustomer();
		final MainActivity main = start(MainActivity.class).get();
		// The first back press only warns with a toast, so a second press is needed to exit.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出系统", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The second press finishes the activity asynchronously and then launches the home screen.
		waitFor(() -> main.isFinishing());
		assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}
}
