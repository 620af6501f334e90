/*
 * Complaint form. onClick joins the text of each checked reason box with the typed text, rejects
 * an empty result, and sends a ComplaintsBean to the server on a worker thread. The handler closes
 * the progress dialog and reports success, refusal or network error; on success the screen closes.
 * Driver id and order number come from the intent extras "diver_id" and "order_no".
 */
package org.valleLor.client.main.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import org.valleLor.client.common.BridgeException;
import org.valleLor.client.main.MainActivity;
import org.valleLor.client.main.R;
import org.valleLor.client.main.datas.BaseActivity;
import org.valleLor.client.main.model.BridgeClient;
import org.valleLor.client.main.utils.Constants;
import org.valleLor.client.main.utils.DialogUtils;
import org.valleLor.server.common.ComplaintsBean;

/**
 * 投诉：勾选投诉原因或填写内容后提交
 */
@SuppressLint("HandlerLeak")
public class ComplaintsActivity extends BaseActivity {
	/**
	 * Reason box ids, in the order their texts are joined.
	 */
	private static final int[] REASONS = { R.id.checkbox1, R.id.checkbox2, R.id.checkbox3,
			R.id.checkbox4, R.id.checkbox5, R.id.checkbox6 };
	private EditText contentText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_complaints);
		mContext = this;
		contentText = (EditText) findViewById(R.id.content);
		findViewById(R.id.complaints_btn_back).setOnClickListener(this);
		findViewById(R.id.commentBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click other than back is treated as submit.
		if (v.getId() == R.id.complaints_btn_back) {
			finish();
			return;
		}
		StringBuilder content = new StringBuilder();
		for (int id : REASONS) {
			CheckBox reason = (CheckBox) findViewById(id);
			if (reason.isChecked()) {
				// For example, reasons A and C checked with the text "late" give "A;C;late"; with
				// no text, the string ends with ";".
				content.append(reason.getText()).append(";");
			}
		}
		content.append(contentText.getText().toString().trim());
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "请选择投诉原因或填写投诉内容", Toast.LENGTH_SHORT).show();
			return;
		}
		final ComplaintsBean bean = new ComplaintsBean();
		bean.setCustomerId(MainActivity.myInfoId);
		bean.setDriverId(getIntent().getStringExtra("diver_id"));
		bean.setOrderNo(getIntent().getStringExtra("order_no"));
		bean.setContent(content.toString());
		DialogUtils.showProgressDialog(this, "提交中...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					boolean ok = new BridgeClient().addComplaintContent(bean);
					// arg1 carries the result: 1 when the server accepted the complaint, 0 when it
					// did not.
					mHandler.obtainMessage(1, ok ? 1 : 0, 0).sendToTarget();
				} catch (BridgeException e) {
					// A network failure is sent as Constants.ERROR_NET in what, and the handler
					// checks that before looking at arg1.
					mHandler.sendEmptyMessage(Constants.ERROR_NET);
				}
			}
		}).start();
	}

	/**
	 * Created on the main thread, so handleMessage runs on the UI thread and may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is closed for every outcome before any toast is shown.
			DialogUtils.closeProgressDialog();
			if (msg.what == Constants.ERROR_NET) {
				Toast.makeText(ComplaintsActivity.this, "您的网络不稳定，请稍后重试!", Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == 1) {
				Toast.makeText(ComplaintsActivity.this, "投诉成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(ComplaintsActivity.this, "投诉失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
