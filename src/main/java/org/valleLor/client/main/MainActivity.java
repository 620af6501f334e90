/*
 * Runs the customer home screen. It wires eleven image buttons to other screens, and sends some of
 * them to LoginActivity unless the stored customer type is "2". Server work runs on worker
 * threads: pending notices, new system messages (saved to the local "system_message" table through
 * Dao) and the version check. Every result comes back to mHandler as an integer code. The handler
 * turns each code into a dialog, a toast, a status-bar notification, the download service or app
 * exit. The back key counts presses, logs out on the second and then sends the user to the home
 * screen.
 */
package org.valleLor.client.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.List;

import org.valleLor.client.common.BridgeException;
import org.valleLor.client.common.ThreadHelper;
import org.valleLor.client.main.activity.BespeakListActivity;
import org.valleLor.client.main.activity.DriverOrderActivity;
import org.valleLor.client.main.activity.LeaseListActivity;
import org.valleLor.client.main.activity.LoginActivity;
import org.valleLor.client.main.activity.LookDriverActivity;
import org.valleLor.client.main.activity.MembersAreaActivity;
import org.valleLor.client.main.activity.MoreActivity;
import org.valleLor.client.main.activity.MyNewsActivity;
import org.valleLor.client.main.activity.QueryPriceActivity;
import org.valleLor.client.main.activity.ShareFriendsActivity;
import org.valleLor.client.main.app.ValleLorApp;
import org.valleLor.client.main.datas.BaseActivity;
import org.valleLor.client.main.datas.ExitClass;
import org.valleLor.client.main.datas.ShActivityManager;
import org.valleLor.client.main.model.BridgeClient;
import org.valleLor.client.main.service.BridgeClientDownloadService;
import org.valleLor.client.main.sql.Dao;
import org.valleLor.client.main.utils.AppUtils;
import org.valleLor.client.main.utils.Constants;
import org.valleLor.client.main.utils.DialogUtils;
import org.valleLor.client.main.utils.SettingToast;
import org.valleLor.client.main.utils.UserControl;
import org.valleLor.server.common.BespeakBean;
import org.valleLor.server.common.SystemMessage;
import org.valleLor.server.common.User;
import org.valleLor.server.common.VersionBean;
import org.valleLor.server.common.YQMessage;

/**
 * The mainActivity of user
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends BaseActivity {
	/**
	 * Time in milliseconds of the previous back press. It starts at 0, so the first press never
	 * counts as "within 2000 ms".
	 */
	private long mFirstTime = 0;

	public static String myInfoId;
	public static String myInfoType;
	/**
	 * Used as the customer name in the offline-message request and as the receiver in the
	 * system-message request.
	 */
	public static String myInfo;
	/**
	 * Counts back presses up to 2; the second press triggers logout and the exit code 110.
	 */
	private int mSecondary = 0;

	/**
	 * Request client
	 */
	private BridgeClient client;
	private Dao mDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered with ExitClass so that its exit(), run for handler code 110, includes this
		// activity.
		ExitClass.getInstance().addActivity(this);

		ThreadHelper t = new ThreadHelper(this);
		t.startDriverInfo();

		mActivity = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vallelor_main);
		mContext = this;
		client = new BridgeClient();
		mContext = this;
		// Publishes this activity's handler and instance through ValleLorApp, so code outside this
		// class can post message codes that this handler shows as dialogs.
		ValleLorApp.mainNewHandler = mHandler;
		ValleLorApp.mainnewActivit = this;
		mDao = new Dao(mContext);

		// Must run after mDao is created, because initDatas reads the customer_info table through
		// it.
		initDatas();
		// A non-empty "type" extra is read as a message code and handled at once, a lease cancel as
		// 57 as in the handler's case NOTCE_MSG_BROADCAST. Without it, the pending code is fetched
		// from the server.
		String type = getIntent().getStringExtra("type");
		if (type == null || "".equals(type)) {

			// Request type "38" with user type "1" fetches one pending notice code. That code must
			// be numeric, since it goes through Integer.parseInt before being posted to the
			// handler.
			final BespeakBean bean = new BespeakBean();
			bean.setCustomerName(myInfo);
			bean.setType("38");
			bean.setUserType("1");
			new Thread(new Runnable() {
				@Override
				public void run() {
					String offLine = null;
					try {
						offLine = client.checkOffLineMes(bean);
					} catch (BridgeException e) {

						// On a request failure the thread returns early, so neither the
						// system-message check nor the version check (code 8) runs on this path.
						return;
					}
					if (offLine != null && !"".equals(offLine)) {
						mHandler.sendEmptyMessage(Integer.parseInt(offLine));
					}
					checkSystemMessage();
					mHandler.sendEmptyMessage(8);
				}
			}).start();
		} else {
			// In this branch checkSystemMessage runs synchronously on the thread that runs
			// onCreate, not on a worker thread.
			checkSystemMessage();
			mHandler.sendEmptyMessage(8);
			// Code 8 is queued before the notice code, so the version check thread starts before
			// the notice dialog is shown.
			mHandler.sendEmptyMessage(Constants.driver_lease_cancel.equals(type) ? 57 : Integer.parseInt(type));
		}
	}

	private ImageButton lookdriverBtn;
	private ImageButton appointmentserviceBtn;
	private ImageButton rentaldriverBtn;
	private ImageButton myorderBtn;
	private ImageButton querypriceBtn;
	private ImageButton sharefriendsBtn;
	private ImageButton mynewsBtn;
	private ImageButton membersareaBtn;// 会员专区
	private ImageButton download_btn;// 版本检查
	private ImageButton set_btn;
	private ImageButton add_btn;

	private void initDatas() {
		lookdriverBtn = (ImageButton) findViewById(R.id.lookdriverBtn);
		lookdriverBtn.setOnClickListener(this);

		appointmentserviceBtn = (ImageButton) findViewById(R.id.appointmentserviceBtn);
		appointmentserviceBtn.setOnClickListener(this);

		rentaldriverBtn = (ImageButton) findViewById(R.id.rentaldriverBtn);
		rentaldriverBtn.setOnClickListener(this);

		myorderBtn = (ImageButton) findViewById(R.id.myorderBtn);
		myorderBtn.setOnClickListener(this);

		querypriceBtn = (ImageButton) findViewById(R.id.querypriceBtn);
		querypriceBtn.setOnClickListener(this);

		mynewsBtn = (ImageButton) findViewById(R.id.mynewsBtn);
		mynewsBtn.setOnClickListener(this);

		sharefriendsBtn = (ImageButton) findViewById(R.id.sharefriendsBtn);
		sharefriendsBtn.setOnClickListener(this);

		membersareaBtn = (ImageButton) findViewById(R.id.membersareaBtn);
		membersareaBtn.setOnClickListener(this);

		download_btn = (ImageButton) findViewById(R.id.download_btn);
		download_btn.setOnClickListener(this);

		set_btn = (ImageButton) findViewById(R.id.set_btn);
		set_btn.setOnClickListener(this);

		add_btn = (ImageButton) findViewById(R.id.add_btn);
		add_btn.setOnClickListener(this);

		// Only the first row of customer_info is read. Its customer_Type decides strflag, which
		// stays false when the table is empty.
		Cursor c = mDao.query("customer_info", null, null, null, null);
		if(c.getCount() != 0) {
			if(c.moveToFirst()) {
				String customerType = c.getString(c.getColumnIndex("customer_Type"));
				if("2".equals(customerType)) {
					strflag = true;
				}
			}
		}
		if(c != null) {
			c.close();
		}
	}

	/**
	 * True when the stored customer type is "2". It is set only in initDatas, which runs from
	 * onCreate, and it picks between the member screens and LoginActivity.
	 */
	boolean strflag =false;
	@Override
	public void onClick(View v) {
		// This intent is used only by the rental case; the other cases build their own intents in
		// helper methods.
		Intent it = new Intent();
		switch(v.getId()) {
			case R.id.lookdriverBtn:
				if(!AppUtils.checkNet(this)) {
					AppUtils.netSettingDialog(this);
				} else {
					getLookDriverBtnListener();
				}
				break;
			case R.id.appointmentserviceBtn:
				if(!AppUtils.checkNet(this)) {
					AppUtils.netSettingDialog(this);
				} else {
					appointmentservice();
				}
				break;

			case R.id.rentaldriverBtn:
				// The target is chosen before the network check, but the activity starts only when
				// the network is up.
				if(strflag) {
					it.setClass(MainActivity.this, LeaseListActivity.class);
				} else {
					it.setClass(MainActivity.this, LoginActivity.class);
				}
				if(!AppUtils.checkNet(this)) {
					AppUtils.netSettingDialog(this);
				} else {
					startActivity(it);
				}
				break;

			case R.id.myorderBtn:
				if(!AppUtils.checkNet(this)) {
					AppUtils.netSettingDialog(this);
				} else {
					getMyOrderBtnListener();
				}
				break;
			// The price, share, news, settings and "add" buttons open their screens without a
			// network check.
			case R.id.querypriceBtn:
				getQueryPriceBtnListener();
				break;
			case R.id.membersareaBtn:
				if(!AppUtils.checkNet(this)) {
					AppUtils.netSettingDialog(this);
				} else {
					getIntegralQueryBtnListener();
				}
				break;
			case R.id.sharefriendsBtn:
				getShareFriendsBtnListener();
				break;
			case R.id.mynewsBtn:
				getCustomerNewsBtnListener();
				break;
			case R.id.download_btn:
				if(!AppUtils.checkNet(this)) {
					AppUtils.netSettingDialog(this);
				} else {
					// A manual check turns isAutoCheck off, so code 9 now closes the progress
					// dialog and shows the "already latest" toast. The progress dialog shown here
					// is closed by handler codes 48, 9 or 10.
					isAutoCheck = false;
					DialogUtils.showProgressDialog(MainActivity.this, "检测版本中...");
					mHandler.sendEmptyMessage(8);
				}
				break;

			case R.id.set_btn:
				CommonPart();
				break;

			case R.id.add_btn:
				getAddBtnListener();
				break;
		}
	}

	private void getShareFriendsBtnListener() {
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, ShareFriendsActivity.class);
		startActivity(intent);
	}

	private void getIntegralQueryBtnListener() {
		Intent intent = new Intent();
		if(strflag) {
			intent.setClass(MainActivity.this, MembersAreaActivity.class);
		} else {
			intent.setClass(MainActivity.this, LoginActivity.class);
		}
		startActivity(intent);
	}

	private void getLookDriverBtnListener() {
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, LookDriverActivity.class);
		startActivity(intent);
	}

	private void getMyOrderBtnListener() {
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, DriverOrderActivity.class);
		startActivity(intent);
	}

	private void getAddBtnListener() {
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, MoreActivity.class);
		startActivity(intent);
	}

	private void getQueryPriceBtnListener() {
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, QueryPriceActivity.class);
		startActivity(intent);
	}

	private void getCustomerNewsBtnListener() {
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, MyNewsActivity.class);
		startActivity(intent);
	}


	private void CommonPart() {
		// The settings button only shows a "coming soon" toast; the 0 is the short toast duration.
		Toast.makeText(MainActivity.this, "此模块稍后开通，敬请关注！!", 0).show();
	}

	private void appointmentservice() {
		Intent intent = new Intent();
		if(strflag) {
			intent.setClass(MainActivity.this, BespeakListActivity.class);
		} else {
			intent.setClass(MainActivity.this, LoginActivity.class);
		}
		startActivity(intent);
	}
	/**
	 * True for the startup check, which keeps code 9 silent; set to false by the download button.
	 */
	private boolean isAutoCheck = true;

	/**
	 * Asks the server for the newest APK (request type 48, apk type "1") and reports back to the
	 * handler. Code 48 carries the newer VersionBean, 9 means no update or no version known,
	 * and 10 means the request or the local parse failed.
	 */
	private class CheckVersionThread extends Thread {
		@Override
		public void run() {
			VersionBean ymes = new VersionBean();
			ymes.setType(String.valueOf(48));
			ymes.setApkType("1");// 1 表带客户端

			VersionBean newVersion = null;
			try {
				newVersion = client.checkUpdateAPK(ymes);

			} catch (BridgeException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(10);
				return;
			}
			// Any non-null result passes this test, because a VersionBean never equals a String.
			if(newVersion != null && !"".equals(newVersion)) {
				PackageManager packageManager = MainActivity.this.getPackageManager();
				PackageInfo packInfo;
				try {
					packInfo = packageManager.getPackageInfo(MainActivity.this.getPackageName(), 0);
					if(packInfo != null) {
						String version = packInfo.versionName;
						// Versions are compared as doubles, so a versionName like "1.2.3" fails to
						// parse and is reported as code 10. It also means "1.10" counts as lower
						// than "1.9".
						Double doubleVersion = Double.parseDouble(version);
						String newSVersion = newVersion.getVersion();
						Double doublenewVersion = Double.parseDouble(newSVersion);

						// For example, installed "1.2" and server "1.3" give 1.2 < 1.3 and post
						// code 48. Equal versions, or a higher installed version, post code 9.
						if(doubleVersion < doublenewVersion) {
							Message m = new Message();
							m.what = 48;
							m.obj = newVersion;
							MainActivity.this.mHandler.sendMessage(m);
						} else {
							mHandler.sendEmptyMessage(9);
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
					mHandler.sendEmptyMessage(9);
				} catch (Exception e) {
					mHandler.sendEmptyMessage(10);
				}
			} else {
				mHandler.sendEmptyMessage(9);
			}
			// This thread was built with no Runnable, so Thread.run here does nothing.
			super.run();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays true for the back and home keys, so those events are consumed and never reach the
		// default handling that would finish the activity.
		boolean flag = true;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			long secondTime = System.currentTimeMillis();
			long lastTime = System.currentTimeMillis() - mFirstTime;
			if(mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			// A press within 2000 ms of the previous one pops every activity held by
			// ShActivityManager.
			if(lastTime < 2000) {
				ShActivityManager.getScreenManager().popAllActivity();
			}
			// For example, first press: toast, count 1. Second press: toast, count 2, the logout
			// thread starts and the home screen opens. After that the count stays at 2, so only
			// the 2000 ms rule applies.
			if(mSecondary < 2) {
				SettingToast.setToastStr(mContext, "再按一次退出系统");
				mSecondary++;
				if(mSecondary == 2) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								User user = new User();
								String userId = UserControl.getUser("1");
								user.setDriverId(userId);
								user.setOperation("loginOut");
								user.setType("1");
								client.loginOut(user);
								// Code 110 is posted whether or not logout succeeds, so the app
								// exits in both cases.
								mHandler.sendEmptyMessage(110);
							} catch (BridgeException e) {
								mHandler.sendEmptyMessage(110);
							}

						}
					}).start();

					// Opens the launcher in a new task instead of finishing this activity.
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.addCategory(Intent.CATEGORY_HOME);
					startActivity(i);
				}
			}
			mFirstTime = secondTime;
		} else if(keyCode == KeyEvent.KEYCODE_HOME) {} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}


	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case Constants.NOTCE_MSG_BROADCAST:// 司机推送的预约、租赁通知，按其类型显示
					String noticeType = ((YQMessage) msg.obj).getType();
					// Reposts the notice as its own code: a lease cancel becomes 57, and any other
					// type must parse as an integer.
					sendEmptyMessage(Constants.driver_lease_cancel.equals(noticeType) ? 57 : Integer.parseInt(noticeType));
					break;
				case 110://退出系统

					ExitClass.getInstance().exit();

					break;
				// Codes 1 and 40 show the same cancelled-appointment notice, and codes 2 and 35
				// show the same accepted notice.
				case 1:
					new AlertDialog.Builder(MainActivity.this).setTitle("通知")
							.setMessage("代驾员取消了您发布的预约请求！").setPositiveButton("确定", null).show();
					break;
				case 2:
					new AlertDialog.Builder(MainActivity.this).setTitle("通知")
							.setMessage("您发布的预约请求已经被接受！").setPositiveButton("确定", null).show();
					break;
				case 35:
					new AlertDialog.Builder(MainActivity.this).setTitle("通知")
							.setMessage("您发布的预约请求已经被接受！").setPositiveButton("确定", null).show();
					break;
				case 40:
					new AlertDialog.Builder(MainActivity.this).setTitle("通知")
							.setMessage("代驾员取消了您发布的预约请求！").setPositiveButton("确定", null).show();
					break;
				case 43:
					new AlertDialog.Builder(MainActivity.this).setTitle("通知")
							.setMessage("代驾员对您的预约服务器进行了二次确认！").setPositiveButton("确定", null).show();

					break;
				case 48:// 查看是否有新版本
					DialogUtils.closeProgressDialog();

					// The bean built by CheckVersionThread is handed to
					// BridgeClientDownloadService as the "newVersion" extra only if the user taps
					// update.
					final VersionBean newVersion = (VersionBean) msg.obj;

					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setTitle("提示");
					builder.setMessage("有新版本，是否更新？");
					builder.setNegativeButton("取消", null);
					builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent it = new Intent(MainActivity.this,
									BridgeClientDownloadService.class);
							it.putExtra("newVersion", newVersion);
							startService(it);
							dialog.dismiss();
						}
					});
					builder.show();

					break;
				case 4444:
					SettingToast.setToastStr(mContext, "您的网络不稳定，请稍后重试!");
					break;
				case 60:
					//租赁申请被接受
					new AlertDialog.Builder(MainActivity.this).setTitle("通知")
							.setMessage("您的租赁请求已经被接受！").setPositiveButton("确定", null).show();
					break;
				// Code 9 is silent on the startup check and only ends the manual check started
				// from download_btn.
				case 9:
					if(!isAutoCheck) {
						DialogUtils.closeProgressDialog();
						Toast.makeText(MainActivity.this, "版本已是最新", 0).show();
					}
					break;
				case 10:
					DialogUtils.closeProgressDialog();
					Toast.makeText(MainActivity.this, "检测版本出错", 0).show();
					break;
				// Every version check, at startup or from the button, goes through this code so
				// the network call runs on its own thread.
				case 8:
					new CheckVersionThread().start();
					break;
				case 57:
					//租赁申请被取消
					new AlertDialog.Builder(MainActivity.this).setTitle("通知")
							.setMessage("您的租赁请求已经被取消！").setPositiveButton("确定", null).show();
					break;
				case 59:
					//租赁申请被确认
					new AlertDialog.Builder(MainActivity.this).setTitle("通知")
							.setMessage("您的租赁请求已经被确认！").setPositiveButton("确定", null).show();
					break;
				case 11:
					NotificationManager manager;
					Notification myNotify;
					//创建一个NotificationManager的引用
					manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					// Fixed id 18 means a new system-message notification replaces the previous
					// one instead of stacking. The one-shot PendingIntent opens MyNewsActivity.
					myNotify = new Notification();
					myNotify.icon = R.drawable.bridge_client_logo;
					myNotify.defaults = Notification.DEFAULT_SOUND;
					myNotify.flags = Notification.FLAG_AUTO_CANCEL;

					Intent it = new Intent(MainActivity.this, MyNewsActivity.class);
					PendingIntent pending = PendingIntent.getActivity(mContext, 0, it,
							PendingIntent.FLAG_ONE_SHOT);

					myNotify.setLatestEventInfo(mContext, "提醒", "您有系统消息", pending);
					//最后一个参数是通知ID，不同的通知应该不同，否则相同通知会被覆盖，如果只有一种通知的时候可选用

					manager.notify(18, myNotify);
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// The Dao is cleaned up on every stop, while a background checkSystemMessage from onCreate
		// may still be using it.
		super.onStop();
		if(mDao != null) {
			mDao.cleanup();
		}
	}

	private void checkSystemMessage() {
		// The highest stored msg_id is sent as the request id, so the request carries the newest
		// message this device already holds.
		long msg_id = mDao.queryMaxID("system_message", "msg_id");
		SystemMessage msg = new SystemMessage();
		msg.setType("63");
		msg.setSend_target(1);
		msg.setId(msg_id);
		msg.setReceiver(MainActivity.myInfo);

		List<SystemMessage> list = null;
		try {
			list = client.checkSystemMessage(msg);
			if(list != null && list.size() != 0) {
				for(SystemMessage sys_msg : list) {
					ContentValues values = new ContentValues();
					values.put("msg_id", sys_msg.getId());
					values.put("msg_type", sys_msg.getMes_type());
					values.put("msg_title", sys_msg.getMes_title());
					values.put("msg_content", sys_msg.getMes_content());
					// Dates are stored as millisecond strings, and each row starts with flag 0. A
					// null date on any message throws and stops the loop.
					values.put("valid_start", sys_msg.getValid_start().getTime() + "");
					values.put("valid_end", sys_msg.getValid_end().getTime() + "");
					values.put("create_time", sys_msg.getCreate_time().getTime() + "");
					values.put("update_time", sys_msg.getUpdate_time().getTime() + "");
					values.put("flag", 0);
					mDao.insert("system_message", values);
				}
				// One notification is posted per batch, however many messages arrived; an empty or
				// null list posts none.
				mHandler.sendEmptyMessage(11);
			}
		} catch (BridgeException e) {
			e.printStackTrace();
		}

	}
}
