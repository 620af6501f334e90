/*
 * Lets the user pick phone numbers and text them a shared message over SMS. Numbers are typed into
 * a comma-separated auto-complete box that ContactAdapter fills from the phone contacts as the
 * user types, or they are chosen in ContactListView, whose reply onActivityResult writes back into
 * the box. On confirm, the title and message body are joined and every number is checked against a
 * mobile-number pattern. The text is then split into parts and sent to each number, with send and
 * delivery broadcasts tagged by the two action strings.
 */
package org.valleLor.client.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.MultiAutoCompleteTextView.CommaTokenizer;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.valleLor.client.main.R;
import org.valleLor.client.main.datas.BaseActivity;

/**
 * 
 * 描述：分享好友
 */
@SuppressLint("ShowToast")
public class ShareFriendsActivity extends BaseActivity {

	private Button searchBtn = null; // 搜索
	private Button confirmBtn = null; // 确认
	private Button cancelBtn = null; // 取消
	private EditText message_content = null;
	private TextView share_message_title = null;
	private MultiAutoCompleteTextView phoneNumberEditText = null;

	/**
	 * Passed unchanged to ContactListView under the key numberStr; nothing in this class assigns
	 * it after initialization.
	 */
	private String numberStr = "";

	/**
	 * 确认是否发送完毕标识
	 */
	private static String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN";
	/**
	 * 发送接收方是否返回收到标识
	 */
	private static String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";

	/**
	 * Request code that onActivityResult matches to recognise the reply from the contact picker.
	 */
	private static final int CONTACT_REQUEST_CODE = 2;
	private String wNumberStr;
	/**
	 * Last number list returned by the picker; it is kept across results, so a reply without
	 * extras reuses the previous value, starting from the empty string.
	 */
	private String phoneNums = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_friends);
		this.mActivity = this;
		this.mContext = this;
		// The adapter is built before initView because initView attaches it to the number box; it
		// starts with no cursor and gets one from runQueryOnBackgroundThread once text is typed.
		contactAdapter = new ContactAdapter(this, null);
		initView();
		// 短信发送状态广播
		registerReceiver(sendReceiver, new IntentFilter(SMS_SEND_ACTIOIN));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(sendReceiver);
		super.onDestroy();
	}

	private final mServiceReceiver sendReceiver = new mServiceReceiver();

	private void initView() {

		phoneNumberEditText = (MultiAutoCompleteTextView) findViewById(R.id.search_numbers);
		message_content = (EditText) findViewById(R.id.share_message_content);
		share_message_title = (TextView) findViewById(R.id.share_message_title);
		searchBtn = (Button) findViewById(R.id.searchBtn);
		confirmBtn = (Button) findViewById(R.id.confirmBtn);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);

		searchBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		phoneNumberEditText.setAdapter(contactAdapter);
		// CommaTokenizer makes the box complete each comma-separated entry on its own, which fits
		// the comma split done when sending.
		phoneNumberEditText.setTokenizer(new CommaTokenizer());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchBtn:
			getSearchBtnListener(numberStr);
			break;
		case R.id.confirmBtn:
			getConfirmBtnListener();
			break;
		case R.id.cancelBtn:
			getCancelBtnListener();
			break;
		}
	}

	private void getConfirmBtnListener() {

		// Becomes true once at least one message part has been handed to SmsManager; only then is
		// the success dialog shown.
		boolean sendTag = false;

		String message = message_content.getText().toString();
		if (message != null && !"".equals(message)) {
			message = message_content.getText().toString();
		} else {
			// A blank body falls back to the field's hint text, so an untouched field still sends
			// the hint's wording.
			message = message_content.getHint().toString();
		}
		// The title is prefixed with one space between, e.g. title "A" and body "B" give "A B".
		message = share_message_title.getText().toString() + " " + message; // 短消息

		String phones = phoneNumberEditText.getText().toString();

		if (phones != null && !"".equals(phones)) {

			String[] bundleStr = phones.trim().split("\\s*,\\s*");

			List<String> strL = new ArrayList<String>();

			for (int i = 0; i < bundleStr.length; i++) {
				strL.add(bundleStr[i]);
			}

			boolean tag = true;
			for (int i = 0; i < strL.size(); i++) {
				String tem = strL.get(i);
				// matches() needs the whole entry to fit: an optional + with digits, then 1, one
				// of 3, 4, 5 or 8, and nine more digits. For example 13812345678 passes while
				// 12812345678 fails, and one bad entry rejects the whole list.
				if (!tem.matches("(\\+\\d+)?1[3458]\\d{9}$")) {
					tag = false;
				}
			}

			if (!tag) {
				Builder builder = new Builder(ShareFriendsActivity.this);
				builder.setTitle("温馨提示").setMessage("输入号码有误，请输入标准11位手机号码！");
				builder.setPositiveButton("确定", null).show();
				return;
			}

			// Each number is sent in turn; an exception for one number is caught and printed, so
			// the remaining numbers are still tried.
			String[] number = bundleStr;
			for (int i = 0; i < number.length; i++) {
				SmsManager smsManager = SmsManager.getDefault();
				try {
					Intent itSend = new Intent(SMS_SEND_ACTIOIN);
					Intent itDeliver = new Intent(SMS_DELIVERED_ACTION);
					PendingIntent mSendPI = PendingIntent.getBroadcast(
							getApplicationContext(), 0, itSend, 0);
					PendingIntent mDeliverPI = PendingIntent.getBroadcast(
							getApplicationContext(), 0, itDeliver, 0);

					// divideMessage splits text too long for one SMS into parts, each sent
					// separately to the same number with the same pending intents.
					List<String> ms = smsManager.divideMessage(message);
					for (String str : ms) {
						smsManager.sendTextMessage(number[i].trim(),
								null, str, mSendPI, mDeliverPI);
						sendTag = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if(sendTag){
				Builder builder = new Builder(ShareFriendsActivity.this);
				builder.setTitle("温馨提示").setMessage("信息已发送成功！");
				builder.setPositiveButton("确定", null).show();
			} else {
				Builder builder = new Builder(ShareFriendsActivity.this);
				builder.setTitle("温馨提示").setMessage("信息发送失败！");
				builder.setPositiveButton("确定", null).show();
			}

		} else {
			// Reached when the number box is empty, so nothing is sent.
			Builder builder = new Builder(ShareFriendsActivity.this);
			builder.setTitle("温馨提示").setMessage("请输入联系人手机号码!");
			builder.setPositiveButton("确定", null).show();
		}
	}

	private void getCancelBtnListener() {
		finish();
	}

	private void getSearchBtnListener(String numberStr) {
		Intent intent = new Intent();

		intent.setClass(this, ContactListView.class);
		Bundle bundle = new Bundle();

		// The current box contents go to the picker under wNumberStr, alongside numberStr.
		wNumberStr = phoneNumberEditText.getText().toString();
		bundle.putString("wNumberStr", wNumberStr);
		bundle.putString("numberStr", numberStr);
		intent.putExtras(bundle);
		startActivityForResult(intent, CONTACT_REQUEST_CODE); // 跳转，选择联系人号码

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		String[] phoneStrings;
		switch (requestCode) {
		case CONTACT_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// The picker returns its numbers as one comma-separated string under
					// numberStr.
					phoneNums = bundle.getString("numberStr");
				}

				// Each number is rewritten with a comma after it, e.g. "a,b" becomes "a,b,", so
				// the next typed entry starts a new token.
				phoneStrings = phoneNums.split(",");
				StringBuffer numberEvery = new StringBuffer();
				for (int i = 0; i < phoneStrings.length; i++) {

					numberEvery = numberEvery.append(phoneStrings[i] + ",");
				}

				phoneNumberEditText.setText(numberEvery.toString());
			}
			break;
		}
	}

	private ContactAdapter contactAdapter = null;

	private class ContactAdapter extends CursorAdapter {

		private LayoutInflater inflater;

		/**
		 * Projection for the filter query; its order fixes the column indices below, 1 for the
		 * display name and 2 for the number.
		 */
		private final String[] contact = { Contacts._ID,
				Contacts.DISPLAY_NAME, Phone.NUMBER };

		private final int NAME_COLUMN_INDEX = 1;
		private final int NUMBER_COLUMN_INDEX = 2;

		/**
		 * Holder kept in each row's tag so bindView reuses the TextViews found in newView instead
		 * of searching the layout again.
		 */
		private class Views {
			TextView cname;
			TextView caddress;
		}

		public ContactAdapter(Context context, Cursor c) {
			super(context, c);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = inflater.inflate(R.layout.contact_list_item, null);
			Views views = new Views();
			views.cname = (TextView) view.findViewById(R.id.cname);
			views.caddress = (TextView) view.findViewById(R.id.caddress);
			view.setTag(views);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			Views views = (Views) view.getTag();
			String name = cursor.getString(NAME_COLUMN_INDEX);
			String number = cursor.getString(NUMBER_COLUMN_INDEX);
			views.cname.setText(name);
			views.caddress.setText(number);

		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			Cursor cur = null;
			// An empty constraint yields a null cursor and so no suggestions; otherwise the typed
			// text is URL-encoded onto the phone filter URI and the contacts provider filters
			// phone entries by it.
			if (!TextUtils.isEmpty(constraint)) {
				// 查询字符串
				String selection = constraint.toString();
				Uri uri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI,
						Uri.encode(selection));
				cur = getContentResolver().query(uri, contact, null, null, null);
			}
			return cur;
		}

		@Override
		public CharSequence convertToString(Cursor cursor) {
			// Choosing a suggestion inserts its number, not the contact's name, into the box.
			String num = cursor.getString(NUMBER_COLUMN_INDEX);
			return num;
		}

	}

	/**
	 * 
	 * 描述：短信发送广播
	 */
	public class mServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the send-status broadcast is handled; other actions, and result codes other
			// than success and generic failure, are ignored.
			if (action.equals(SMS_SEND_ACTIOIN)) {
				try {
					switch (getResultCode()) {
					case Activity.RESULT_OK:
						Toast.makeText(ShareFriendsActivity.this, "发送成功", 0).show();
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						Toast.makeText(ShareFriendsActivity.this, "发送失败", 0).show();
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.getStackTrace();
				}
			}
		}

	}

}
