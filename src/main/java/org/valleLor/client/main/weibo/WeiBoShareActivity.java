/*
 * Lets the user edit a message passed in under the "weibomsg" extra and post it to Weibo. onCreate
 * reads the extra and opens the preference file, and initDatas wires the title bar buttons, the
 * text box and the character counter, which a TextWatcher keeps current. The send button enforces
 * the 140-character limit. It then either posts with the token stored under "token" or, when there
 * is none, configures the shared Weibo client and opens WebViewActivity for authorization. update
 * sends the status on a worker thread and reports back on the UI thread, closing the screen only
 * on success.
 */
package org.valleLor.client.main.weibo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weibo.net.AccessToken;
import com.weibo.net.Oauth2AccessTokenHeader;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import org.valleLor.client.main.R;
import org.valleLor.client.main.activity.DriverOrderActivity;
import org.valleLor.client.main.datas.BaseActivity;

public class WeiBoShareActivity extends BaseActivity {

	private RelativeLayout mRelativeLayout;
	private Button mBackBtn;
	private Button mCheWuYouAddBtn;
	private TextView mTitleName;

	/* 内容输入 */
	private EditText mSharEditText;
	private String mWeiBoMsgStr = null;
	private RelativeLayout mBottonRelativeLayout;

	// 微薄剩余字数
	private TextView mBottonTextView;
	private String token;

	private SharedPreferences preferences;
	private Weibo weibo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the BaseActivity field already points at this
		// activity while the base onCreate runs.
		mActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_weibo_share);
		Intent intent = getIntent();
		// With no intent or no extras, mWeiBoMsgStr stays null and setText(null) leaves the box
		// empty.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// 接收传递过来的微薄内容
				mWeiBoMsgStr = bundle.getString("weibomsg");
			}
		}
		// Only the preference handle is kept here; the token itself is read at each send.
		preferences = getSharedPreferences(DriverOrderActivity.file, Context.MODE_PRIVATE);
		initDatas();
	}

	private void initDatas() {
		mRelativeLayout = (RelativeLayout) findViewById(R.id.chewuyou_main_list);
		mBackBtn = (Button) mRelativeLayout.findViewById(R.id.btn_left);
		mBackBtn.setVisibility(View.VISIBLE);
		mBackBtn.setText("返回");
		mBackBtn.setOnClickListener(this);

		mCheWuYouAddBtn = (Button) mRelativeLayout.findViewById(R.id.btn_right);
		mCheWuYouAddBtn.setVisibility(View.VISIBLE);
		mCheWuYouAddBtn.setBackgroundResource(R.drawable.ic_daijia_weibo_send);
		mCheWuYouAddBtn.setOnClickListener(this);

		mTitleName = (TextView) mRelativeLayout.findViewById(R.id.tv_title_name);
		mTitleName.setText("分享微博");

		mSharEditText = (EditText) findViewById(R.id.share_content);
		mSharEditText.setText(mWeiBoMsgStr);
		// The watcher is added after setText, so the prefilled text does not update the counter;
		// it stays unset until the first edit.
		mSharEditText.addTextChangedListener(watcher);

		mBottonRelativeLayout = (RelativeLayout) findViewById(R.id.chewuyou_botton_share_text);
		mBottonTextView = (TextView) mBottonRelativeLayout.findViewById(R.id.share_word_counter);
	}

	/**
	 * Both title bar buttons route here through setOnClickListener(this); any other id is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			getShareBtnListener();
			break;
		default:
			break;
		}
	}

	/**
	 * 点击发送后做判断字数，并进行发送处理
	 */
	private void getShareBtnListener() {
		// 如果大于140字提示并不发送
		if (mSharEditText.getText().toString().length() > 140) {
			// Example: 150 characters gives the toast "已超出10字", and nothing is sent.
			int currentLength = mSharEditText.getText().toString().length();
			Toast.makeText(WeiBoShareActivity.this, "已超出" + (currentLength - 140) + "字", Toast.LENGTH_SHORT).show();
		} else {
			try {
				// 判断token是否存在并且不为空（每次发送时读取，授权后回到本界面即可发送）
				token = preferences.getString("token", "");
				// The default "" makes a missing key and a stored empty value both take the
				// authorization branch.
				if (token != null && !token.equals("")) {

					// The OAuth2 header is installed before the token is set, so the request in
					// update is signed with it.
					Utility.setAuthorization(new Oauth2AccessTokenHeader());
					AccessToken accessToken = new AccessToken(token,
							getString(R.string.daijia_weibo_consumer_secret));

					Weibo.getInstance().setAccessToken(accessToken);

					// 发送微薄处理
					update(Weibo.getInstance(), Weibo.getAppKey(), mSharEditText.getText().toString(), "", "");

				} else {
					// OAuth2.0验证
					weibo = Weibo.getInstance();
					// Consumer key, secret and redirect URL come from string resources and are set
					// on the shared Weibo instance before WebViewActivity starts.
					weibo.setupConsumerConfig(getString(R.string.daijia_weibo_consumer_key), getString(R.string.daijia_weibo_consumer_secret));
					weibo.setRedirectUrl(getString(R.string.daijia_weibo_redirectUrl));

					Utility.setAuthorization(new Oauth2AccessTokenHeader());
					//调用授权接口
					Intent intent = new Intent(this, WebViewActivity.class);
					startActivity(intent);
					Toast.makeText(this, "请先Oauth认证", Toast.LENGTH_SHORT).show();
				}
			} catch (WeiboException e) {
				// Failed setup ends here, failed posting in update(); the activity stays open so the
				// text is kept.
				e.printStackTrace();
				Toast.makeText(WeiBoShareActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * 检测输入文字字数 如果大于140字提示用户
	 */
	private void textCountSet() {
		String textContent = mSharEditText.getText().toString();
		int currentLength = textContent.length();
		// Example: 120 characters shows "120" in black; 145 shows "-5" in red.
		if (currentLength <= 140) {
			mBottonTextView.setTextColor(Color.BLACK);
			mBottonTextView.setText(String.valueOf(textContent.length()));
		} else {
			mBottonTextView.setTextColor(Color.RED);
			mBottonTextView.setText(String.valueOf(140 - currentLength));
		}
	}

	/**
	 * All three callbacks recount. beforeTextChanged sees the old text, and the later two correct
	 * it to the new length.
	 */
	TextWatcher watcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			textCountSet();
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			textCountSet();
		}

		public void afterTextChanged(Editable s) {
			textCountSet();
		}

	};

	/**
	 * 发送微薄
	 * 
	 * @param weibo
	 * @param source
	 *            Weibo类设置的key == Weibo.getAppKey()
	 * @param statuses
	 *            微薄内容
	 * @param lon
	 *            经度
	 * @param lat
	 *            纬度
	 * @return
	 * @throws WeiboException
	 */
	private String update(Weibo weibo, String source, String statuses, String lon, String lat) throws WeiboException {
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", source);
		bundle.add("status", statuses);
		// Empty or null coordinates are left out of the request entirely; the send button always
		// passes "".
		if (!TextUtils.isEmpty(lon)) {
			bundle.add("lon", lon);
		}
		if (!TextUtils.isEmpty(lat)) {
			bundle.add("lat", lat);
		}
		// rlt is not assigned again, so update returns "" and the server reply is not kept.
		String rlt = "";
		String url = Weibo.SERVER + "statuses/update.json";
		// 在工作线程发送，结果回到界面线程
		// This call blocks on the network until the server answers; an error throws WeiboException
		// and shows "发送失败" in place of the toast and finish below.
		new Thread(new Runnable() {
			public void run() {
				try {
					// This weibo is the method parameter, which shadows the field, and it uses the
					// access token set just before update was called.
					weibo.request(WeiBoShareActivity.this, url, bundle, "POST", weibo.getAccessToken());
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(WeiBoShareActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
							// finish runs only after a successful request; on failure the screen
							// stays open with the text intact.
							finish();
						}
					});
				} catch (WeiboException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(WeiBoShareActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
		return rlt;
	}
}
