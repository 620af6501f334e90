/*
 * Shows one driver's profile and runs a request-a-driver flow on top of it. Confirming the send
 * dialog disables the send button, posts a numbered message to ChildThread's looper, and starts a
 * thread that sends a type "25" message. ChildThread waits 30 s and posts what=3 back to mHandler
 * unless a newer request number or isDestroy cancels it. Replies arrive in mHandler as what=111111
 * YQMessage objects and are dispatched by type string: "22" opens CustomDialogActivity, whose
 * result sends a "28" order, "21" stores the order, and "29" marks it finished. The static
 * backflag blocks the back key while a request or order is active.
 */
package org.valleLor.client.main.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.valleLor.client.common.AsyncImageLoader;
import org.valleLor.client.common.AudioRecordManager;
import org.valleLor.client.main.MainActivity;
import org.valleLor.client.main.R;
import org.valleLor.client.main.app.ValleLorApp;
import org.valleLor.client.main.datas.BaseActivity;
import org.valleLor.client.main.dialog.CustomDialogActivity;
import org.valleLor.client.main.model.SendMessage;
import org.valleLor.client.main.sql.Dao;
import org.valleLor.client.main.utils.Constants;
import org.valleLor.client.main.utils.DialogUtils;
import org.valleLor.client.main.utils.GeoUtils;
import org.valleLor.client.main.utils.HubObject;
import org.valleLor.client.main.utils.SettingToast;
import org.valleLor.client.main.utils.SystemTime;
import org.valleLor.server.common.AppraisalBean;
import org.valleLor.server.common.DriverBean;
import org.valleLor.server.common.YQMessage;

/**
 * 此页面为代驾信息页面 提供呼叫代驾功能
 */
@SuppressLint("HandlerLeak")
public class DriverDetails extends BaseActivity {
	/**
	 * Static, so it is shared by every instance; false while a request or order is in progress,
	 * and the three key methods below then consume the back key; cancel, rejection, offline, busy
	 * and completion set it back to true.
	 */
	public static boolean backflag = true;
	private DriverBean mDriverBean;
	private TextView realnameView;
	private TextView qrcodeView;
	private TextView ageView;
	private ImageView driverImageView;
	private AsyncImageLoader asyncImageLoader;
	private Dao mDao;
	/** 发送请求代驾按钮 */
	public static Button mSendRequestBtn;
	/** 呼叫代驾按钮 */
	public Button mCallDriverBtn;
	/** 挂断请求代驾按钮 */
	public Button mHangupRequestBtn;
	/**
	 * Created on ChildThread's own looper, so it stays null until that thread has run; the send
	 * path checks for null and onDestroy quits its looper.
	 */
	private Handler mChildHandler;
	public static final int ALERT_DLG_PROGRESS = 2;
	public AlertDialog.Builder mDlerDialog;
	private Button confirmsweepBtn;
	List<AppraisalBean> content = null;
	private TextView mClientPositationTv;
	private TextView mDriverPositationTv;
	private TextView mApartMeterTv;
	private TextView mRompt_informationTv;
	/**
	 * Set true once a "22" or "23" reply arrives; while true, the 30 s timeout (what=3) neither
	 * shows the busy dialog nor re-enables the send button.
	 */
	public boolean flag = false;

	/**
	 * 起始位置
	 */
	private String mStartPositationStr;
	/**
	 * 目的位置
	 */
	private String mEndPositationStr;
	/**
	 * 电话
	 */
	private String mPhoneNum;
	private String driver_phone;
	private String qrcode;
	private String realname;
	private String carNum;// 车牌号
	private String cusName;// 客户姓名
	/**
	 * Loop condition of the thread in startThread2; set true just before starting it and cleared
	 * after its single send.
	 */
	private boolean sendTag;
	/**
	 * Read by ChildThread and by the startThread2 thread; set by onDestroy, checkAns and the busy
	 * dialog so that pending timeouts and the "25" send are dropped.
	 */
	private boolean isDestroy = false;
	/**
	 * Set when a "21" reply arrives; after that the hangup button only shows a toast instead of
	 * offering to cancel.
	 */
	private boolean mHangupRequestflag = false;
	/** 当前请求的编号，挂断后旧请求的超时不再提示 */
	private volatile int mRequestNo = 0;
	/**
	 * Last YQMessage seen by mHandler; the comment button in the completion dialog reads its
	 * sender and order id when clicked, not when the dialog was built.
	 */
	private YQMessage mes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vallelor_driver_details);
		mContext = this;
		// Publishes this activity's handler and instance through static ValleLorApp fields;
		// onDestroy sets both back to null.
		ValleLorApp.mainHandler = mHandler;
		ValleLorApp.mainActivit = this;
		// Must run after setContentView, since it looks up views in the inflated layout.
		initDatas();
		realnameView = (TextView) this.findViewById(R.id.real_name);
		qrcodeView = (TextView) this.findViewById(R.id.qrcode);
		ageView = (TextView) this.findViewById(R.id.ageView);
		driverImageView = (ImageView) this.findViewById(R.id.driver_image);
		// 启动子线程
		new ChildThread().start();
		// If the hub holds no driver bean, the views keep their layout defaults and realname and
		// qrcode stay null for every later send.
		mDriverBean = HubObject.getInstance().getDriverBean();
		asyncImageLoader = new AsyncImageLoader();
		if (mDriverBean != null) {
			realnameView.setText(mDriverBean.getRealname());
			qrcodeView.setText(mDriverBean.getDrivercode());
			ageView.setText(mDriverBean.getAge() + "");
			String imageText = mDriverBean.getImageText();
			if (imageText != null) {
				String url = imageText;
				loadImage(url, driverImageView);
			}
			realname = mDriverBean.getName();
			qrcode = mDriverBean.getQrcode();
		}
	}

	private void initDatas() {
		mSendRequestBtn = (Button) this.findViewById(R.id.sendRequestBtn);
		mSendRequestBtn.setOnClickListener(this);
		mHangupRequestBtn = (Button) this.findViewById(R.id.hangupRequestBtn);
		mHangupRequestBtn.setOnClickListener(this);
		mClientPositationTv = (TextView) findViewById(R.id.client_positation);
		mDriverPositationTv = (TextView) findViewById(R.id.driver_positation);
		mApartMeterTv = (TextView) findViewById(R.id.apart_meter);
		mRompt_informationTv = (TextView) findViewById(R.id.rompt_information);
		confirmsweepBtn = (Button) this.findViewById(R.id.confirm_sweep);
		confirmsweepBtn.setOnClickListener(this);
		mCallDriverBtn = (Button) findViewById(R.id.calldriverBtn);
		mCallDriverBtn.setOnClickListener(this);
	}

	/**
	 * Created with no looper argument on the UI thread, so all cases run there: 2 shows a network
	 * toast, 3 is ChildThread's 30 s timeout, 4 re-enables hangup 6 s after a send, 111111 carries
	 * a YQMessage.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				SettingToast.setToastStr(mContext, "您的网络不稳定，请稍后重试!");
				break;
			case 3:
				// A timeout matters only if no "22" or "23" reply has arrived; checkAns then
				// finishes the screen once its dialog is confirmed.
				if (!flag) {
					checkAns();// 弹出提示框
					mSendRequestBtn.setEnabled(true);
				}
				DialogUtils.closeProgressDialog();
				break;
			case 4:
				mHangupRequestBtn.setEnabled(true);
				break;
			case 111111:
				mes = (YQMessage) msg.obj;
				if ("22".equals(mes.getType())) {
					getCustomDialog(mes.getSender());
					flag = true;
					DialogUtils.closeProgressDialog();
				} else if ("23".equals(mes.getType())) {
					getCustomDialog2();
					DialogUtils.closeProgressDialog();
				} else if (Constants.driver_busy.equals(mes.getType())) {
					getCustomDialog4();
					DialogUtils.closeProgressDialog();
				} else if ("14".equals(mes.getType())) {
					// Passes the message coordinates, parsed from strings, to putDistance, which
					// measures from the driver bean's stored position.
					putDistance(Double.valueOf(mes.getLatitudeE6()),Double.valueOf(mes.getLongitudeE6()));
				} else if ("20".equals(mes.getType())) {
					getCustomDialog3();
					DialogUtils.closeProgressDialog();
				} else if("21".equals(mes.getType())){
					// Stores the accepted order with status 1; the "29" branch later finds this
					// row by the same order_no.
					ContentValues value = new ContentValues();
					value.put("start_location", mes.getStartPosition());
					value.put("end_location", mes.getEndPosition());
					value.put("customer_id", mes.getReceiver());
					value.put("real_name", mes.getSender());
					value.put("order_time", SystemTime.geTime());
					value.put("status", 1);
					value.put("driver_qrcode", qrcode);
					value.put("phone_num", mPhoneNum);
					value.put("diver_id", mes.getSenderId());
					value.put("order_no", mes.getOrderId());
					value.put("carNum", mes.getCarNum());
					mDao = new Dao(mContext);
					mDao.insert("customer_order", value);
					if (mDao != null)
						mDao.cleanup();
					mClientPositationTv.setText(mes.getStartPosition());
					mDriverPositationTv.setText(mes.getEndPosition());
					// Fixed placeholder text until a "14" message lets putDistance write the
					// computed distance.
					mApartMeterTv.setText("500米");
					mRompt_informationTv.setText("请稍等,代驾员正在来的路上...");
					backflag = false;
					mCallDriverBtn.setVisibility(View.VISIBLE);
					mHangupRequestflag = true;
					// Reloads the driver bean so the call button shows and dials the current
					// mobile number.
					mDriverBean = HubObject.getInstance().getDriverBean();
					driver_phone = mDriverBean.getMobile();
					mCallDriverBtn.setText(driver_phone);
				}else if("29".equals(mes.getType())){
					getCustomDialog4(mes.getOrderId());
				}
				break;
			}
		}
	};

	/**
	 * 目标已下线时显示提示对话框
	 */
	private void getCustomDialog3() {
		mSendRequestBtn.setEnabled(true);
		new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("对不起,目标已下线！")
				.setPositiveButton("确定", null).show();
		backflag = true;
	}

	/**
	 * 订单完成提示将要切换界面
	 * @param order_id 
	 */
	private void getCustomDialog4(String order_id) {
		// Status 2 marks the row with this order_no as finished; it uses mDao as left by the "21"
		// branch.
		ContentValues value = new ContentValues();
		value.put("status", 2);
		mDao.update("customer_order", value, "order_no=?",new String[]{order_id});
		if(mDao!=null){
			mDao.cleanup();
		}
		mSendRequestBtn.setEnabled(true);
		backflag = true;
		// The dialog offers two ways out: exit only finishes, while comment opens CommentsActivity
		// with the driver id and order number from mes.
		Dialog alertDialog = new AlertDialog.Builder(this).setTitle("通知")
				.setMessage("谢谢您的使用，代驾过程已完成，欢迎对此次代驾过程进行评价！")
				.setNegativeButton("退出", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNeutralButton("评论", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.putExtra("diver_id", mes.getSenderId());
						intent.putExtra("order_no", mes.getOrderId());
						intent.setClass(DriverDetails.this, CommentsActivity.class);
						startActivity(intent);
						finish();
					}
				}).create();
		alertDialog.show();
	}

	/**
	 * CustomDialogActivity 返回后的回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 777 with non-null data is handled; requestCode is not checked.
		if (resultCode == 777 && data != null) {// 跳转CustomDialogActivity后返回接收数据
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// On "ok" the entered route, phone, car number and customer name are kept in
				// fields and sent as a "28" message with the driver's qrcode; any other type is
				// treated as cancel.
				if (bundle.getString("type").equals("ok")) {// 当点击确定按钮时取值
					mStartPositationStr = bundle.getString("startposition");// 预约开始
																			// 信息
					mEndPositationStr = bundle.getString("endposition");// 预约结束信息
					mPhoneNum = bundle.getString("phonenum");// 电话号
					carNum=bundle.getString("carNum");
					cusName=bundle.getString("cusName");
					SendMessage.sendMes(realname, "sendOrder", "28",
							mStartPositationStr, mEndPositationStr, mPhoneNum,
							qrcode,carNum,cusName);
				} else { // 当点击取消按钮时取值
					// getBoolean yields false when the key is absent, so the send button then
					// stays disabled.
					boolean isSendOk = bundle.getBoolean("isSendOk");// 点击“取消”按钮,求代驾按钮可点击
					if (isSendOk == true) {
						mSendRequestBtn.setEnabled(true);
					}
					backflag = true;
				}
			}
		}
	}

	/**
	 * DriverDetails内的按钮监听事件；
	 */
	@Override
	public void onClick(View v) {
		// All four ids were registered with this listener in initDatas.
		switch (v.getId()) {
		case R.id.calldriverBtn:
			getCallDriverBtnListener();
			break;
		case R.id.sendRequestBtn:
			getSendRequestBtnListener();
			break;
		case R.id.hangupRequestBtn:
			getResetDriverBtnListener();
			break;
		case R.id.confirm_sweep:
			getConfirmSweepBtnListener();
			break;
		}
	}

	/**
	 * 呼叫代驾电话；
	 */
	private void getCallDriverBtnListener() {
		mDriverBean = HubObject.getInstance().getDriverBean();
		driver_phone = mDriverBean.getMobile();
		Log.v("driver_phone", driver_phone);
		// ACTION_CALL places the call directly, which on Android requires the CALL_PHONE
		// permission.
		Uri uri = Uri.parse("tel:" + driver_phone);
		Intent intent = new Intent(Intent.ACTION_CALL, uri);
		startActivity(intent);

	}

	/**
	 * 挂断请求代驾按钮监听事件；
	 */
	private void getResetDriverBtnListener() {
		// Acts only while a request is pending (send disabled); before a "21" reply it asks for
		// confirmation, after it only tells the user to phone the driver.
		if (!mSendRequestBtn.isEnabled()) {
			if (mHangupRequestflag) {
				Toast.makeText(this, "请拨打代驾员电话，与其说明", Toast.LENGTH_SHORT).show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);// 为取消请求代驾而弹出的一个对话框；
				builder.setTitle("提示");
				builder.setIcon(R.drawable.ic_small_logo);
				String msg = "确定要挂断请求吗?";
				builder.setMessage(msg);
				builder.setPositiveButton("确定",// 点击对话框“确定”按钮监听事件；
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mSendRequestBtn.setEnabled(true);
								backflag = true;
								// Bumping the number makes any pending 30 s timeout mismatch, so
								// it no longer shows the busy dialog.
								mRequestNo++;
								boolean sendOk = SendMessage.sendMes(realname,
										realname + ",取消代驾", "24", "", "", "",
										"", "");// 代驾取消标志：24
								// The send button and backflag are reset whether or not the "24"
								// send succeeded; only the route and distance fields depend on it.
								if (sendOk) {
									mCallDriverBtn.setVisibility(View.GONE);
									mClientPositationTv.setText("");
									mDriverPositationTv.setText("");
									mApartMeterTv.setText("");
								}
							}
						});
				builder.setNegativeButton("取消", null);// 点击对话框“取消”按钮监听事件；
				builder.create().show();// 创建对话框并显示；
			}
		}

	}

	/**
	 * 发送请求代驾按钮监听事件；
	 */
	private void getSendRequestBtnListener() {
		AudioRecordManager.getInstance().deleteAmr();
		View view = getLayoutInflater().inflate(R.layout.vallelor_request_dialog,
				null);
		Button btn_record = (Button) view.findViewById(R.id.btn_record);
		Button btn_play = (Button) view.findViewById(R.id.btn_play);
		// Pressing starts recording and releasing stops it; returning false lets the button's
		// normal touch handling continue.
		btn_record.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if(action == MotionEvent.ACTION_DOWN){
					AudioRecordManager.getInstance().startRecord();
				}else if(action == MotionEvent.ACTION_UP){
					AudioRecordManager.getInstance().stopRecord();
				}
				return false;
			}
		});
		btn_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AudioRecordManager.getInstance().startPlay();
			}
		});
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setIcon(R.drawable.ic_small_logo);
		dialog.setView(view);
		dialog.setPositiveButton("确定",// 点击对话框“确定”按钮监听事件；
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mSendRequestBtn.setEnabled(false);
						if (mChildHandler != null) {
							android.os.Message msg = mChildHandler
									.obtainMessage();
							msg.obj = " says Hello";
							msg.what = 1;
							// Example: first confirm gives arg1=1 and mRequestNo=1; a hangup makes
							// it 2, so when the 30 s wait ends 1 != 2 and no timeout is posted.
							msg.arg1 = ++mRequestNo;
							mChildHandler.sendMessage(msg);
						}
						sendTag = true;
						backflag = false;
						mHangupRequestBtn.setEnabled(false);
						// Keeps hangup disabled for the first 6 s of a request.
						mHandler.sendEmptyMessageDelayed(4, 6 * 1000);
						// 启动线程
						startThread2();
						DialogUtils.showProgressDialog(DriverDetails.this,
								"等待代驾员(等待时间30s)...");
						// The progress dialog cannot be dismissed by the user; the timeout and the
						// "22", "23", busy and "20" replies close it.
						DialogUtils.setDialogCancelable(false);
					}
				});
		dialog.setNegativeButton("取消", null);// 点击对话框“取消”按钮监听事件；
		dialog.create().show();// 创建对话框并显示；
	}

	/**
	 * The loop body runs once: it waits 5 s unless MainActivity.myInfoType is "2", sends "25"
	 * unless the screen is gone, then clears sendTag; an interrupt also ends it.
	 */
	public void startThread2() {
		new Thread() {// 创建并启动线程，准备向所有人发送求代驾消息
			public void run() {
				while (sendTag) {
					try {
						if (!"2".equals(MainActivity.myInfoType))
							Thread.sleep(5 * 1000);
						if (!isDestroy) {
							SendMessage.sendMes(realname, "新客户请求！", "25",
									mStartPositationStr, mEndPositationStr,
									mPhoneNum, qrcode, carNum);
							sendTag = false;
						} else {
							break;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		}.start();
	}

	/**
	 * 判断点击“请求确定”按钮后回复的信息；
	 */
	public void checkAns() {
		// Not cancelable; its OK sets isDestroy before finishing so background work stops posting
		// to this screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);// 再一次创建一个对话框供用户查看返回信息；
		builder.setCancelable(false);
		builder.setTitle("提示");
		builder.setIcon(R.drawable.ic_small_logo);
		String msg = "抱歉，该代驾员忙碌，请选择其他代驾员，谢谢！";

		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				backflag = true;
				isDestroy = true;
				finish();
			}
		});
		builder.create().show();
	}

	/**
	 * Request code 777 routes the result back to onActivityResult.
	 */
	private void getCustomDialog(String driverId) {
		Intent it = new Intent();
		it.putExtra("driverId", driverId);
		it.setClass(mContext, CustomDialogActivity.class);
		startActivityForResult(it, 777);
	}

	/**
	 * 代驾员拒绝请求时显示提示对话框
	 */
	private void getCustomDialog2() {
		mSendRequestBtn.setEnabled(true);
		// Setting flag here keeps the later timeout from showing checkAns a second time.
		flag = true;
		backflag = true;
		checkAns();
	}

	/**
	 * 代驾员已被别人聘用时显示提示对话框
	 */
	private void getCustomDialog4() {
		// This no-argument overload serves the driver_busy reply; the String overload handles
		// completion.
		mSendRequestBtn.setEnabled(true);
		new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("对不起,你速度慢了,该代驾员已被别人聘用！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isDestroy = true;
						finish();
					}
				}).show();
		backflag = true;
	}

	/**
	 * 确认验证按钮监听事件；
	 */
	private void getConfirmSweepBtnListener() {
		// Verification is only offered while a request is pending, which a disabled send button
		// signals.
		if (mSendRequestBtn.isEnabled()) {
			Toast.makeText(this, "未请求代驾,无法验证信息", Toast.LENGTH_SHORT).show();
		} else {
			// 如果点击了“确认验证”按钮，调整到信息确认页面；
			Intent intent = new Intent();
			intent.setClass(this, ConfirmSweepActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Background looper thread. Each message it gets blocks it for 30 s and then posts timeout 3
	 * to the main handler, unless the screen has been destroyed or that request was hung up.
	 */
	class ChildThread extends Thread {
		@Override
		public void run() {
			this.setName("ChildThread");
			// 为了在新开的线程中使用Handler，必须先调用Looper.prepare()；
			Looper.prepare();
			mChildHandler = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					try {
						if (mHandler != null) {
							// The sleep blocks this looper, so messages are handled one after
							// another: confirm at 0 s and re-send at 10 s give timeout checks at
							// 30 s and 60 s.
							Thread.sleep(30 * 1000);
							if (!isDestroy && msg.arg1 == mRequestNo) {// 值为true时，不在发送mHandler消息；
								android.os.Message toMain = mHandler
										.obtainMessage();
								toMain.obj = "This is ";
								toMain.what = 3;
								mHandler.sendMessage(toMain);
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				};
			};
			// 为了在新开的线程中使用Handler，必须后调用Looper.loop()；
			Looper.loop();
		}
	}

	/**
	 * Releases the Dao whenever the screen leaves the foreground.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (mDao != null)
			mDao.cleanup();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true consumes the back key, so the screen cannot be left while backflag is
		// false.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !backflag) {
			return true;
		}
		// Only a back key that gets past the check above leaves the screen and drops the handler.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			mHandler = null;
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts tracking the first back press so onKeyUp can consume its matching release while
		// backflag is false.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0
				&& !backflag) {
			event.startTracking();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking()
				&& !event.isCanceled() && !backflag) {
			return true;
		} else
			return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// isDestroy silences both background threads; quitting the looper ends ChildThread after
		// any message already sleeping finishes.
		super.onDestroy();
		isDestroy = true;
		if (mChildHandler != null)
			mChildHandler.getLooper().quit();
		ValleLorApp.mainHandler = null;
		ValleLorApp.mainActivit = null;
	}

	private void putDistance(double lat,double lon){
		double custLat = 0.0;
		double custlon = 0.0;
		// Without both driver coordinates no distance is shown.
		if(mDriverBean.getLatitude()!=null&&!"".equals(mDriverBean.getLatitude())){
			custLat = Double.valueOf(mDriverBean.getLatitude());
		}
		if(mDriverBean.getLongitude()!=null&&!"".equals(mDriverBean.getLongitude())){
			custlon = Double.valueOf(mDriverBean.getLongitude());
		}
		if (custLat == 0.0 || custlon == 0.0)
			return;
		// Each point is passed longitude first; the unrounded double is shown with " m" appended.
		double temp = GeoUtils.distanceByLngLat(lon, lat, custlon, custLat);
		mApartMeterTv.setText(String.valueOf(temp)+" m"); 

	}
		
	/**
	 * A non-null cached drawable is set at once; the callback also sets the drawable whenever
	 * AsyncImageLoader invokes it.
	 */
	private void loadImage(String url, final ImageView imageView) {
		Drawable cacheImage = asyncImageLoader.loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {
					// 请参见实现：如果第一次加载url时下面方法会执行
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setImageDrawable(imageDrawable);
					}
				});
		if (cacheImage != null) {
			imageView.setImageDrawable(cacheImage);
		}
	}
}
