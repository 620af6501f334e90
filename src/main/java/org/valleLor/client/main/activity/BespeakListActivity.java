/*
 * Shows the current customer's reservations in a ListView, loads them on a background thread and
 * hands the result back to the UI thread through mHandler. The query replaces the static bespeaks
 * list, and MyListAdapter reads that list directly, so each change to it is followed by
 * notifyDataSetChanged on the UI thread. Row buttons lead to rejectBespeak, which asks for
 * confirmation, deletes the reservation on the server and then removes the row by its position, or
 * to deleteBespeak, which only offers to phone the service centre. Returning from
 * BespeakInfoActivity runs the query again, so new entries appear.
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
import java.util.Date;
import java.util.List;

import org.valleLor.client.common.BridgeException;
import org.valleLor.client.main.MainActivity;
import org.valleLor.client.main.R;
import org.valleLor.client.main.datas.BaseActivity;
import org.valleLor.client.main.model.BridgeClient;
import org.valleLor.client.main.utils.AppUtils;
import org.valleLor.client.main.utils.DialogUtils;
import org.valleLor.client.main.utils.SettingToast;
import org.valleLor.client.main.utils.SystemTime;
import org.valleLor.server.common.BespeakBean;

/**
 * 查看预约列表页面
 */
@SuppressLint("HandlerLeak")
public class BespeakListActivity extends BaseActivity {

    /**
     * Request code for BespeakInfoActivity; onActivityResult matches on it to decide whether to
     * reload the list.
     */
    private static final int CONTACT_REQUEST_CODE = 1;

    private Button btn_back = null;
    private Button btn_add = null;
    private ListView bespeak_list = null;
    /**
     * The ListView shows this view in place of rows whenever the adapter's getCount returns 0.
     */
    static TextView beslistView_empty = null;
    /**
     * Static so the handler and other code reach the same adapter; it is created in initView,
     * which must run before any query result arrives.
     */
    public static MyListAdapter adapter = null;

    /**
     * Read by MyListAdapter for every row; the query thread replaces it as a whole and the delete
     * path removes single entries by index.
     */
    public static List<BespeakBean> bespeaks = null;

    /**
     * Created in onCreate before the first query; both worker threads call it.
     */
    BridgeClient client = null;

    /**
     * Activity.onCreate()
     * 
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mActivity = this;
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.bespeak_list);
        mContext = this;
        client = new BridgeClient();
        // Must come before start_query, because the handler's success branch calls
        // adapter.notifyDataSetChanged and the adapter is only created here.
        initView();
        // Without a network connection only the settings dialog is shown and no query runs, so the
        // list keeps its empty view until a later query.
        if (!AppUtils.checkNet(this)) {
            AppUtils.netSettingDialog(BespeakListActivity.this);
        } else {
            start_query();
        }
    }

    /**
     * 页面渲染
     */
    private void initView() {
        this.btn_back = (Button) findViewById(R.id.bespeak_btn_back);
        this.btn_add = (Button) findViewById(R.id.bespeak_btn_publish);

        this.beslistView_empty = (TextView) this
                .findViewById(R.id.beslistView_empty);
        bespeak_list = (ListView) findViewById(R.id.bespeak_listview);
        bespeak_list.setEmptyView(beslistView_empty);
        btn_back.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        // Starts with an empty list so getCount returns 0 and the empty view shows until the first
        // query result is handed over.
        bespeaks = new ArrayList<BespeakBean>();

        adapter = new MyListAdapter(this);

        bespeak_list.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
        case R.id.bespeak_btn_back:
            this.finish();
            break;
        case R.id.bespeak_btn_publish:
            addBespeak();
            break;

        default:
            break;
        }
    }

    /**
     * @Title: addBespeak
     * @Description: 增加预约
     */
    public void addBespeak() {
        Intent intent = new Intent();
        intent.setClass(this, BespeakInfoActivity.class);
        // Uses startActivityForResult so that returning from the add screen reaches
        // onActivityResult and triggers a reload.
        startActivityForResult(intent, CONTACT_REQUEST_CODE);
    }

    /**
     * The reload runs for this request code whatever resultCode is, so backing out of the add
     * screen without saving also refreshes the list.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case CONTACT_REQUEST_CODE:
            start_query();
            break;

        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 查询预约信息
     */
    public void start_query() {
        // The progress dialog opened here is closed by the handler on message 3 (success) or 4444
        // (failure).
        DialogUtils.showProgressDialog(BespeakListActivity.this, "查询中...");
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The request identifies the customer by MainActivity.myInfoId; the type and user
                // type codes are fixed strings sent with every query.
                BespeakBean bean = new BespeakBean();
                bean.setType("31");
                bean.setCustomerId(MainActivity.myInfoId);
                bean.setUserType("1");
                try {
                    // The returned list goes to the UI thread in message 3, which hands it to the adapter.
                    Message msg = Message.obtain();
                    msg.what = 3;
                    msg.obj = client.queryBespeakList(bean);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    // Any exception from the query becomes message 4444, which closes the progress
                    // dialog and shows a network error toast.
                    mHandler.sendEmptyMessage(4444);
                }
            }
        }).start();

    }

    /**
     * @Title: rejectBespeak
     * @Description: 显示删除预约对话框
     * @param v
     */
    public void rejectBespeak(final View v, final int id, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("删除预约服务");
        builder.setIcon(R.drawable.ic_small_logo);
        String msg = "确定要删除预约服务吗?";
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogUtils.showProgressDialog(BespeakListActivity.this, "删除中...");
                String customer_id = MainActivity.myInfoId;
                final BespeakBean bean = new BespeakBean();
                bean.setCustomerId(customer_id);
                bean.setId(id);
                bean.setType("45");
                // Going up two parents from the clicked button reaches the row view that holds
                // bescheckBth and the tag image, so this relies on how bespeak_list_item nests its
                // views.
                View p = (View) v.getParent().getParent();
                Button deleteBth = (Button) p.findViewById(R.id.bescheckBth);
                ((ImageView) p.findViewById(R.id.tag))
                        .setBackgroundResource(R.drawable.lease_list_item_cancel);
                // The row is marked cancelled and its bescheckBth disabled on the UI thread before
                // the request is sent.
                deleteBth.setEnabled(false);
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // The boolean result goes into arg1 as 1 or 0 and the row index into
                            // arg2, so the handler can decide whether to remove the row without
                            // holding any other state.
                            boolean isDelete = client.rejectbespeakInfo(bean);
                            Message msg = Message.obtain();
                            msg.what = 4;
                            msg.arg1 = isDelete ? 1 : 0;
                            msg.arg2 = position;
                            mHandler.sendMessage(msg);
                        } catch (BridgeException e) {
                            mHandler.sendEmptyMessage(4444);
                        }
                    }
                }).start();

            }
        });

        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * @Title: deleteBespeak
     * @Description: 显示取消预约对话框
     * @param v
     */
    public void deleteBespeak(final View v, final int id, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("取消预约服务");
        builder.setIcon(R.drawable.ic_small_logo);
        String msg = "请拨打客服中心电话取消";
        msg += "13000000000";
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("tel:13000000000"); // 新建一个URI对象
                Intent intent = new Intent(Intent.ACTION_CALL, uri); // 封装数据到intent
                startActivity(intent); // 执行开始
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * Created while the activity is being constructed on the UI thread, so handleMessage runs on
     * the main looper and may touch views and the adapter. Message 3 means the query finished, 4
     * carries a delete result, 4444 a failure, and 2 shows a network toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 4444:
                DialogUtils.closeProgressDialog();
                Toast.makeText(BespeakListActivity.this, "您的网络不稳定，请稍后重试!", 0).show();
                // A failed delete leaves its row as it was bound.
                adapter.notifyDataSetChanged();
                break;
            case 45:
                start_query();
                break;
            case 3:
                DialogUtils.closeProgressDialog();
                List<BespeakBean> obj = (List<BespeakBean>) msg.obj;
                // The adapter reads the static bespeaks list, replaced here on the UI thread.
                bespeaks = obj;
                adapter.notifyDataSetChanged();
                break;
            case 4:
                DialogUtils.closeProgressDialog();
                int isDelete = msg.arg1;
                if (isDelete == 0) {
                    Toast.makeText(BespeakListActivity.this, "删除失败", 0).show();
                    adapter.notifyDataSetChanged();
                } else {
                    int position = msg.arg2;
                    // Removes by index, using the position captured when the row was bound.
                    // Deleting row 2 of 5 leaves 4 rows, and the former rows 3 and 4 become 2 and
                    // 3.
                    bespeaks.remove(position);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(BespeakListActivity.this, "删除成功", 0).show();
                }
                break;

            case 2:
                SettingToast.setToastStr(BespeakListActivity.this, "您的网络不稳定，请稍后重试!");
                break;

            default:
                break;
            }
        };
    };

    /**
     * 预约列表适配器
     * 
     */
    private class MyListAdapter extends BaseAdapter implements
            View.OnClickListener {
        private LayoutInflater inflater = null;

        public MyListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The null guard makes the adapter report zero rows if bespeaks has not been set.
            return bespeaks == null ? 0 : bespeaks.size();
        }

        @Override
        public BespeakBean getItem(int position) {
            return bespeaks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change whenever an earlier row is removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            final ViewHolder holder;
            // Only new rows are inflated and their child views looked up once; recycled rows reuse
            // the ViewHolder stored in the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.bespeak_list_item, null);

                holder.bespeak_part_time_content = (TextView) convertView
                        .findViewById(R.id.bespeak_part_time_content);
                holder.bespeak_start_position_content = (TextView) convertView
                        .findViewById(R.id.bespeak_start_position_content);
                holder.bespeak_end_position_content = (TextView) convertView
                        .findViewById(R.id.bespeak_end_position_content);
                holder.content = (RelativeLayout) convertView
                        .findViewById(R.id.content);
                holder.deleteBth = (Button) convertView
                        .findViewById(R.id.deleteBth);
                holder.bescheckBth = (Button) convertView
                        .findViewById(R.id.bescheckBth);
                holder.besphone = (TextView) convertView
                        .findViewById(R.id.besphone);
                holder.create_time = (TextView) convertView
                        .findViewById(R.id.create_time);
                holder.tag = (ImageView) convertView.findViewById(R.id.tag);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final BespeakBean clientbespeak = getItem(position);
            String part_time = clientbespeak.getDriverTime();
            String start_position = clientbespeak.getStartPosition();
            String end_position = clientbespeak.getEndPosition();
            String create_time = clientbespeak.getCreate_time();
            final String type = clientbespeak.getType();
            final String phone = clientbespeak.getPhone();
            // type must be a numeric string or parseInt throws. Codes without a case in getStatus,
            // such as 31, give resource id 0, which clears the tag background.
            holder.tag.setBackgroundResource(getStatus(Integer.parseInt(type)));
            /**
             * 状态：1 已接单；2 确认；-1 取消；0正在发单；31预约发单
             */
            if ("1".equals(type)) {
                // Recycled rows keep the state of the item they showed before, so each branch sets
                // the buttons and phone text again. The phone number is only shown for status 2
                // (confirmed).
                holder.deleteBth.setEnabled(true);
                holder.besphone.setText("确认后显示手机！");
                holder.deleteBth
                        .setBackgroundResource(R.drawable.clear);
                holder.bescheckBth.setEnabled(true);
            } else if ("2".equals(type)) {
                holder.besphone.setText(phone);
                holder.deleteBth.setEnabled(true);
                holder.bescheckBth.setEnabled(true);
                holder.deleteBth
                        .setBackgroundResource(R.drawable.clear);
            } else if ("-1".equals(type)) {
                holder.besphone.setText("确认后显示手机！");
                holder.bescheckBth.setEnabled(false);
            } else if ("0".equals(type)) {
                holder.deleteBth.setEnabled(true);
                holder.besphone.setText("确认后显示手机！");
                holder.bescheckBth.setEnabled(false);
                holder.deleteBth
                        .setBackgroundResource(R.drawable.clear);
            } else {
                holder.besphone.setText("确认后显示手机！");
                holder.deleteBth.setEnabled(true);
                holder.bescheckBth.setEnabled(true);
                holder.deleteBth
                        .setBackgroundResource(R.drawable.clear);
            }

            // A new listener is attached on every bind so it refers to this row. It toggles
            // besdetails_view, found through the clicked view's parent, and switches the arrow
            // image to match.
            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View deltial_view = (View) v.getParent();

                    deltial_view = deltial_view.findViewById(R.id.besdetails_view);

                    ImageView img = (ImageView) v.findViewById(R.id.arrows);
                    if (deltial_view.getVisibility() == View.VISIBLE) {
                        deltial_view.setVisibility(View.GONE);
                        img.setImageDrawable(getResources().getDrawable(
                                R.drawable.lease_list_item_arraw_unsp));
                    } else {
                        deltial_view.setVisibility(View.VISIBLE);
                        img.setImageDrawable(getResources().getDrawable(
                                R.drawable.lease_list_item_arraw_sp));
                    }
                }
            });

            holder.deleteBth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // Delete rules: status 1 is refused with a toast; status 2 is allowed only
                    // once the driver time has passed, so a driver time one hour ahead of now
                    // shows "代驾未完成"; a time that cannot be parsed is refused; any other status
                    // goes straight to the confirmation dialog.
                    String temptyep = type;
                    // 1已接单 ；2确认；31预约发单
                    if ("1".equals(temptyep)) {
                        Toast.makeText(getApplicationContext(), "请取消后删除！", 1)
                                .show();
                    } else {
                        if ("2".equals(temptyep)) {
                            String deadLine = getItem(position).getDriverTime();
                            Date date = SystemTime.parse(deadLine,
                                    "yyyy-MM-dd HH:mm:ss");
                            if (date == null) {
                                Toast.makeText(BespeakListActivity.this, "时间转换出错", 0)
                                        .show();
                                return;
                            } else {
                                if (date.getTime() > System.currentTimeMillis()) {
                                    Toast.makeText(BespeakListActivity.this, "代驾未完成", 0)
                                            .show();
                                    return;
                                }
                            }
                        }
                        BespeakListActivity.this.rejectBespeak(v, clientbespeak.getId(),
                                position);
                    }
                }
            });
            holder.bescheckBth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    BespeakListActivity.this.deleteBespeak(v, clientbespeak.getId(),
                            position);
                }
            });
            // The raw driver time and creation time strings go through SystemTime.parse before
            // they are displayed.
            part_time = SystemTime.parse(part_time);
            holder.bespeak_part_time_content.setText(part_time);
            holder.bespeak_start_position_content.setText(start_position);
            holder.bespeak_end_position_content.setText(end_position);
            create_time = SystemTime.parse(create_time);
            holder.create_time.setText(create_time);
            return convertView;
        }

        /**
         * Maps a status code to the tag drawable; unknown codes return 0.
         */
        private int getStatus(int status) {
            int rid = 0;
            switch (status) {
            case 2:
                rid = R.drawable.lease_list_item_confim;
                break;
            case 1:
                rid = R.drawable.lease_list_item_access;
                break;
            case -1:
                rid = R.drawable.lease_list_item_cancel;
                break;
            case 0:
                rid = R.drawable.lease_list_item_publish;
                break;
            default:
                break;
            }
            return rid;
        }

        @Override
        public void onClick(View v) {
            View p = (View) v.getParent().getParent();
            RelativeLayout details_view = (RelativeLayout) p
                    .findViewById(R.id.besdetails_view);
            ImageView button = (ImageView) p.findViewById(R.id.tag);
            if (button.getVisibility() == View.VISIBLE) {
                if (details_view.getVisibility() == View.GONE) {
                    details_view.setVisibility(View.VISIBLE);
                } else {
                    details_view.setVisibility(View.GONE);
                }
                MyListAdapter.this.notifyDataSetChanged();
            }
        }

    }

    /**
     * Holds a row's child views in the row's tag so getView does not call findViewById again for
     * recycled rows.
     */
    private class ViewHolder {
        public TextView bespeak_part_time_content;
        public TextView bespeak_start_position_content;
        public TextView bespeak_end_position_content;
        private RelativeLayout content;
        private Button deleteBth;
        private Button bescheckBth;
        public TextView besphone;
        public ImageView tag;
        public TextView create_time;
    }
}
