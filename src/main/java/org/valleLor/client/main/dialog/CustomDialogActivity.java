/*
 * Order-entry form for a driver, identified by the "driverId" extra. It prefills both city fields
 * from the "user_data" preference "city" and offers drop-downs of up to five earlier entries per
 * field. On confirm it validates the fields, saves them to history and returns them to
 * DriverDetails with result code 777 and type "ok". Cancel, or a confirmed back press, sends a
 * hangUpRequest and returns type "no" plus whether sending succeeded. Each field's history is one
 * comma-joined string, newest first.
 */
package org.valleLor.client.main.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import org.valleLor.client.main.R;
import org.valleLor.client.main.activity.DriverDetails;
import org.valleLor.client.main.datas.BaseActivity;
import org.valleLor.client.main.model.SendMessage;
import org.valleLor.client.main.utils.SettingToast;

public class CustomDialogActivity extends BaseActivity{

    private LinearLayout mLinearLayout;
    private AutoCompleteTextView car_num;
    private AutoCompleteTextView start_position;
    private AutoCompleteTextView end_position;
    private AutoCompleteTextView phone;
    private AutoCompleteTextView cus_name;
    private AutoCompleteTextView start_city;
    private AutoCompleteTextView end_city;
    private String driverId;
    private SharedPreferences sp=null;
    /**
     * Preference keys in "user_data" under which each field's comma-joined history is stored.
     */
    private String customer_order_start_position="customer_order_start_position";
    private String customer_order_end_position="customer_order_end_position";
    private String customer_order_phone="customer_order_phone";
    private String customer_order_car_num="customer_order_car_num";
    private String customer_order_cus_name="customer_order_cus_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // sp and mActivity are set before super.onCreate, because BaseActivity.onCreate pushes
        // mActivity onto the activity stack only when it is non-null.
        sp=getSharedPreferences("user_data", Context.MODE_PRIVATE);
        mActivity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vallelor_custom_dialog);
        mContext = this;
        initView();
        initData();
    }

    private void initView() {
    	mLinearLayout = (LinearLayout) findViewById(R.id.vallelor_custom_layout);
    	car_num = (AutoCompleteTextView)findViewById(R.id.car_num);
    	start_position = (AutoCompleteTextView)mLinearLayout.findViewById(R.id.start_position);
    	end_position = (AutoCompleteTextView)mLinearLayout.findViewById(R.id.end_position);
    	phone = (AutoCompleteTextView)mLinearLayout.findViewById(R.id.phone);
    	cus_name = (AutoCompleteTextView)mLinearLayout.findViewById(R.id.cus_name);
    	// The two city fields are found from the activity root, while the position, phone and name
    	// fields are found inside mLinearLayout.
    	start_city = (AutoCompleteTextView)findViewById(R.id.start_city);
    	end_city = (AutoCompleteTextView)findViewById(R.id.end_city);
    	
    	String city = sp.getString("city", "");
    	if(!TextUtils.isEmpty(city)){
    		start_city.setText(city);
    		end_city.setText(city);
    	}
    	// driverId is null when the launching intent has no such extra, and it is passed to
    	// sendMes as it is.
    	driverId = getIntent().getStringExtra("driverId");
    }
    
    
    private void initData(){
    	initAdapter(customer_order_start_position, start_position);
    	initAdapter(customer_order_end_position, end_position);
    	initAdapter(customer_order_phone, phone);
    	initAdapter(customer_order_car_num, car_num);
    	initAdapter(customer_order_cus_name, cus_name);
    }

    /**
     * 为输入框设置历史记录
     * 
     * @param autoEdit
     */
    private void initAdapter(String filed, AutoCompleteTextView autoEdit) {
        // At most five entries are shown, newest first. For example, a stored "a,b,c,d,e,f,g"
        // splits into seven and only "a" to "e" are copied; with three stored entries, threshold
        // drops to 3.
        int threshold = 5;
        String[] search_key = getInput(filed);
        if (search_key != null && search_key.length > 0) {
            if (search_key.length <= threshold) {
                threshold = search_key.length;
            }
            String[] autoValues = new String[ threshold ];
            System.arraycopy(search_key, 0, autoValues, 0, threshold);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_dropdown_item_1line, autoValues);

            autoEdit.setAdapter(adapter);
            // The drop-down height is capped at 150 px only when there are more than two
            // suggestions.
            if (autoValues.length > 2) {
                autoEdit.setDropDownHeight(150);
            }
            // With a threshold of 1, typing one character filters the list; the focus and click
            // listeners open the full list without any typing.
            autoEdit.setThreshold(1);
            autoEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    AutoCompleteTextView view = (AutoCompleteTextView) v;
                    if (hasFocus) {
                        view.showDropDown();
                    }
                }
            });
            autoEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoCompleteTextView view = (AutoCompleteTextView) v;
                    view.showDropDown();
                }
            });
        }

    }

    /*
     * 当touch事件发生时，执行该方法
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
            // Consumes every touch that reaches the activity and never calls super, so the default
            // Activity touch handling does not run.
            return true;
    }
    
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
    	if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
    		// Only ACTION_UP opens the prompt; the DOWN event is also consumed, so the default
    		// back handling never runs.
    		if(event.getAction() != KeyEvent.ACTION_UP){
    			return true;
    		}
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setIcon(R.drawable.ic_small_logo);
            String  msg = "回退将取消代驾订单发送请求，确认回退吗？";
            builder.setMessage(msg);
            builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Same result as btn_cancel_click, but it also re-enables the static send button
				// on DriverDetails.
				boolean isSendOk = SendMessage.sendMes(driverId, "hangUpRequest", "24","","","","","");
				DriverDetails.mSendRequestBtn.setEnabled(true);
				Intent intent = new Intent();
				intent.setClass(mContext, DriverDetails.class);
				Bundle bundle= new Bundle();
				bundle.putString("type", "no");
				bundle.putBoolean("isSendOk", isSendOk);
				intent.putExtras(bundle);
				setResult(777 , intent);
				finish();
			}});
            builder.setNegativeButton("取消", null);
            builder.create().show();
            return true;
    	}
    	return super.dispatchKeyEvent(event);
    	
	}
    
    public void btn_cancel_click(View view){
    	boolean isSendOk = SendMessage.sendMes(driverId, "hangUpRequest", "24","","","","","");
    	Intent intent = new Intent();
		intent.setClass(mContext, DriverDetails.class);
		Bundle bundle= new Bundle();
		bundle.putString("type", "no");
		bundle.putBoolean("isSendOk", isSendOk);
		intent.putExtras(bundle);
    	setResult(777 , intent);
    	finish();
    }
    
    public void btn_confim_click(View view){
    	// Addresses are built as "city-position", for example "CityA" + "-" + "Road 1"; the city
    	// text is not trimmed.
    	StringBuilder startPositionBuilder = new StringBuilder(start_city.getText().toString()).append("-").append(start_position.getText().toString().trim());
    	String startPosition = startPositionBuilder.toString();
    	StringBuilder endPositionBuilder = new StringBuilder(end_city.getText().toString()).append("-").append(end_position.getText().toString().trim());
    	String endPosition = endPositionBuilder.toString();
		String phoneNum = phone.getText().toString().trim();
    	String carNums = car_num.getText().toString();
    	String cusName = cus_name.getText().toString();
    	// 拼接后的地址总含"-"，需检查输入框本身是否为空
    	if(start_position.getText().toString().trim().equals("")){
    		SettingToast.setToastStr(mContext, "当前位置不能为空");
    	}else if(end_position.getText().toString().trim().equals("")){
    		SettingToast.setToastStr(mContext, "目的地不能为空");
    	}else if(TextUtils.isEmpty(phoneNum)){
    		SettingToast.setToastStr(mContext, "手机号码不能为空");
    	}else if(!phoneNum.matches("(\\+\\d+)?1[3458]\\d{9}$")){
    		SettingToast.setToastStr(mContext, "手机号码输入有误，请重新输入");
    	}else if(carNums==null||carNums.equals("")){
    		SettingToast.setToastStr(mContext, "车牌号码不能为空");
    	}else if(!carNums.matches("^[\u4e00-\u9fa5]{1}[A-Za-z]{1}[A-Za-z0-9]{0,7}$")){
    		SettingToast.setToastStr(mContext, "车牌号码输入有误，请重新输入");
    	}else if(cusName==null||cusName.equals("")){
    		SettingToast.setToastStr(mContext, "客户姓名不能为空");
    	}else{
    		// History is written only after every check has passed, so rejected input is never
    		// recorded.
    		saveInput(customer_order_start_position, start_position);
    		saveInput(customer_order_end_position, end_position);
    		saveInput(customer_order_phone, phone);
    		saveInput(customer_order_car_num, car_num);
    		saveInput(customer_order_cus_name, cus_name);
    		
	    	Intent intent = new Intent();
			intent.setClass(mContext, DriverDetails.class);
			Bundle bundle= new Bundle();
			bundle.putString("startposition", startPosition);
			bundle.putString("endposition", endPosition);
			bundle.putString("phonenum", phoneNum);
			bundle.putString("carNum", carNums);
			bundle.putString("type", "ok");
			bundle.putString("cusName", cusName);
			intent.putExtras(bundle);
	    	setResult(777 , intent);
			finish();
    	}
    	
    }
    
    /**
     * 获取历史记录
     * 
     * @param key
     * @return
     */
    private String[] getInput(String key) {
    	// Returns null when there is no history; split drops trailing empty strings, so a stored
    	// "a,b," yields two entries.
    	String search_key = sp.getString(key, "");
        if (TextUtils.isEmpty(search_key)) {
            return null;
        }

        return search_key.split(",");
    }
    
    /**
     * 保存用户输入记录
     * 
     * @param filed
     * @param autoEdit
     */
    private void saveInput(String filed, AutoCompleteTextView autoEdit) {
        // The raw text is stored untrimmed, even though the position and phone checks use trimmed
        // text.
        String value = autoEdit.getText().toString();
        if (TextUtils.isEmpty(value)) {
            return;
        }
        
        String search_key = sp.getString(filed, "");
        // Prefixing "," and searching for ",value," finds an existing entry at any position,
        // because after the first save the stored string always ends with ",". For example,
        // ",b,a," contains ",a,", so "a" is skipped, and an existing entry is not moved to the
        // front. A first save of "a" onto "" stores "a,".
        if (!("," + search_key).contains("," + value + ",")) {
            search_key = value + "," + search_key;
            sp.edit().putString(filed, search_key).commit();
        }

    }
    
}
