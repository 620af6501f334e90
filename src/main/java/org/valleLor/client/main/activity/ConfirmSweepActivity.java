/*
 * Confirmation screen for a requested driver. It reads the driver from the HubObject singleton and
 * takes the start and end locations from the newest local customer_order row carrying that
 * driver's qrcode. It shows these with the driver's details. Confirm passes name, qrcode and
 * locations on to OrderDetailsActivity, and either button closes this screen.
 */
package org.valleLor.client.main.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import org.valleLor.client.main.R;
import org.valleLor.client.main.datas.BaseActivity;
import org.valleLor.client.main.sql.Dao;
import org.valleLor.client.main.utils.HubObject;
import org.valleLor.server.common.DriverBean;

/**
 * 确认验证：核对所请求的代驾员与订单，确认后进入订单详情
 */
public class ConfirmSweepActivity extends BaseActivity {
	private String realName;
	private String qrcode;
	private String startLocation = "";
	private String endLocation = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vallelor_confirm_sweep);
		mContext = this;
		DriverBean driver = HubObject.getInstance().getDriverBean();
		realName = driver.getRealname();
		// A null qrcode becomes "", so the query argument is never null.
		qrcode = driver.getQrcode() == null ? "" : driver.getQrcode();
		Dao dao = new Dao(this);
		// Sorting by _id descending makes moveToFirst pick the most recently inserted order for
		// this driver.
		Cursor cursor = dao.query("customer_order", new String[] { "start_location", "end_location" },
				"driver_qrcode=?", new String[] { qrcode }, "_id desc");
		// With no matching row, both locations stay "" from the field initialisers.
		if (cursor.moveToFirst()) {
			startLocation = cursor.getString(0);
			endLocation = cursor.getString(1);
		}
		cursor.close();
		dao.cleanup();
		((TextView) findViewById(R.id.real_name)).setText(realName);
		((TextView) findViewById(R.id.qrcode)).setText(driver.getDrivercode());
		((TextView) findViewById(R.id.phone)).setText(driver.getMobile());
		((TextView) findViewById(R.id.start_location)).setText(startLocation);
		((TextView) findViewById(R.id.end_location)).setText(endLocation);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_confirm) {
			Intent intent = new Intent(this, OrderDetailsActivity.class);
			intent.putExtra("real_name", realName);
			intent.putExtra("qrcode", qrcode);
			intent.putExtra("start_location", startLocation);
			intent.putExtra("end_location", endLocation);
			startActivity(intent);
		}
		// Runs for both buttons: back just closes, and confirm closes after starting the next
		// screen.
		finish();
	}
}
