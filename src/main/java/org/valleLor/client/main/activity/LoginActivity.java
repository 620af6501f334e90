/*
 * Signs a user in from an account and password form, keeping "remember password" and "auto login"
 * choices in the private "customer_data" preferences. onCreate loads the layout, then initDatas
 * fills the fields from saved values and starts a login at once when auto login was saved. The
 * login button goes through getLoginBtnListener, which rewrites the saved choices before calling
 * initLogin. initLogin runs login on a new thread and posts the reply back to the UI thread, which
 * shows a toast or opens MainActivity. On success, login also rewrites the local customer_info
 * table so that it holds only the signed-in user's row.
 */
package org.valleLor.client.main.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.valleLor.client.common.BridgeException;
import org.valleLor.client.main.MainActivity;
import org.valleLor.client.main.R;
import org.valleLor.client.main.datas.BaseActivity;
import org.valleLor.client.main.model.BridgeClient;
import org.valleLor.client.main.sql.Dao;
import org.valleLor.client.main.utils.AppUtils;
import org.valleLor.client.main.utils.SettingToast;
import org.valleLor.server.common.User;
import org.valleLor.server.common.YQMessage;

/**
 * Android lint flags an anonymous inner Handler such as mHandler as a possible leak; this
 * suppresses that warning.
 */
@SuppressLint({ "HandlerLeak" })
public class LoginActivity extends BaseActivity {

	private EditText mUserName;
	private EditText mUserPwd;
	private Button mLoginBtn;
	private Button huiyuanlogin_btn_back;
	private CheckBox isRemenber;
	private CheckBox isLoginSelf;
	public static String mUserInfo = "";
	private SharedPreferences spPreferences;
	// Sent as the User type in every login request; nothing here changes it.
	private String loginType = "1";
	private TextView registerTextView;

	/*
	 * 首次进入系统
	 */
	@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi", "NewApi",
			"NewApi", "NewApi", "NewApi", "NewApi", "NewApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// mActivity is assigned before super.onCreate, so it already refers to this activity while
		// the base onCreate runs.
		mActivity = this;
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vallelor_login);
		mContext = this;
		// Must be opened before initDatas, which reads the saved flags and credentials from it.
		spPreferences = getSharedPreferences("customer_data", MODE_PRIVATE);
		initDatas();
		// Listeners are attached only after initDatas, so its setChecked calls fire no listener;
		// that is why initDatas sets the drawables itself.
		getCheckBoxListener();

	}

	private void initDatas() {
		mUserName = (EditText) findViewById(R.id.accounts);
		mUserPwd = (EditText) findViewById(R.id.password);
		mLoginBtn = (Button) findViewById(R.id.login);
		mLoginBtn.setOnClickListener(this);

		huiyuanlogin_btn_back = (Button) findViewById(R.id.huiyuanlogin_btn_back);
		huiyuanlogin_btn_back.setOnClickListener(this);

		isRemenber = (CheckBox) findViewById(R.id.vallelor_savepwd);
		isLoginSelf = (CheckBox) findViewById(R.id.vallelor_autologin);

		/* 判断帐号密码框是否自动填充 */
		if (spPreferences.getBoolean("reme_pass", false)) {
			isRemenber.setChecked(true);
			mUserName.setText(spPreferences.getString("username", ""));
			mUserPwd.setText(spPreferences.getString("password", ""));
			// The "unfource" drawable marks the checked state, as in getCheckBoxListener.
			isRemenber.setButtonDrawable(R.drawable.ic_vallelor_choose_unfource);
		}

		/* 自动登陆系统 */
		if (spPreferences.getBoolean("auto_login", false)) {
			isLoginSelf.setChecked(true);
			isRemenber.setButtonDrawable(R.drawable.ic_vallelor_choose_unfource);
			isLoginSelf.setButtonDrawable(R.drawable.ic_vallelor_choose_unfource);
			// The login uses the text just restored above, which is present whenever auto_login
			// was saved, because getLoginBtnListener always saves reme_pass as true together with
			// auto_login.
			initLogin();
		}

		registerTextView = (TextView) findViewById(R.id.registerText);
		registerTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the register screen by class name string through a ComponentName.
				ComponentName componentname = new ComponentName(LoginActivity.this, "org.valleLor.client.main.activity.RegisterActivity");
				Intent intent = new Intent();
				intent.setComponent(componentname);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Handles the back and login buttons, which both register this activity as their listener
		// in initDatas.
		switch (v.getId()) {
		case R.id.huiyuanlogin_btn_back:
			finish();
			break;
		case R.id.login:
			getLoginBtnListener();
			break;
		}
	}

	// Both fields must be non-empty. With auto login checked, the credentials are stored and both
	// flags are set true. With only remember checked, the credentials are stored, reme_pass is
	// true and auto_login is false. With neither checked, the credentials are removed and both
	// flags are false.
	private void getLoginBtnListener() {
		if (!TextUtils.isEmpty(mUserName.getText())
				&& !TextUtils.isEmpty(mUserPwd.getText())) {
			SharedPreferences.Editor ed = spPreferences.edit();
			if (isLoginSelf.isChecked()) {
				String username = mUserName.getText().toString();
				String password = mUserPwd.getText().toString();
				ed.putString("username", username).commit();
				ed.putString("password", password).commit();
				ed.putBoolean("auto_login", true).commit();
				ed.putBoolean("reme_pass", true).commit();

			} else if (isRemenber.isChecked()) {
				String username = mUserName.getText().toString();
				String password = mUserPwd.getText().toString();
				ed.putString("username", username).commit();
				ed.putString("password", password).commit();
				ed.putBoolean("auto_login", false).commit();
				ed.putBoolean("reme_pass", true).commit();
			} else {
				ed.remove("username").commit();
				ed.remove("password").commit();
				ed.putBoolean("auto_login", false).commit();
				ed.putBoolean("reme_pass", false).commit();
			}
			initLogin();
		} else {
			Toast.makeText(getApplicationContext(), "密码或账号不能为空！",
					Toast.LENGTH_LONG).show();
		}
	}

	private void initLogin() {
		// With no network, a settings dialog is shown and no login is attempted.
		if (!AppUtils.checkNet(LoginActivity.this)) {
			AppUtils.netSettingDialog(this);
		} else {
			setDlgMsg("正在登录中,请稍候...");
			startProgressDialog();

			// The network call runs off the UI thread; UI results come back through mHandler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					YQMessage ms = null;
					try {
						ms = login(mUserName.getText().toString().trim(),
								mUserPwd.getText().toString().trim());
					} catch (BridgeException e1) {
						Message m = new Message();
						m.what = 2;
						mHandler.sendMessage(m);
						stopProgressDialog();
					}
					// Copied into a final local so that the anonymous Runnable can capture it.
					final YQMessage answer = ms;
					// 登录结果回到界面线程处理
					mHandler.post(new Runnable() {
				@Override
				public void run() {
					YQMessage ms = answer;

					if (ms != null) {
						// Type "1" means success: message 1 closes the dialog and MainActivity
						// opens. Type "16" means the account is signed in elsewhere. Any other
						// type is reported as a wrong name or password, and a null reply as a
						// network problem.
						if (ms.getType().equals("1")) {
							Message m = new Message();
							m.what = 1;
							mHandler.sendMessage(m);
							startActivity(new Intent(LoginActivity.this,MainActivity.class));
						} else if (ms.getType().equals("16")) {
							SettingToast.setToastStr(mContext, "登陆失败！用户名已经在其他地方登陆");
							stopProgressDialog();
						} else {
							SettingToast.setToastStr(mContext, "登陆失败！用户名或者密码错误");
							stopProgressDialog();
						}
					} else {
						SettingToast.setToastStr(mContext, "您的网络不稳定，请稍后重试!");
						stopProgressDialog();
					}
				}
			});
				}
			}).start();

		}
	}

	// Keeps each box's drawable in step with its checked state; checking auto login also checks
	// remember.
	private void getCheckBoxListener() {
		isRemenber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					isRemenber
							.setButtonDrawable(R.drawable.ic_vallelor_choose_unfource);
				} else {
					isRemenber
							.setButtonDrawable(R.drawable.ic_vallelor_choose_fource);
				}
			}
		});
		isLoginSelf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					isRemenber.setChecked(true);
					isLoginSelf
							.setButtonDrawable(R.drawable.ic_vallelor_choose_unfource);
					isRemenber
							.setButtonDrawable(R.drawable.ic_vallelor_choose_unfource);
				} else {
					isLoginSelf
							.setButtonDrawable(R.drawable.ic_vallelor_choose_fource);
					isRemenber
							.setButtonDrawable(R.drawable.ic_vallelor_choose_fource);
				}

			}
		});
	}

	// Built during construction on the UI thread, so handleMessage runs there. Message 1 closes
	// the progress dialog after a successful login; message 2 shows the network toast.
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				stopProgressDialog();
				break;

			case 2:
				SettingToast.setToastStr(mContext, "您的网络不稳定，请稍后重试!");
				break;
			}
		}
	};

	public void onSubmit(View view) {
		finish();
	}

	@SuppressLint("SimpleDateFormat")
	private YQMessage login(String account, String password)
			throws BridgeException {
		User user = new User();
		user.setAccount(account);
		user.setPassword(password);
		user.setOperation("login");
		user.setType(loginType);
		BridgeClient bc1 = new BridgeClient(this);
		YQMessage ms = bc1.sendLoginInfo(user);
		if (ms != null) {
			if (ms.getType().equals("1")) {
				Dao dao = new Dao(this);
				dao.delete("customer_info", "_id <>?",
						new String[] { "" + ms.getSenderId() });
				dao.cleanup();

				ContentValues values_1 = new ContentValues();
				values_1.put("_id", ms.getSenderId());
				values_1.put("customer_name", ms.getSender());
				values_1.put("customer_Type", "2");
				Date currentTime = new Date();
				// Uses the default time zone; the same string fills both create_time and
				// update_time.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String dateString = formatter.format(currentTime);
				values_1.put("create_time", dateString);
				values_1.put("update_time", dateString);
				dao.insert("customer_info", values_1);
				dao.cleanup();

			}
		}
		return ms;
	}

}
