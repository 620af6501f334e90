/*
 * Shows the signed-in user's orders and lets them delete, rate, share or complain about each one.
 * onCreate builds the list and starts a background thread that fetches the orders through
 * BridgeClient. The result comes back to mHandler on the UI thread, which replaces orderBeans and
 * refreshes MyListAdapter. A confirmed delete takes the same route: a worker thread sends the
 * request, and handler case 2 removes the clicked item. Rating opens CommentsActivity for a
 * result, and onActivityResult then marks that row's order as commented. orderBeans is shared by
 * the handler, the adapter and the result callback, and the shown code reassigns or changes it
 * only on the UI thread.
 */
package org.valleLor.client.main.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.valleLor.client.common.BridgeException;
import org.valleLor.client.main.MainActivity;
import org.valleLor.client.main.R;
import org.valleLor.client.main.datas.BaseActivity;
import org.valleLor.client.main.model.BridgeClient;
import org.valleLor.client.main.sql.Dao;
import org.valleLor.client.main.utils.Constants;
import org.valleLor.client.main.utils.DialogUtils;
import org.valleLor.client.main.weibo.WeiBoShareActivity;
import org.valleLor.server.common.OrderBean;

/**
 * Silences the lint warning about the anonymous Handler held in mHandler.
 */
@SuppressLint("HandlerLeak")
public class DriverOrderActivity extends BaseActivity
{
	public static String file = "sample_account_file";
	public static String accountStr = "";
	private ListView listView = null;
	private TextView myorder_empty = null;
	private MyListAdapter adapter = null;
	/**
	 * Holds the current orders. A successful query replaces the whole list and a successful delete
	 * shrinks it. It starts empty, so the list has zero rows until the first result arrives.
	 */
	private List<OrderBean> orderBeans = null;
	BridgeClient client = null;
	private Dao mDao;
	private Cursor cursor;
	private Button btn_back;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		client = new BridgeClient();
		mActivity = this;
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.vallelor_driver_order);
		mContext = this;
		orderBeans = new ArrayList<OrderBean>();
		initView();
		// The query runs once, on creation. Returning from another screen does not reload the
		// list.
		start_query();

	}

	private void initView()
	{
		mDao = new Dao(this);
		btn_back = (Button) findViewById(R.id.lease_btn_back);
		btn_back.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.mydriver_list);
		myorder_empty = (TextView) findViewById(R.id.myorder_empty);
		// The empty-text view is shown in place of the list whenever the adapter reports zero
		// rows, including while the first query is still running.
		listView.setEmptyView(myorder_empty);
		adapter = new MyListAdapter(this);
		listView.setAdapter(adapter);
	}

	private void start_query()
	{
		// The handler closes this dialog in case 1 or case 4444, whichever the query thread sends.
		DialogUtils.showProgressDialog(this, "数据加载中...");
		final OrderBean orderBean = new OrderBean();
		orderBean.setType(Constants.order_infow_query);
		orderBean.setUserType("1");
		// parseInt runs here on the UI thread and throws NumberFormatException if myInfoId is not
		// a decimal integer.
		orderBean.setCustomerId(Integer.parseInt(MainActivity.myInfoId));

		// The network call runs off the UI thread; only Message objects travel back to the
		// handler.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{

				try
				{
					// The list goes to the handler, which stores it for the adapter on the UI thread.

					Message msg = Message.obtain();
					msg.what = 1;
					// If getOrderList throws, this message is never sent and message 4444 is sent
					// instead.
					msg.obj = client.getOrderList(orderBean);
					mHandler.sendMessage(msg);

				}
				catch (BridgeException e)
				{

					// 4444 is the shared network-failure code, used by both the query thread and
					// the delete thread.
					mHandler.sendEmptyMessage(4444);
				}
			}
		}).start();
	}

	/**
	 * Created during activity construction, so it handles messages on the UI thread. It dispatches
	 * on msg.what: 1 is a query result, 2 is a delete result and 4444 is a network failure. Any
	 * other code is ignored.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg)
		{
			int what = msg.what;
			switch (what)
			{
				case 1:
				{
					DialogUtils.closeProgressDialog();
					// A null list keeps the rows shown and reports the error.
					List<OrderBean> orders = (List<OrderBean>) msg.obj;
					if (orders == null)
					{
						Toast.makeText(DriverOrderActivity.this, "查询出错", Toast.LENGTH_SHORT).show();
						return;
					}
					orderBeans = orders;
					adapter.notifyDataSetChanged();
					break;
				}
				case 2:
				{
					DialogUtils.closeProgressDialog();
					// The delete thread encodes its boolean result in arg1 as 1 or 0.
					boolean isDelete = msg.arg1 == 0 ? false : true;
					if (!isDelete)
					{
						Toast.makeText(DriverOrderActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
						return;
					}
					// This is the item whose delete button was clicked.
					// remove() matches it by equals().
					OrderBean order = (OrderBean) msg.obj;
					orderBeans.remove(order);
					adapter.notifyDataSetChanged();
					Toast.makeText(DriverOrderActivity.this, "删除成功", Toast.LENGTH_SHORT).show();

					break;
				}

				case 4444:
				{
					DialogUtils.closeProgressDialog();
					Toast.makeText(DriverOrderActivity.this, "您的网络不稳定，请稍后重试!", Toast.LENGTH_SHORT).show();
					break;
				}

			}
		}
	};

	@Override
	public void onClick(View v)
	{
		int vid = v.getId();
		switch (vid)
		{
			case R.id.lease_btn_back:
			{
				this.finish();
				break;
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Releases the database helper as Back is pressed. onDestroy repeats the same null-guarded
		// cleanup.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			if (cursor != null)
				cursor.close();
			if (mDao != null)
				mDao.cleanup();
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (cursor != null)
			cursor.close();
		if (mDao != null)
			mDao.cleanup();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Switches on the result code, not the request code. With result 1 and status extra 1, the
		// order at the returned position is marked commented, so its appraise button later shows
		// the already-rated dialog.
		switch (resultCode)
		{
			case 1:
			{
				if (data != null)
				{
					int status = data.getIntExtra("status", 0);
					if (status == 1)
					{
						// position is the extra that the appraise click put into the intent. If it
						// is absent, the value falls back to row 0.
						int position = data.getIntExtra("position", 0);
						if (orderBeans != null && orderBeans.size() > 0)
						{
							orderBeans.get(position).setCommented(true);
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads the activity's orderBeans field directly, so a reassigned list takes effect at the
	 * next notifyDataSetChanged.
	 */
	private class MyListAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;

		public MyListAdapter(Context context)
		{
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			// A null list counts as zero rows instead of failing.
			return orderBeans == null ? 0 : orderBeans.size();
		}

		@Override
		public OrderBean getItem(int position)
		{
			return orderBeans.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final ViewHolder holder;
			// A new row looks up each child view once and stores them in a ViewHolder in its tag.
			// A recycled row reads that holder back from the tag.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.vallelor_order_listview_item, null);
				holder.content = (RelativeLayout) convertView.findViewById(R.id.content);
				holder.order_no = (TextView) convertView.findViewById(R.id.order_no);
				holder.real_name = (TextView) convertView.findViewById(R.id.real_name);// driver_name
				holder.order_time = (TextView) convertView.findViewById(R.id.order_time);
				holder.start_location = (TextView) convertView.findViewById(R.id.start_location);
				holder.end_location = (TextView) convertView.findViewById(R.id.end_location);

				holder.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
				holder.btn_appraise = (Button) convertView.findViewById(R.id.btn_appraise);
				holder.btn_share = (Button) convertView.findViewById(R.id.btn_share);
				holder.btn_complaints = (Button) convertView.findViewById(R.id.btn_complaints);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// Listeners are set again on every bind, so a recycled row's buttons act on the
			// position it currently shows.
			final OrderBean orderBean = getItem(position);
			// Captured as strings for the delete request and for the intent extras.
			final String ordId = String.valueOf(orderBean.getId());
			final String driverId = String.valueOf(orderBean.getDiverId());
			holder.btn_delete.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(DriverOrderActivity.this);
					builder.setTitle("删除提示");
					builder.setIcon(R.drawable.ic_small_logo);
					String msg = "确定要删除吗?";
					builder.setMessage(msg);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							DialogUtils.showProgressDialog(DriverOrderActivity.this, "删除中...");
							final OrderBean clicked = getItem(position);
							final OrderBean orderBean = new OrderBean();
							orderBean.setType(Constants.order_infow_delete);
							orderBean.setUserType("1");
							// Converts ordId back to an int. Only the id and the type fields
							// describe the order to delete.
							orderBean.setId(Integer.parseInt(ordId));
							new Thread(new Runnable()
							{

								@Override
								public void run()
								{
									try
									{
										boolean isDelete = client.deleteOrderinfo(orderBean);
										Message msg = Message.obtain();
										msg.what = 2;
										msg.arg1 = isDelete ? 1 : 0;
										// The item read on the click is the one removed.
										msg.obj = clicked;
										mHandler.sendMessage(msg);
									}
									catch (BridgeException e)
									{
										mHandler.sendEmptyMessage(4444);
									}
								}
							}).start();

						}
					});
					builder.setNegativeButton("取消", null);
					builder.create().show();
				}
			});

			holder.btn_appraise.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Reads the flag from the live item at this position, so a flag set by
					// onActivityResult is seen here.
					boolean isCommented = getItem(position).getCommented();
					if (!isCommented)
					{
						Intent intent = new Intent(DriverOrderActivity.this, CommentsActivity.class);
						intent.putExtra("diver_id", driverId);
						intent.putExtra("order_no", ordId);
						intent.putExtra("position", position);
						// Request code 1. The result is matched in onActivityResult by result
						// code, not by this request code.
						startActivityForResult(intent, 1);
					}
					else
					{
						new AlertDialog.Builder(DriverOrderActivity.this).setTitle("提示").setMessage("您已经对此次代驾过程进行了评价!").setPositiveButton("确定", null).show();
					}

				}
			});

			holder.btn_share.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(DriverOrderActivity.this, WeiBoShareActivity.class);
					// The share text is the string resource followed by "start-end" locations.
					intent.putExtra("weibomsg", getString(R.string.daijia_weibo_msg) + orderBean.getStartLocation() + "-" + orderBean.getEndLocation());
					startActivity(intent);
				}
			});

			holder.btn_complaints.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent2 = new Intent(DriverOrderActivity.this, ComplaintsActivity.class);
					intent2.putExtra("diver_id", driverId);
					intent2.putExtra("order_no", ordId);
					startActivity(intent2);

				}
			});

			holder.content.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Searches from the parent of the content layout so that details_view can sit
					// beside it. The arrow image is searched inside the content layout itself.
					View deltial_view = (View) v.getParent();
					deltial_view = deltial_view.findViewById(R.id.details_view);
					ImageView img = (ImageView) v.findViewById(R.id.arrows);
					// Visible becomes GONE with the unselected arrow; otherwise the view is shown
					// with the selected arrow. The state is kept on the views, not on the order.
					if (deltial_view.getVisibility() == View.VISIBLE)
					{
						deltial_view.setVisibility(View.GONE);
						img.setImageDrawable(DriverOrderActivity.this.getResources().getDrawable(R.drawable.lease_list_item_arraw_unsp));
					}
					else
					{
						deltial_view.setVisibility(View.VISIBLE);
						img.setImageDrawable(DriverOrderActivity.this.getResources().getDrawable(R.drawable.lease_list_item_arraw_sp));
					}
				}
			});
			holder.start_location.setSelected(true);
			holder.end_location.setSelected(true);
			holder.order_no.setText(String.valueOf(orderBean.getOrderNo()));
			holder.real_name.setText(orderBean.getDiverRealName());
			// String.valueOf prints "null" if the order has no createTime.
			holder.order_time.setText(String.valueOf(orderBean.getCreateTime()));
			holder.start_location.setText(orderBean.getStartLocation());
			holder.end_location.setText(orderBean.getEndLocation());
			return convertView;
		}

		/**
		 * Caches a row's child views so binding does not call findViewById again.
		 */
		public final class ViewHolder
		{
			public RelativeLayout content;
			public TextView order_no;
			public TextView real_name;// driver_name
			public TextView order_time;
			public TextView start_location;
			public TextView end_location;
			private Button btn_delete;
			private Button btn_appraise;// 评价
			private Button btn_share;// 分享
			private Button btn_complaints;// 投诉
		}
	}
}
