package org.valleLor.client.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.valleLor.client.main.activity.ContactListView;
import org.valleLor.client.main.activity.DriverOrderActivity;
import org.valleLor.client.main.activity.ShareFriendsActivity;
import org.valleLor.client.main.weibo.WeiBoShareActivity;
import org.valleLor.client.main.weibo.WebViewActivity;

/** Sharing with friends by SMS and on Weibo. */
public class ShareTest extends AppTestSupport {
	/** The phone's address book, holding two people. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Rows are built against the caller's projection and ignore selection and order, so a
			// query must ask for exactly two columns or MatrixCursor.addRow throws.
			MatrixCursor contacts = new MatrixCursor(projection);
			// This number is stored with spaces, and the picker is expected to show it as
			// 13912345678.
			contacts.addRow(new Object[] { "小李", "139 1234 5678" });
			contacts.addRow(new Object[] { "小王", "13812345678" });
			return contacts;
		}
	}

	@Test
	public void numbersTypedOrPickedFromContactsAreCheckedAndTexted() throws Exception {
		// Registered under the contacts authority, so any query on Phone.CONTENT_URI reaches
		// Contacts.
		Robolectric.buildContentProvider(Contacts.class).create(Phone.CONTENT_URI.getAuthority());
		// the phone's SMS service, which answers which subscription sends
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
				new Class<?>[] { ISms.class }, (proxy, method, args) -> method.getReturnType() == int.class ? 1
						: method.getReturnType() == boolean.class ? false
						: method.getName().equals("asBinder") ? new Binder() : null));

		ShareFriendsActivity share = start(ShareFriendsActivity.class).get();
		// An empty number field gives a prompt, not a send.
		click(share, R.id.confirmBtn);
		waitForDialog("请输入联系人手机号码!");
		// One number that is not 11 digits rejects the whole list, so no text has been sent yet.
		type(share, R.id.search_numbers, "13812345678,12345");
		click(share, R.id.confirmBtn);
		waitForDialog("输入号码有误，请输入标准11位手机号码！");
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		assertNull(sms.getLastSentTextMessageParams());

		type(share, R.id.search_numbers, "13812345678,");
		// The search button opens ContactListView for a result, and that intent is caught here and
		// started by hand.
		click(share, R.id.searchBtn);
		Intent pick = shadowOf(share).getNextStartedActivityForResult().intent;
		ContactListView picker = Robolectric.buildActivity(ContactListView.class, pick).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.list);
		assertEquals(2, list.getCount());
		View li = list.getAdapter().getView(0, null, list);
		View wang = list.getAdapter().getView(1, null, list);
		assertEquals("13912345678", ((TextView) li.findViewById(R.id.msisdn)).getText().toString());
		// 13812345678 is already typed, so its row is expected to start checked.
		assertTrue(((CheckBox) wang.findViewById(R.id.check)).isChecked());
		li.findViewById(R.id.check).performClick();
		click(picker, R.id.btn_add);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The picker's result intent is handed back as an activity result, and the field is
		// expected to gain the newly checked number after the typed one.
		shadowOf(share).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("13812345678,13912345678,", text(share.getWindow().getDecorView(), R.id.search_numbers).replace(" ", ""));

		type(share, R.id.search_numbers, "13812345678, 13912345678, ");
		click(share, R.id.confirmBtn);
		waitForDialog("信息已发送成功！");
		// Only the last text is inspected, and it went to 13912345678, the second number typed.
		ShadowSmsManager.TextSmsParams last = sms.getLastSentTextMessageParams();
		assertEquals("13912345678", last.getDestinationAddress());
		assertTrue(last.getText().startsWith("【代驾客户端】 我正在使用代驾客户端"));
	}

	@Test
	public void weiboSignsInThenPostsWithinTheLimit() throws Exception {
		Intent intent = new Intent().putExtra("weibomsg", "推荐代驾");
		WeiBoShareActivity share = Robolectric.buildActivity(WeiBoShareActivity.class, intent).setup().get();
		TextView counter = (TextView) share.findViewById(R.id.share_word_counter);
		StringBuilder long141 = new StringBuilder();
		for (int i = 0; i < 141; i++) {
			long141.append('好');
		}
		// 141 characters is one over, so the counter shows -1 in red and the post is refused with
		// a toast.
		type(share, R.id.share_content, long141.toString());
		assertEquals("-1", counter.getText().toString());
		assertEquals(Color.RED, counter.getCurrentTextColor());
		click(share, R.id.btn_right);
		assertEquals("已超出1字", ShadowToast.getTextOfLatestToast());

		type(share, R.id.share_content, "推荐代驾");
		assertEquals("4", counter.getText().toString());
		click(share, R.id.btn_right);
		// With no stored token, posting only asks for OAuth and starts WebViewActivity.
		assertEquals("请先Oauth认证", ShadowToast.getTextOfLatestToast());
		WebViewActivity signIn = next(share, WebViewActivity.class);
		WebView web = (WebView) signIn.findViewById(R.id.mywebview);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("client_id=placeholder_consumer_key"));
		String redirect = signIn.getString(R.string.daijia_weibo_redirectUrl);
		// A page start on the redirect address with an access_token fragment finishes the sign-in
		// and stores the token under "token" in DriverOrderActivity.file.
		shadowOf(web).getWebViewClient().onPageStarted(web, redirect + "#access_token=token42&expires_in=3600", null);
		assertTrue(signIn.isFinishing());
		assertEquals("token42", signIn.getSharedPreferences(DriverOrderActivity.file, Context.MODE_PRIVATE).getString("token", ""));

		click(share, R.id.btn_right);
		// The post runs off the UI thread, so the screen finishes only once the success toast is
		// shown.
		assertFalse(share.isFinishing()); // posted off the UI thread
		waitForToast("发送成功");
		assertTrue(share.isFinishing());
	}
}
