/*
 * Static dialog helpers. The date-time picker uses five wheels and writes a zero-padded
 * yyyy-MM-dd-HH-mm string into an EditText. The class also has current-time formatters, an exit
 * confirmation that hands off to LogoutClickListener, and one shared progress dialog. That dialog
 * lives in the static pd field, so showProgressDialog, setDialogCancelable and closeProgressDialog
 * all act on the most recently shown one. The static handler ends logout: LogoutRunnable posts 110
 * to it from a worker thread, and the handler then calls ExitClass.
 */
package org.valleLor.client.main.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.valleLor.client.main.R;
import org.valleLor.client.main.datas.ExitClass;
import org.valleLor.client.main.widget.ArrayWheelAdapter;
import org.valleLor.client.main.widget.WheelView;

@SuppressLint("SimpleDateFormat")
public class DialogUtils {

	private static ProgressDialog pd;
	
	/**
	 * The year wheel index is the year minus this value, e.g. 2024 gives 23, so it must match the
	 * first entry of R.array.years.
	 */
	private static int START_YEAR = 2001;
	
	/**
	 * A no-argument Handler binds to the looper of the thread that first loads this class, so that
	 * first load must happen on a thread with a looper, normally the UI thread.
	 */
	public static Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 110){
				ExitClass.getInstance().exit();
			}
		}
	};
	
	/**
	 * Parses time, or the current time when time is null or empty, as five dash-separated
	 * integers; fewer parts or a non-numeric part throws before any dialog is built.
	 */
	public static void createDateSelector(Context context,AlertDialog dialog,final EditText editText,boolean showed, final String time){
		View view = LayoutInflater.from(context).inflate(R.layout.vallelor_date_selector, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final WheelView vv1 = (WheelView) view.findViewById(R.id.year);
		final WheelView vv2 = (WheelView) view.findViewById(R.id.month);
		final WheelView vv3 = (WheelView) view.findViewById(R.id.day);
		final WheelView vv4 = (WheelView) view.findViewById(R.id.hour);
		final WheelView vv5 = (WheelView) view.findViewById(R.id.minute);
		String temp = TextUtils.isEmpty(time) ?  getCurrentData() : time;
		String[] temps = temp.split("-");
		int yera = Integer.valueOf(temps[0]);
		int mouth = Integer.valueOf(temps[1]);
		int days = Integer.valueOf(temps[2]);
		int hour = Integer.valueOf(temps[3]);
		int minute = Integer.valueOf(temps[4]);
		Resources res = context.getResources();
		vv1.setAdapter(new ArrayWheelAdapter<String>(res.getStringArray(R.array.years), 4));
		vv2.setAdapter(new ArrayWheelAdapter<String>(res.getStringArray(R.array.months), 2));
		vv3.setAdapter(new ArrayWheelAdapter<String>(res.getStringArray(R.array.days), 2));
		vv4.setAdapter(new ArrayWheelAdapter<String>(res.getStringArray(R.array.hours), 2));
		vv5.setAdapter(new ArrayWheelAdapter<String>(res.getStringArray(R.array.minutes), 2));
		vv1.setCyclic(false);
		vv2.setCyclic(false);
		vv3.setCyclic(false);
		vv4.setCyclic(false);
		vv5.setCyclic(false);
		vv1.setInterpolator(new AnticipateOvershootInterpolator());
		vv2.setInterpolator(new AnticipateOvershootInterpolator());
		vv3.setInterpolator(new AnticipateOvershootInterpolator());
		vv4.setInterpolator(new AnticipateOvershootInterpolator());
		vv5.setInterpolator(new AnticipateOvershootInterpolator());
		vv1.setCurrentItem(yera-START_YEAR);
		// Month and day are 1-based values on 0-based wheels, while hour and minute map directly;
		// e.g. 2024-03-09-14-05 selects indexes 23, 2, 8, 14 and 5.
		vv2.setCurrentItem(mouth-1);
		vv3.setCurrentItem(days-1);
		vv4.setCurrentItem(hour);
		vv5.setCurrentItem(minute);
		builder.setTitle("")
		.setView(view)
		.setPositiveButton(R.string.vallelor_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// Each wheel value is padded by getNum, e.g. wheel values 2024, 3, 9, 14,
						// 5 produce 2024-03-09-14-05.
						String s = getNum(vv1.getCurrentItemValue())+"-"+getNum(vv2.getCurrentItemValue())+"-"+getNum(vv3.getCurrentItemValue())+"-"+getNum(vv4.getCurrentItemValue())+"-"+getNum(vv5.getCurrentItemValue());
						editText.setText(s);
						dialog.dismiss();
					}

				})
		.setNegativeButton(R.string.vallelor_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog1 = builder.create();
		// When showed is false the dialog is built but never displayed.
		if(showed)
			dialog1.show();
	}
	
	/**
	 * Pads single-digit values: "7" gives "07" and "12" stays "12"; non-numeric input throws
	 * NumberFormatException.
	 */
	public static String getNum(String num){
		int n = Integer.parseInt(num);
		return n<10 ? "0"+n : String.valueOf(n);
	}
	
	/**
	 * 时间格式为yyyy-MM-dd-HH-mm
	 * @return
	 */
	public static String getCurrentData(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		String str = formatter.format(curDate);
		return str;
	}
	
	/**
	 * 时间格式为 年-月-日-时(12小时制)-分，不补零
	 * @return
	 */
	public static String getCurrentDataOne(){
		// hh is 12-hour, so 14:05 yields hour 2, and parsing each fixed-offset field through
		// Integer drops leading zeros, e.g. 2024-03-09-02-05 becomes 2024-3-9-2-5; the offsets
		// assume a four-digit year.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-hh-mm");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		String str = formatter.format(curDate);
		StringBuffer  stringBuffer = new StringBuffer();
		int yera = Integer.valueOf(str.substring(0,4));
		int mouth = Integer.valueOf(str.substring(5,7));
		int days = Integer.valueOf(str.substring(8,10));
		int hour = Integer.valueOf(str.substring(11,13));
		int minute = Integer.valueOf(str.substring(14,16));
		stringBuffer.append(yera);
		stringBuffer.append("-");
		stringBuffer.append(mouth);
		stringBuffer.append("-");
		stringBuffer.append(days);
		stringBuffer.append("-");
		stringBuffer.append(hour);
		stringBuffer.append("-");
		stringBuffer.append(minute);
		return stringBuffer.toString();
	}
	/**
	 * 关闭弹出框
	 * @param dialog
	 */
	public static void destroyDialog(Dialog dialog){
		if(dialog != null){
			dialog.dismiss();
		}
	}
	
	/**
	 * 弹出退系统对话框
	 */
	public static void exitAlert(Context context,String loginType){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("你确定退出本系统吗？");
		// The dialog is not cancelable, so Back cannot dismiss it and only the two buttons close
		// it; only the positive button starts logout.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new LogoutClickListener(context,loginType));
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {}});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * 信息提示进度框
	 */
	public static void showProgressDialog(Context context,String msg){
		// Any exception while creating or showing the dialog is swallowed, so callers get no
		// signal when nothing appears.
		try{
			// 先关闭上一个进度框，避免它留在界面上
			closeProgressDialog();
			pd = new ProgressDialog(context);
			pd.setMessage(msg);
			pd.show();
		}catch(Exception e){
			
		}
	}
	
	/**
	 * 设置对话框是否消失
	 * @param able
	 */
	public static void setDialogCancelable(boolean able){
		// Acts only on the last dialog from showProgressDialog and does nothing before the first
		// one.
		if(pd != null)
			pd.setCancelable(able);
	}
	
	/**
	 * 关闭进度对话框
	 */
	public static void closeProgressDialog(){
		// pd is not cleared after dismiss, so repeated calls dismiss the same dialog again.
		if(pd != null){
			pd.dismiss();
		}
	}
}
