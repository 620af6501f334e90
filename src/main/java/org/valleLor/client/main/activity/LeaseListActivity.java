/*
 * Shows the current customer's leases in a list, fetched on a background thread and applied on the
 * main thread through a Handler. start_query and delete each show a progress dialog and call
 * BridgeClient off the main thread. They then post a message (1 for a query result, 2 for a delete
 * outcome, 4444 for a BridgeException), and MyHandler turns it into list changes, toasts and
 * closing the dialog. The adapter reads the shared leases field on every call, so each change to
 * it is followed by notifyDataSetChanged. A lease published from LeasePublishActivity comes back
 * through onActivityResult and is put at the top without a new query.
 */
package org.valleLor.client.main.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import org.valleLor.client.main.utils.AppUtils;
import org.valleLor.client.main.utils.DialogUtils;
import org.valleLor.client.main.utils.SystemTime;
import org.valleLor.server.common.ClientLeaseBean;

/**
 * Silences the lint check aimed at non-static inner Handler classes such as MyHandler.
 */
@SuppressLint("HandlerLeak")
public class LeaseListActivity extends BaseActivity{

	private Button btn_back = null;
	
	private Button btn_add = null;
	
	private ListView lease_list = null;
	
	private TextView listView_empty = null;
	
	private MyListAdapter adapter = null;
	
	private MyHandler myHandler = null;
	
	/**
	 * Backing list for the adapter: replaced wholesale by a query result, edited in place by
	 * publish and delete; getCount treats null as empty.
	 */
	private List<ClientLeaseBean> leases = null;
	
	private BridgeClient client = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lease_list);
		// Client and handler are created before initView and start_query, since the query thread
		// uses both.
		client = new BridgeClient();
		myHandler = new MyHandler();
		initView();
		start_query();
	}
	
	/**
	 * 初始化界面
	 */
	private void initView(){
		btn_back = (Button) findViewById(R.id.lease_btn_back);
		btn_add = (Button) findViewById(R.id.lease_btn_publish);
		lease_list = (ListView) findViewById(R.id.lease_listview);
		listView_empty = (TextView) findViewById(R.id.listView_empty);
		lease_list.setEmptyView(listView_empty);
		btn_back.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		// Starts empty, so the adapter reports zero rows and the empty view shows until message 1
		// arrives.
		leases = new ArrayList<ClientLeaseBean>();
		adapter = new MyListAdapter(this);
		lease_list.setAdapter(adapter);
	}
	
	/**
	 * 监听
	 */
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		//返回
		case R.id.lease_btn_back:
			finish();
			break;
		//发布
		case R.id.lease_btn_publish:
			Intent it = new Intent(LeaseListActivity.this,LeasePublishActivity.class);
			// onActivityResult does not check this request code; it reacts only to result code 1
			// with data.
			startActivityForResult(it, 1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 查询列表
	 */
	private void start_query(){
		final boolean bo = AppUtils.checkNet(this);
		// Without a network only the settings dialog appears; no progress dialog or thread is
		// started.
		if(!bo){
			AppUtils.netSettingDialog(this);
		}else{
			DialogUtils.showProgressDialog(this, "数据加载中...");
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					List<ClientLeaseBean> result;
					try {
						// The customer id is held by MainActivity.myInfoId as a decimal string.
						long customer_id = Long.parseLong(MainActivity.myInfoId);
						// The list goes to the handler with message 1, which replaces it on the main
						// thread and tells the adapter.
						result = client.queryLeaseList(customer_id);
					} catch (BridgeException e) {
						// On a bridge failure only message 4444 is sent, which closes the progress
						// dialog and leaves the list as it was.
						myHandler.sendEmptyMessage(4444);
						return;
					}
					myHandler.obtainMessage(1, result).sendToTarget();
				}
			}).start();
		}
	}
	
	/**
	 * 删除
	 * @param lease
	 */
	private void delete(final ClientLeaseBean lease){
		DialogUtils.showProgressDialog(this, "删除中...");
		// The type is set on the same bean object the list holds, before it is sent for deletion.
		lease.setType("52");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				boolean isDelete;
				try {
					isDelete = client.deleteALease(lease);
				} catch (BridgeException e) {
					myHandler.sendEmptyMessage(4444);
					return;
				}
				Message msg = Message.obtain();
				msg.what = 2;
				// The result travels as arg1 (1 or 0) and the bean as obj, so the handler can
				// remove that object from the list.
				msg.arg1 = isDelete ? 1:0;
				msg.obj = lease;
				myHandler.sendMessage(msg);
			}
		}).start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 with a non-null Intent adds a row; any other result changes nothing.
		if (resultCode == 1 && data != null) {
			ClientLeaseBean lease = (ClientLeaseBean) data.getSerializableExtra("lease");
			if(leases == null){
				leases = new ArrayList<ClientLeaseBean>();
			}
			// Inserted at index 0 so the new lease appears first in the list.
			leases.add(0, lease);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 11 is the refresh entry matched in onMenuItemSelected.
		menu.add(0, 11, 2, "刷新");
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case 11:
			// Refresh reruns the whole query, and leases is replaced when message 1 arrives.
			start_query();
			break;
		default:
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	private class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			//查询完成
			case 1:
				// Only the reference is swapped; since the adapter reads leases on each call,
				// notifying is enough to redraw.
				leases = (List<ClientLeaseBean>) msg.obj;
				adapter.notifyDataSetChanged();
				DialogUtils.closeProgressDialog();
				break;
			//删除完成
			case 2:
				DialogUtils.closeProgressDialog();
				int isDelete = msg.arg1;
				ClientLeaseBean lease = (ClientLeaseBean) msg.obj;
				if(isDelete == 1){
					Toast.makeText(LeaseListActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
					// List.remove(Object) finds the bean by equals; the message carries the same
					// object that getItem returned.
					leases.remove(lease);
					adapter.notifyDataSetChanged();
				}else{
					Toast.makeText(LeaseListActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				}
				break;
			//取消完成
			case 3:
				// Message 3 reports a cancel through arg1: 1 redraws the rows and shows success,
				// any other value shows failure.
				DialogUtils.closeProgressDialog();
				if(msg.arg1 == 1){
					adapter.notifyDataSetChanged();
					Toast.makeText(LeaseListActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(LeaseListActivity.this, "取消失败", Toast.LENGTH_SHORT).show();
				}
				break;
			//异常处理
			case 4444:
				DialogUtils.closeProgressDialog();
				Toast.makeText(LeaseListActivity.this, "您的网络不稳定，请稍后重试!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
	
	private class MyListAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		
		
		public MyListAdapter(Context context) {
			super();
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Count is null-safe, while getItem reads leases without a check.
			return leases == null ? 0 : leases.size();
		}

		@Override
		public ClientLeaseBean getItem(int position) {
			return leases.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, so it shifts when a lease is inserted at the top or removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and reused; the holder kept as the view's tag saves the
			// findViewById lookups on reuse.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.lease_list_item, null);
				
				holder.content = (RelativeLayout) convertView.findViewById(R.id.content);
				holder.lease_start_time_content = (TextView)  convertView.findViewById(R.id.lease_start_time_content);
				holder.lease_end_time_content = (TextView) convertView.findViewById(R.id.lease_end_time_content);
				holder.lease_start_position_content = (TextView) convertView.findViewById(R.id.lease_start_position_content);
				holder.create_time = (TextView) convertView.findViewById(R.id.create_time);
				holder.btn_delete = (Button) convertView.findViewById(R.id.lease_btn_delete);
				holder.status = (ImageView) convertView.findViewById(R.id.status);
				holder.scope = (TextView) convertView.findViewById(R.id.scope);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.phone = (TextView) convertView.findViewById(R.id.phone);
				holder.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
				
				convertView.setTag(holder);
			}else{
				holder =(ViewHolder) convertView.getTag();
			}
			// Status is read once per bind and captured by the delete listener, so the check uses
			// the value at bind time.
			final int status = getItem(position).getStatus();
			holder.btn_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Delete is refused for status 1 and, for status 2, while start_time is still
					// ahead; a status 2 lease starting an hour from now is refused, one that
					// started yesterday reaches the confirm dialog. Status 0, 3 and any other
					// value go straight to the dialog.
					if(status == 1){
						Toast.makeText(LeaseListActivity.this, "请先取消商务代驾", Toast.LENGTH_SHORT).show();
					}else{
						if(status == 2){
							long time = getItem(position).getStart_time().getTime();
							long justNow = System.currentTimeMillis();
							if(time > justNow){
								Toast.makeText(LeaseListActivity.this, "代驾未完成，无法删除", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(LeaseListActivity.this);
						builder.setTitle("提醒");
						builder.setMessage("确定删除？");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// getItem runs when the dialog is confirmed, so it takes the bean
								// at this position at that moment.
								delete(getItem(position));
							}
						});
						builder.setNegativeButton("取消", null);
						builder.show();
					}
				}
			});
			// Confirming this dialog starts ACTION_CALL to the service number, which needs the
			// CALL_PHONE permission to place the call.
			holder.btn_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(LeaseListActivity.this);
					builder.setTitle("取消商务代驾服务");
					String msg = "请拨打客服中心电话取消";
					msg += "12345678901";
					builder.setMessage(msg);
					builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Uri uri = Uri.parse("tel:12345678901");
							Intent intent = new Intent(Intent.ACTION_CALL,uri);
							startActivity(intent);
						}
					});
					builder.setNegativeButton("取消", null);
					builder.create().show();
				}
			});
			
			holder.content.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The details panel is looked up through the tapped view's parent, so each row
					// toggles only its own panel, and the arrow icon follows its state.
					View deltial_view = ((View) v.getParent()).findViewById(R.id.details_view);
					ImageView img = (ImageView) v.findViewById(R.id.arrows);
					if(deltial_view.getVisibility() == View.VISIBLE){
						deltial_view.setVisibility(View.GONE);
						img.setImageDrawable(getResources().getDrawable(R.drawable.lease_list_item_arraw_unsp));
					}else{
						deltial_view.setVisibility(View.VISIBLE);
						img.setImageDrawable(getResources().getDrawable(R.drawable.lease_list_item_arraw_sp));
					}
				}
			});
			
			// A recycled row starts with its details folded, as a new one does.
			convertView.findViewById(R.id.details_view).setVisibility(View.GONE);
			((ImageView) convertView.findViewById(R.id.arrows)).setImageDrawable(getResources().getDrawable(R.drawable.lease_list_item_arraw_unsp));
			ClientLeaseBean clientLease = getItem(position);
			String start_time = SystemTime.formatDate(clientLease.getStart_time());
			String end_time = SystemTime.formatDate(clientLease.getEnd_time());
			String start_position = clientLease.getStart_postion();
			String create_time = SystemTime.formatDate(clientLease.getCreate_time());
			holder.lease_start_time_content.setText(start_time);
			holder.lease_end_time_content.setText(end_time);
			holder.lease_start_position_content.setText(start_position);
			holder.create_time.setText(create_time);
			
			// getStatus gives a drawable for status 0 to 3 and 0 for anything else.
			holder.status.setBackgroundResource(getStatus(status));
			
			holder.scope.setText(getSocpe(clientLease.getScope()));
			holder.price.setText(String.valueOf(clientLease.getPrice()));
			
			// For status 0 and 3 the cancel button is hidden but keeps its space in the layout;
			// every other status shows it.
			if(status == 0 || status == 3 ){
				holder.btn_cancel.setVisibility(View.INVISIBLE);
			}else{
				holder.btn_cancel.setVisibility(View.VISIBLE);
			}
			
			// The driver's phone is shown only for status 2; every other status shows a mask.
			if(status == 2){
				holder.phone.setText(clientLease.getDriver_phone());
			}else{
				holder.phone.setText("********");
			}
			return  convertView;
		}
		
		/**
		 * Maps a status to a drawable resource id; a status outside 0 to 3, for example 5, falls
		 * to default and returns 0.
		 */
		private int getStatus(int status){
			int rid = 0;
			switch (status) {
			case 0:
				rid = R.drawable.lease_list_item_publish;
				break;
			case 1:
				rid = R.drawable.lease_list_item_access;
				break;
			case 2:
				rid = R.drawable.lease_list_item_confim;
				break;
			case 3:
				rid = R.drawable.lease_list_item_cancel;
				break;
			default:
				break;
			}
			return rid;
		}
		
		/**
		 * Maps scope 0, 1 and 2 to three area labels; any other value returns the empty string.
		 */
		private String getSocpe(int scope){
			String type = "";
			switch (scope) {
			case 0:
				type = "市内";
				break;
			case 1:
				type = "市外";
				break;
			case 2:
				type = "外省";
				break;
			default:
				break;
			}
			return type;
		}
		
	}
	
	
	/**
	 * 列表项视图
	 */
	private class ViewHolder{
		/**
		 * Views cached once per inflated row and reused through the view's tag.
		 */
		public RelativeLayout content;
		public TextView lease_start_time_content;
		public TextView lease_end_time_content;
		public TextView lease_start_position_content;
		public TextView create_time;
		public Button btn_delete;
		public ImageView status;
		public TextView scope;
		public TextView price;
		public TextView phone;
		public Button btn_cancel;
	}
	
}
