/*
 * Fetches the signed-in customer's integral balance on a background thread and shows it in one
 * text view. start_query builds an IntegralBean with the customer id and request type "44" and
 * calls BridgeClient. The balance is posted as a boxed Double to MyHandler, which writes it on the
 * UI thread. A BridgeException or a null result leaves the text unchanged, with no message shown.
 */
package org.valleLor.client.main.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.valleLor.client.common.BridgeException;
import org.valleLor.client.main.MainActivity;
import org.valleLor.client.main.R;
import org.valleLor.client.main.datas.BaseActivity;
import org.valleLor.client.main.model.BridgeClient;
import org.valleLor.server.common.IntegralBean;

public class IntegeralQueryActivity extends BaseActivity
{
	private MyHandler myHandler = null;
	private IntegralBean integral_query = null;
	private BridgeClient client = null;
	private Button integralquery_btn_back;
	private TextView pinglunjifenText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		mActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_integeralquery);
		mContext = this;
		client = new BridgeClient();
		// Created in onCreate on the UI thread, so its messages are handled there.
		myHandler = new MyHandler();
		initView();
		start_query();
	}

	private void initView()
	{
		pinglunjifenText = (TextView) findViewById(R.id.pinglunjifen);
		integralquery_btn_back = (Button) findViewById(R.id.integralquery_btn_back);
		integralquery_btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		int vid = v.getId();
		switch (vid)
		{
			case R.id.integralquery_btn_back:
			{
				this.finish();
				break;
			}
		}
	}

	private void start_query()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{

				// parseLong runs on the worker thread, so a non-numeric myInfoId throws on that
				// thread, not in onCreate.
				Long customer_id = Long.parseLong(MainActivity.myInfoId);
				IntegralBean integralBean = new IntegralBean();
				integralBean.setCustomerId(customer_id);
				integralBean.setType("44");

				try
				{
					// The worker thread writes this field and reads it back; the handler never
					// reads it.
					integral_query = client.checkIntegralQuery(integralBean);
				}
				catch (BridgeException e)
				{
					return;
				}

				if (integral_query != null)
				{

					double aa = integral_query.getCustomerIntegral();

					Message msg = Message.obtain();
					msg.what = 1;

					// The double is autoboxed to a Double, so a balance of 12 is shown as "12.0".
					msg.obj = aa;

					myHandler.sendMessage(msg);

				}

			}
		}).start();
	}

	private class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			int what = msg.what;
			switch (what)
			{

				case 1:
				{
					pinglunjifenText.setText(String.valueOf(msg.obj));
					break;
				}

			}

		}

	}

}
