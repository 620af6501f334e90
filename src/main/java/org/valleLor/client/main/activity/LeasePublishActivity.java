/*
 * Collects a lease offer (phone, start and end time, scope, start position), derives its price
 * from the chosen time span, and publishes it through a BridgeClient after the user confirms. The
 * time fields open a date selector and recompute the price when they lose focus. Confirming
 * validates the fields, saves the phone and start position into comma-separated histories in
 * SharedPreferences, and sends the bean on a worker thread. MyHandler receives the outcome on the
 * UI thread and returns the published lease to the caller on success.
 */
package org.valleLor.client.main.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.util.Date;

import org.valleLor.client.common.BridgeException;
import org.valleLor.client.main.MainActivity;
import org.valleLor.client.main.R;
import org.valleLor.client.main.datas.BaseActivity;
import org.valleLor.client.main.model.BridgeClient;
import org.valleLor.client.main.utils.AppUtils;
import org.valleLor.client.main.utils.DialogUtils;
import org.valleLor.server.common.ClientLeaseBean;

public class LeasePublishActivity extends BaseActivity {
		
	private AutoCompleteTextView phone;
	private EditText start_time 	= null;
	private EditText end_time  		= null;
	private Spinner scope		= null;
	private AutoCompleteTextView start_position = null;
	private TextView price 		= null;
	
	private Button btn_back = null;
	
	private Button btn_cancel = null;
	
	private Button btn_confirm = null;
	
	private ClientLeaseBean clientLease = null;
	
	private BridgeClient client = null;
	
	private MyHandler myHandler = null;
	
	private SharedPreferences sp = null;
	
	private String lease_publish_phone = "lease_publish_phone";
	
	private String lease_publish_start_position = "lease_publish_start_position";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// sp must be assigned before initData, which reads both histories through getInput.
		sp = getSharedPreferences("user_data", Context.MODE_PRIVATE);
		mActivity = LeasePublishActivity.this;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lease_publish);
		
		 mContext = LeasePublishActivity.this;
		initView();
		initData();
		client = new BridgeClient();

		// The no-argument Handler binds to the looper of the thread that creates it, here the UI
		// thread, so handleMessage can touch views and toasts.
		myHandler = new MyHandler();
		
	}


	private void initView() {
		phone 	= (AutoCompleteTextView) findViewById(R.id.my_phone);
		start_time 		= (EditText) findViewById(R.id.start_time);
		end_time  		= (EditText) findViewById(R.id.end_time);
		scope		= (Spinner) findViewById(R.id.scope);
		start_position = (AutoCompleteTextView) findViewById(R.id.start_position);
		price 		= (TextView) findViewById(R.id.price);
		
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		
		btn_back.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		
		setEditTextListener(start_time);
		setEditTextListener(end_time);
	}


	private void initData() {
		//我的手机号码
		String[] phoneArray = getInput(lease_publish_phone);
		if(phoneArray != null && phoneArray.length > 0){
			// Offers at most the five newest entries, because saveInput puts new values at the
			// front; with three or more the dropdown is capped at 150 pixels.
			int i = phoneArray.length > 5 ? 5 : phoneArray.length;
			String[] historys = new String[i];
			System.arraycopy(phoneArray, 0, historys, 0, i);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, historys);
			phone.setAdapter(adapter);
			if(i > 2){
				phone.setDropDownHeight(150);
			}
			// A threshold of 1 and the focus and click listeners open the history list as soon as
			// the field is used.
			phone.setThreshold(1);
			phone.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					AutoCompleteTextView view = (AutoCompleteTextView)v;
					if(hasFocus){
						view.showDropDown();
					}
				}
				
			});
			phone.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					AutoCompleteTextView view = (AutoCompleteTextView)arg0;
					view.showDropDown();
				}
			});
		}
		
		//起始地点
		String[] startPositionArray = getInput(lease_publish_start_position);
		if(startPositionArray != null && startPositionArray.length > 0){
			int i = startPositionArray.length > 5 ? 5 : startPositionArray.length;
			String[] historys = new String[i];
			System.arraycopy(startPositionArray, 0, historys, 0, i);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, historys);
			start_position.setAdapter(adapter);
			if(i > 2){
				start_position.setDropDownHeight(150);
			}
			start_position.setThreshold(1);
			start_position.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					AutoCompleteTextView view = (AutoCompleteTextView)v;
					if(hasFocus){
						view.showDropDown();
					}
				}
			});
			start_position.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					AutoCompleteTextView view = (AutoCompleteTextView)arg0;
					view.showDropDown();
				}
			});
		}
	}
	
	private String[] getInput(String field){
		String history = sp.getString(field, "");
		// An empty or missing history gives null, which callers treat as no suggestions; split
		// drops the trailing empty entry, so "a,b," yields two items.
		return TextUtils.isEmpty(history) ? null : history.split(",");
	}

	/**
	 * Empty input is never stored. A value is prepended only if it is not already an entry of the
	 * history, which keeps the newest first and skips repeats.
	 */
	private void saveInput(String field, AutoCompleteTextView autoEdit) {
		String value = autoEdit.getText().toString();
		if (TextUtils.isEmpty(value)) {
			return;
		}
		String history = sp.getString(field, "");
		// Wrapping in commas matches whole entries only, the first included: with history "a,b,"
		// the value "b" finds ",b," in ",a,b," and is skipped, while "ab" is not.
		if (!("," + history).contains("," + value + ",")) {
			history = value + "," + history;
			sp.edit().putString(field, history).commit();
		}
		
	}
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch(vid){
		case R.id.btn_back:
			finish();
			break;
			
		case R.id.btn_cancel:
			finish();
			break;
			
		case R.id.btn_confirm:
			final String my_phone = phone.getText().toString();
			final String s_stime = start_time.getText().toString();
			final String s_etime = end_time.getText().toString();
			final String s_position = start_position.getText().toString();
			
			// Checks run in order and stop at the first failure, which shows a toast and focuses
			// the field concerned; the dialog appears only when every check passes.
			if(my_phone == null || !my_phone.matches("[0-9]{1,}")){
				toast("手机号码有误");
				phone.requestFocus();
			} else if(TextUtils.isEmpty(s_stime)){
				toast("开始时间不能为空");
				start_time.requestFocus();
			} else if(getDate(s_stime).getTime() < new Date().getTime()){
				toast("开始时间小于当前时间");
				start_time.requestFocus();
			} else if(TextUtils.isEmpty(s_etime)){
				toast("结束时间不能为空");
				end_time.requestFocus();
			} else if(TextUtils.isEmpty(s_position)){
				toast("开始位置不能为空");
				start_position.requestFocus();
			} else if(s_stime.compareTo(s_etime) >= 0){
				toast("结束时间要大于起始时间");
			} else {
				// The price follows the chosen times even while a time field keeps the focus.
				end_time.getOnFocusChangeListener().onFocusChange(end_time, false);
				AlertDialog.Builder builder = new AlertDialog.Builder(LeasePublishActivity.this);
				builder.setTitle("发布租赁信息");
				builder.setMessage("确定要发布租赁信息吗?");
				
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// 检测网络是否连接
						if(!AppUtils.checkNet(LeasePublishActivity.this)){
							AppUtils.netSettingDialog(LeasePublishActivity.this);
							
						} else{
							// Histories are saved only once the network check passes, just before
							// publishing.
							saveInput(lease_publish_phone, phone);
							saveInput(lease_publish_start_position, start_position);
							DialogUtils.showProgressDialog(LeasePublishActivity.this, "发布中...");
							new Thread(new Runnable() {
								@Override
								public void run() {
									clientLease = new ClientLeaseBean();
									// Runs off the UI thread so the blocking publishLease call
									// cannot stall the screen; the field values were read into
									// finals before the dialog opened.
									Long customer_id = Long.parseLong(MainActivity.myInfoId);
									clientLease.setCustomer_id(customer_id);
									clientLease.setPhone(my_phone);
									clientLease.setStart_time(getDate(s_stime));
									clientLease.setEnd_time(getDate(s_etime));
									clientLease.setScope(scope.getSelectedItemPosition());
									clientLease.setStart_postion(s_position);
									clientLease.setStatus(0);
									// The price view holds text such as "300.0" written by the
									// focus listener, which Double.parseDouble accepts.
									clientLease.setPrice(Double.parseDouble(price.getText().toString()));
									clientLease.setCreate_time(new java.util.Date());
									clientLease.setUpdate_time(new java.util.Date());
									clientLease.setType("50");
									
									
									
									Message msg = Message.obtain();
									
									msg.what = 1;
									try {
										ClientLeaseBean bean = client.publishLease(clientLease);
										
										if(bean != null){
											// Copies the server-assigned id into clientLease, the
											// object later handed back to the caller.
											clientLease.setId(bean.getId());
										}
										
										// arg1 is 1 only for a non-null reply; exceptions and null
										// both become 0.
										msg.arg1 = (bean == null ? 0 : 1);
									} catch (BridgeException e) {
										e.printStackTrace();
										msg.arg1 = 0;
									} finally {
										// Sending in finally means the handler always gets a
										// message, so the progress dialog is closed even after a
										// failure.
										myHandler.sendMessage(msg);
									}
								}
								
							}).start();
						}
						
						
					}
				});
				
				builder.setNegativeButton("取消", null);
				
				builder.create().show();
			}
			
			break;
		}
	}
	private void toast(String msg){
		Toast.makeText(LeasePublishActivity.this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Returns null when the text does not match the pattern, since the parse error is only
	 * printed.
	 */
	private Date getDate(String time){
		java.text.DateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd-HH-mm");
		Date date = null;
		try {
			date = format.parse(time);
		} catch (ParseException e) {
			
			e.printStackTrace();
		}
		
		return date;
		
	}
	
	private void setEditTextListener(EditText editText){
		// With no input type the soft keyboard does not edit the field, so its text comes from the
		// date selector.
		editText.setInputType(InputType.TYPE_NULL);  
		editText.setOnFocusChangeListener(new OnFocusChangeListener() { 
			@Override 
			public void onFocusChange(View v, boolean hasFocus) { 
				if(hasFocus){
	        		String time = ((EditText)v).getText().toString();
	        		// The selector starts from the field's current text and writes the chosen time
	        		// back into that field.
	        		DialogUtils.createDateSelector( 
	    					LeasePublishActivity.this, mDialog, (EditText) v, mIsShowed,time); 
	    			mIsShowed = true; 
	    			
				}else{
					// On losing focus the selector is closed and the price is recomputed, but only
					// when both times are filled.
					DialogUtils.destroyDialog(mDialog); 
					
					String startTime = start_time.getText().toString();
					String endTime = end_time.getText().toString();
					
					if(!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)){
						if(startTime.compareTo(endTime) >= 0){
							toast("开始时间不能大于结束时间！");
						} else{
							//计算价格
							long difference = getDate(endTime).getTime() - getDate(startTime).getTime();
							
							int twoHour = 2*60*60*1000;
							
							int ext_price = 100;
							
							// Rounds the span up to whole two-hour blocks: 5 hours is 18,000,000
							// ms, which divides by 7,200,000 to 2 with a remainder, so 3 blocks;
							// exactly 4 hours gives 2.
							float price_ceil = difference % twoHour == 0 ? difference/twoHour : (difference/twoHour) + 1; 
							// Each block costs 100, so 3 blocks yield 300.0 in the price view.
							float price_f = ((int)price_ceil) * ext_price;
							price.setText(price_f + "");
						}
					}
					
				}
			} 
		});
		editText.setOnClickListener(new OnClickListener() { 
			@Override 
			public void onClick(View v) { 
				mIsShowed = true; 
				String time = ((EditText)v).getText().toString();
				DialogUtils.createDateSelector( 
						LeasePublishActivity.this, mDialog, (EditText) v, mIsShowed,time); 
			} 
		}); 
	}
	
	
	
	
	private class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch(what){
			case 1:
				DialogUtils.closeProgressDialog();
				if(msg.arg1 != 1){
					toast("您的网络不稳定，请稍后重试!");
				} else{
					toast("发布成功");
					Intent data = new Intent();
					data.putExtra("lease", clientLease);
					// Result code 1 with the "lease" extra gives the caller the published bean,
					// including its server id.
					setResult(1, data);
					finish();
				}
				break;
			}
		}
	}

}
