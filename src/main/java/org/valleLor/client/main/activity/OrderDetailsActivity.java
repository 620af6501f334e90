/*
 * Shows one order's fields, pre-filled from the launching Intent's extras, and lets the user
 * either place the order or confirm it in the local customer_order table. onCreate binds the
 * fields and both buttons, then onStartBtn reads click_count from the newest row for this qrcode
 * and hides the button whose step is already done. Placing inserts a new row with click_count and
 * status 1; confirming sets the newest row for the same qrcode to 2. Each database call is
 * followed by mDao.cleanup(), and both buttons then open DriverOrderActivity and finish this
 * screen.
 */
package org.valleLor.client.main.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.valleLor.client.main.R;
import org.valleLor.client.main.datas.BaseActivity;
import org.valleLor.client.main.sql.Dao;
import org.valleLor.client.main.utils.SettingToast;

/**
 * 功能：订单详情
 * 
 */
@SuppressLint("SimpleDateFormat")
public class OrderDetailsActivity extends BaseActivity {
	/**
	 * Created in onCreate and used by all three database methods, each of which calls cleanup
	 * after its own query.
	 */
	private Dao mDao;
	private EditText real_nameEditText;
	private EditText driver_qrcodeEditText;
	private EditText start_locationEditText;
	private EditText end_locationEditText;
	private Button placeOrderBtn;
	private Button confirmOrderBtn;
	/**
	 * Holds the last formatted timestamp; each button handler overwrites it before writing.
	 */
	private String time;
	/**
	 * Kept as a field so onStop can close the cursor that onStartBtn opened.
	 */
	private Cursor cursor;
	/**
	 * Stays 0 when no row matches the qrcode, and then neither button is hidden.
	 */
	private int click_count;
	/*
	 *  (non-Javadoc)
	 * @see org.valleLor.client.main.datas.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_orderdetails);
		mContext = this;
		mDao = new Dao(mContext);
		Intent intent = getIntent();
		real_nameEditText = (EditText) findViewById(R.id.real_name);
		real_nameEditText.setText(intent.getStringExtra("real_name"));
		driver_qrcodeEditText = (EditText) findViewById(R.id.driver_qrcode);
		driver_qrcodeEditText.setText(intent.getStringExtra("qrcode"));
		start_locationEditText = (EditText) findViewById(R.id.start_location);
		start_locationEditText.setText(intent.getStringExtra("start_location"));
		end_locationEditText = (EditText) findViewById(R.id.end_location);
		end_locationEditText.setText(intent.getStringExtra("end_location"));
		placeOrderBtn = (Button) findViewById(R.id.placeOrderBtn);
		// The activity itself is the listener for both buttons; onClick tells them apart by view
		// id.
		placeOrderBtn.setOnClickListener(this);
		confirmOrderBtn = (Button) findViewById(R.id.confirmOrderBtn);
		confirmOrderBtn.setOnClickListener(this);
		// Runs after both buttons are assigned, because it may hide either of them.
		onStartBtn(intent);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.placeOrderBtn:
			getPlaceOrderBtnListener();
			break;
		case R.id.confirmOrderBtn:
			getConfirmOrderBtnListener();
			break;
		default:
			break;
		}
	}
    // 下单监听
	private void getPlaceOrderBtnListener() {
		String real_name =  real_nameEditText.getText().toString().trim();
		String driver_qrcode =  driver_qrcodeEditText.getText().toString().trim();
		String start_location =  start_locationEditText.getText().toString().trim();
		String end_location =  end_locationEditText.getText().toString().trim();
		ContentValues values = new ContentValues();
		// The placing time in milliseconds tells one placed order from another.
		values.put("order_no", System.currentTimeMillis());
		values.put("real_name", real_name);
		values.put("driver_qrcode", driver_qrcode);
		values.put("start_location", start_location);
		values.put("end_location", end_location);
		values.put("click_count", 1);
		// The pattern gives local time in 24-hour form, to the second.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		time = sDateFormat.format(new Date());
		values.put("order_time", time);
		values.put("status", 1);
		// A positive row id is taken as success; any other value shows the failure toast.
		long _id = mDao.insert("customer_order", values);
		if (mDao != null) {
			mDao.cleanup();
		}
		if (_id > 0) {
			SettingToast.setToastStr(mContext,"订单添加成功");
		} else {
			SettingToast.setToastStr(mContext,"订单添加失败");
		}
		// The screen moves on to DriverOrderActivity whether the insert succeeded or not.
		Intent intent = new Intent(this, DriverOrderActivity.class);
		startActivity(intent);
		finish();
	}
    // 确认好单监听
	private void getConfirmOrderBtnListener() {
		String real_name =  real_nameEditText.getText().toString().trim();
		String driver_qrcode =  driver_qrcodeEditText.getText().toString().trim();
		String start_location =  start_locationEditText.getText().toString().trim();
		String end_location =  end_locationEditText.getText().toString().trim();
		ContentValues values = new ContentValues();
		values.put("real_name", real_name);
		values.put("driver_qrcode", driver_qrcode);
		values.put("start_location", start_location);
		values.put("end_location", end_location);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		time = sDateFormat.format(new Date());
		// Confirming writes create_time, so the order_time set when placing stays unchanged, and
		// so does order_no, which is not in these values.
		values.put("create_time", time);
		values.put("click_count", 2);
		values.put("status", 2);
		// Updates only this driver's newest order, the one onStartBtn read, setting click_count 2
		// and status 2.
		mDao.update("customer_order", values, "_id=(select max(_id) from customer_order where driver_qrcode=?)", new String[] {driver_qrcode});
    if (mDao != null) {
   			mDao.cleanup();
   		}
		Intent intent = new Intent(this, DriverOrderActivity.class);
		startActivity(intent);
		finish();
	}
    // 检查该笔订单的状态是否已经存在
	protected void onStartBtn(Intent intent) {
			String[] selects = new String[] {  
		    "click_count"  
		};  
		// Only click_count is fetched, for rows whose driver_qrcode equals the Intent's qrcode
		// extra, ordered by _id descending so the newest row comes first.
		cursor = mDao.query("customer_order", selects,"driver_qrcode=?", new String[] {intent.getStringExtra("qrcode")}, "_id desc");
        System.out.println("cursor:"+cursor);
		// Only the newest matching row is read; older orders of the same driver_qrcode are
		// ignored.
		if(cursor.moveToFirst()){
			click_count = cursor.getInt(0);
		}
		if (mDao != null) {
  			mDao.cleanup();
  		}
		System.out.println(click_count);
		// For example, a newest row with click_count 1 hides Place and leaves Confirm; 2 hides
		// Confirm and leaves Place; 0 hides neither.
		if (click_count == 1) {
			placeOrderBtn.setVisibility(View.GONE);
		} else if (click_count == 2) {
			confirmOrderBtn.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// The cursor is null only if onStartBtn never ran.
		if(cursor != null)
			cursor.close();
	}
}
