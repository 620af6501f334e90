/*
 * Base activity that screens extend to share setup and helpers. On creation each instance
 * registers with ExitClass, turns on StrictMode logging and opens the "user_settings" and
 * "map_settings" preference files. If the subclass set mActivity before calling super.onCreate,
 * the instance is also pushed onto the shared ShActivityManager stack, and it is popped again in
 * onDestroy. It also offers login and coordinate preference accessors, progress dialogs whose text
 * comes from setDlgMsg, and an options menu with exit and call items. The exit path logs out on a
 * worker thread and posts message 110 to handler, which calls ExitClass.getInstance().exit().
 */
package org.valleLor.client.main.datas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.valleLor.client.common.BridgeException;
import org.valleLor.client.main.R;
import org.valleLor.client.main.dialog.CustomProgressDialog;
import org.valleLor.client.main.model.BridgeClient;
import org.valleLor.client.main.utils.UserControl;
import org.valleLor.server.common.User;

/**
 * HandlerLeak is suppressed because handler is an anonymous inner Handler that keeps a reference
 * to this activity.
 */
@SuppressLint("HandlerLeak")
@SuppressWarnings("deprecation")
public class BaseActivity extends Activity implements View.OnClickListener {

	/**
	 * Dialog id for showDialog; onCreateDialog builds a non-cancelable ProgressDialog for it.
	 */
	public static final int DLG_PROGRESS = 1;
	public Context mContext;
	public Button mRightBtn;
	public Button mBackBtn;
	public TextView mTitleName;

	/**
	 * A subclass must assign this before super.onCreate; while it is null the activity is neither
	 * pushed onto nor popped from the ShActivityManager stack, and setShowDilog throws a
	 * NullPointerException.
	 */
	public Activity mActivity;
	public RelativeLayout mRelativeLayout;

	public ProgressDialog mProgressDialog;
	public AlertDialog mDialog;

	public int mRequestCode = -1;
	public boolean mIsShowed = true;

	@SuppressLint({"NewApi", "WorldWriteableFiles"})
	public ShActivityManager mShActivityManager;
	
	/**
	 * Both editors are obtained once in onCreate and reused, and every setter below commits
	 * straight away.
	 */
	private SharedPreferences.Editor mEditor;
	private SharedPreferences mSharedPreferences;
	
	private SharedPreferences.Editor mEditorJinWei;
	private SharedPreferences mSharedPreferencesJinWei;

	@SuppressLint({ "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registration runs before super.onCreate, so ExitClass.exit() can reach every activity
		// that extends this class.
		ExitClass.getInstance().addActivity(BaseActivity.this);
		super.onCreate(savedInstanceState);
		
		//Android 2.3及以上版本启用StrictMode检测
		float fv = Float.valueOf(Build.VERSION.RELEASE.replaceAll("^(\\d+(\\.\\d+)?).*", "$1"));
		// The regex keeps only major.minor, so a release string of "4.4.2" becomes "4.4" and
		// parses to 4.4f; a three-part string would otherwise make Float.valueOf throw.
		if(fv>=2.3){
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
			.detectDiskReads()
			.detectDiskWrites()
			.detectNetwork()
			.penaltyLog()
			.build());
			// The VM policy uses penaltyDeath, so a leaked SQLite object ends the process after it
			// is logged.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
			.detectLeakedSqlLiteObjects()
			.penaltyLog()
			.penaltyDeath()
			.build());
		}
		Log.v("fanfan","MMI Activity="+this.toString());

		// 仅允许本程序读写.=====这个参数设置权限信息，模式。
		mSharedPreferences = getSharedPreferences("user_settings",Context.MODE_PRIVATE);
		// Both files use MODE_PRIVATE; "user_settings" holds the login fields and "map_settings"
		// holds the two coordinate floats.
		mEditor = mSharedPreferences.edit();
		mSharedPreferencesJinWei = getSharedPreferences("map_settings",Context.MODE_PRIVATE);
		mEditorJinWei = mSharedPreferencesJinWei.edit();
		if(mShActivityManager == null){
			mShActivityManager = ShActivityManager.getScreenManager();
		}
		if(mActivity!=null)
			mShActivityManager.pushActivity(mActivity);//安卓程序中Activity默认会产生一个任务栈。
		
		// Prints the simple class name of every activity currently on the shared stack.
		for ( int i = 0 ; i < ShActivityManager.mActivityStack.size() ; i ++)
        {
            Activity activity = (Activity) ShActivityManager.mActivityStack.get (i);
            String activityName = activity.getClass ().getSimpleName ();
            System.out.println ("activityName:" + activityName);
        }
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mActivity!=null)
			mShActivityManager.popActivity(mActivity);
	}

	@Override
	public void onClick(View paramView) {

	}

	@Override
	protected void onStop() {
		Log.v("fanfan", "baseActivity onStop..." + this);
		super.onStop();
		// For each running process whose name starts with the fixed prefix, the app counts as in
		// the background unless its importance is FOREGROUND or VISIBLE. If it is in the
		// background or the keyguard is restricting input, every activity on the ShActivityManager
		// stack is popped.
		ActivityManager mActivityManager = (ActivityManager) this
				.getApplicationContext().getSystemService(
						Context.ACTIVITY_SERVICE);
		if (mActivityManager != null) {
			KeyguardManager mKeyguardManager = (KeyguardManager) getApplicationContext()
					.getSystemService(Context.KEYGUARD_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> mList = mActivityManager
					.getRunningAppProcesses();
			// i is true when the matched process is not foreground or visible; k is true while the
			// lock screen restricts input.
			boolean i;
			boolean k;
			for (ActivityManager.RunningAppProcessInfo mRunningAppProcessInfo : mList) {
				if (mRunningAppProcessInfo.processName
						.startsWith("com.dooya.main")) {
					if ((mRunningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
							|| (mRunningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE))
						i = false; // 前台运行
					else
						i = true;
					k = mKeyguardManager.inKeyguardRestrictedInputMode();
					Log.v("fanfan", "i:" + i + ":" + k);
					if (i || k) {
						Log.v("fanfan", "find it:" + i + ":" + k);
						ShActivityManager.getScreenManager().popAllActivity();
					}
				}
			}
		}
}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// The message is read from mDlgMsg only when the dialog is first built, because showDialog
		// reuses a managed dialog for the same id. A later setDlgMsg call therefore does not
		// change a dialog that has already been created.
		case DLG_PROGRESS:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMessage(mDlgMsg);
			dialog = mProgressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	private String mDlgMsg = "";

	/**
	 * Every branch ends by assigning str, so the net effect is a plain assignment, and null is
	 * accepted.
	 */
	public void setDlgMsg(String str) {
		if (mDlgMsg != null) {
			if (mDlgMsg.equals("")) {
				mDlgMsg = str;
			} else {
				mDlgMsg = "";
				mDlgMsg = str;
			}
		} else {
			mDlgMsg = str;
		}

	}

	public void setShowDilog(int type) {
		mActivity.showDialog(type);
	}
	
	

	// 储存用户账号=======
		public void setUserName(String string) {

			// commit() writes to disk synchronously on the calling thread; on the main thread the
			// StrictMode disk-write detection set in onCreate will log it.
			mEditor.putString("account", string);

			mEditor.commit();
		}

		// 储存用户密码=======
		public void setUserPwd(String string) {

			mEditor.putString("password", string);

			mEditor.commit();
		}

		// 储存用户自动登录=======
		public void setAutoLogin(boolean bool) {

			mEditor.putBoolean("autocon", bool);

			mEditor.commit();
		}

		// 储存用是否保存密码=======
		public void setSavePwd(boolean bool) {
			mEditor.putBoolean("savepwd", bool);

			mEditor.commit();
		}
		
		// 储存是否已经是登录状态=======
		public void setIsLogin(boolean bool) {
			mEditor.putBoolean("islogin", bool);

			mEditor.commit();
		}

		// 储存用户账号复原=======
		public String getUserName() {
			String string = "";

			// Returns "" when no account has been stored; the boolean getters below default to
			// false in the same way.
			string = mSharedPreferences.getString("account", "");
			return string;
		}

		public String getUserPwd() {
			String string = "";
			string = mSharedPreferences.getString("password", "");
			return string;
		}
		
		public boolean getAutoLogin(){
			boolean ret = false;
			ret = mSharedPreferences.getBoolean("autocon", false);
			return ret;
		}
		
		public boolean getSavePwd(){
			boolean ret = false;
			ret = mSharedPreferences.getBoolean("savepwd", false);
			return ret;
		}
		
		// 获取是否已经是登录状态=======
		public boolean getIsLogin() {
			boolean ret = false;
			ret = mSharedPreferences.getBoolean("islogin", false);
			return ret;
		}
		
		//设置经纬度
		public void setJinDu(float x){
			// Coordinates are stored as floats under "jindu" and "weidu", and the getters return
			// 0.0f when nothing is stored.
			mEditorJinWei.putFloat("jindu", x);
			mEditorJinWei.commit();
		}
		public void setWeiDu(float y){
			mEditorJinWei.putFloat("weidu", y);
			mEditorJinWei.commit();
		}
		
		public float getJinDu() {
			float ret = 0.0f;
			ret = mSharedPreferencesJinWei.getFloat("jindu", 0.0f);
			return ret;
		}
		
		public float getWeiDu() {
			float ret = 0.0f;
			ret = mSharedPreferencesJinWei.getFloat("weidu", 0.0f);
			return ret;
		}

	/**
	 * 自定义进度框
	 */
	private CustomProgressDialog mCustomProgressDialog = null;

	public void startProgressDialog() {
		// The dialog is created lazily and reused until stopProgressDialog. Its message is taken
		// from mDlgMsg only at creation, so a new text shows only after a stop and a new start.
		if (mCustomProgressDialog == null) {
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);
			mCustomProgressDialog.setMessage(mDlgMsg);
			mCustomProgressDialog.setIsRun(true);
		}
		mCustomProgressDialog.show();
	}

	public void stopProgressDialog() {
		if (mCustomProgressDialog != null) {
			mCustomProgressDialog.setIsRun(false);
			mCustomProgressDialog.setCancelable(false);
			mCustomProgressDialog.dismiss();
			// Clearing the field makes the next start build a fresh dialog with the current
			// mDlgMsg.
			mCustomProgressDialog = null;
		}
	}
	
	//菜单事件
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Item ids 2 and 3 are the values matched in onOptionsItemSelected.
			menu.add(0, 2, 1, "退出");
			menu.findItem(2).setIcon(R.drawable.exit);
			
			menu.add(0, 3, 2, "客服中心");
			menu.findItem(3).setIcon(R.drawable.tel);
			
			setMenuBackground();
			return true;
		}
		
		protected void setMenuBackground(){
			 // LayoutInflater accepts a factory only once, so a second call on the same inflater
			 // throws IllegalStateException.
			 getLayoutInflater().setFactory( new LayoutInflater.Factory() { 
			 public View onCreateView(String name, Context context,AttributeSet attrs){ 
			  // Only the icon menu item view is built here; returning null for any other name lets
			  // the inflater use its default creation.
			  if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")){ 
			   try { // Ask our inflater to create the view
				   	final  LayoutInflater f = getLayoutInflater(); 
				   	final  View view = f.createView(name, null, attrs);
			   		 // The background is set in a posted Runnable, so it is applied after the
			   		 // inflater has finished setting up the view.
			   		 new Handler().post(new Runnable() { 
			   			 public void run() {
			   				view.setBackgroundResource(R.drawable.application_background_static);
			   			 } 
			   		 });
			   		return view; 
			   	}catch ( InflateException e) { 
			   		e.printStackTrace(); 
			   	} catch ( ClassNotFoundException e) { 
			   		e.printStackTrace(); 
			   	}
			  }
			  return null;
		 }});
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case 2:
				// AlertDialog对话框，提问是否退出=======
				exitAlert();
				break;
				
			case 3:
				callServiceCenter();
			default:
				break;
			}

			// Returning false lets normal menu processing continue after either action.
			return false;
		}
		
		private void callServiceCenter(){
			Uri uri = Uri.parse("tel:00000000000");
			// ACTION_CALL dials immediately without a confirmation screen, which requires the
			// CALL_PHONE permission.
			Intent it = new Intent(Intent.ACTION_CALL, uri);
			startActivity(it);
		}
		
		/**
		 * Sent as the user type in the logout request.
		 */
		private String loginType = "1";
		// AlertDialog对话框，提问是否退出
		protected void exitAlert() {
			AlertDialog.Builder bulder = new AlertDialog.Builder(this);
			bulder.setTitle("提示");
			bulder.setIcon(R.drawable.ic_small_logo);// 标题前的小图标

			// 1,设置提示信息
			String msg = "你确定退出本系统吗？";
			bulder.setMessage(msg);

			bulder.setMessage(msg).setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The logout runs off the main thread, and both success and
							// BridgeException send message 110, so the app exits either way. The
							// home-screen intent below is started at once, without waiting for the
							// logout.
							new Thread(new Runnable() {
								BridgeClient bridgeClient = new BridgeClient();
								@Override
								public void run() {
									try {
										User user = new User();
										String userId = UserControl.getUser("1");
										user.setDriverId(userId);//实为用户id
										user.setOperation("loginOut");
										user.setType(loginType);
										bridgeClient.loginOut(user);
										handler.sendEmptyMessage(110);
									} catch (BridgeException e) {
										handler.sendEmptyMessage(110);
									}
								}
							}).start();
							
						Intent intent = new Intent(Intent.ACTION_MAIN);  
			            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			            intent.addCategory(Intent.CATEGORY_HOME);  
						startActivity(intent);
						}
					})
					.setNegativeButton("取消",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});
			AlertDialog alert = bulder.create();
			alert.show();
		}
		
		/**
		 * The Handler is created when the activity is constructed on the main thread, so
		 * ExitClass.exit() runs on the UI thread.
		 */
		Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 110:
					ExitClass.getInstance().exit();
					break;
				}
			}
			
		};

}
