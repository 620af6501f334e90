/*
 * Collects a phone number, start point, end point and booking time for a booking request, and
 * sends it to a server through BridgeClient. The confirm button checks the fields in order and
 * rejects any time less than one hour ahead. After the user confirms in a dialog, a background
 * thread makes the network call and passes the outcome to MyHandler on the main thread, which
 * closes the progress dialog and reports the result. The phone and place fields keep a per-key
 * history in the "user_data" preferences, which saveInput writes and initData reads back as
 * drop-down suggestions.
 */
package org.valleLor.client.main.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.valleLor.client.common.BridgeException;
import org.valleLor.client.main.MainActivity;
import org.valleLor.client.main.R;
import org.valleLor.client.main.datas.BaseActivity;
import org.valleLor.client.main.model.BridgeClient;
import org.valleLor.client.main.utils.DialogUtils;
import org.valleLor.server.common.BespeakBean;

/**
 * 预约服务页
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class BespeakInfoActivity extends BaseActivity {

    private AutoCompleteTextView phoneText = null;        //电话
    private AutoCompleteTextView driverStartText = null;  //预约起点
    private AutoCompleteTextView driverEndText = null;    //预约终点
    // Filled only through the date selector opened by setEditTextListener; the keyboard is
    // disabled for it.
    private EditText driverTimeText = null;                //预约时间
    private Button bespeak_btn_back;
    private SharedPreferences sp = null;
    // These three strings are preference keys in "user_data"; each value is a comma-separated
    // history list that saveInput writes and getInput reads.
    private String besp_publish_phone = "besp_publish_phone";
    private String besp_publish_start_position = "besp_publish_start_position";
    private String besp_publish_end_position = "besp_publish_end_position";

    private Button resertBtn;     //重置
    private Button confirmBtn;    //发布预约服务

    private BridgeClient client = null;
    // Created in onCreate on the main thread, so its messages are handled on the UI thread even
    // when the worker thread sends them.
    private MyHandler myHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sp = getSharedPreferences("user_data", MODE_PRIVATE);
        mActivity = this;
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.vallelor_bespeak_info);
        mContext = this;
        myHandler = new MyHandler();

        client = new BridgeClient();

        phoneText = (AutoCompleteTextView) findViewById(R.id.phone);
        driverStartText = (AutoCompleteTextView) findViewById(R.id.driverstart);
        driverEndText = (AutoCompleteTextView) findViewById(R.id.driverend);
        driverTimeText = (EditText) findViewById(R.id.time);

        bespeak_btn_back = (Button) findViewById(R.id.bespeak_btn_back);
        bespeak_btn_back.setOnClickListener(this);

        confirmBtn = (Button) findViewById(R.id.confirmBtn);
        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in field order and stop at the first failure, so only one toast
                // appears and focus moves to that field.
                if (TextUtils.isEmpty(phoneText.getText().toString())) {
                    Toast.makeText(BespeakInfoActivity.this, "手机号码不能为空，请重新输入！", Toast.LENGTH_LONG).show();
                    phoneText.requestFocus();
                    return;
                } else if(!phoneText.getText().toString().matches("(\\+\\d+)?1[3458]\\d{9}$"))
                {
                	Toast.makeText(BespeakInfoActivity.this, "手机号码输入有误，请重新输入！", Toast.LENGTH_LONG).show();
                	phoneText.requestFocus();
                	return;
                }else if (TextUtils.isEmpty(driverStartText.getText().toString())) {
                    Toast.makeText(BespeakInfoActivity.this, "预约起点不能为空，请重新输入！", Toast.LENGTH_LONG).show();
                    driverStartText.requestFocus();
                    return;
                } else if (TextUtils.isEmpty(driverEndText.getText().toString())) {
                    Toast.makeText(BespeakInfoActivity.this, "预约终点不能为空，请重新输入！", Toast.LENGTH_LONG).show();
                    driverEndText.requestFocus();
                    return;
                } else if (TextUtils.isEmpty(driverTimeText.getText().toString())) {
                    Toast.makeText(BespeakInfoActivity.this, "预约时间不能为空，请重新输入！", Toast.LENGTH_LONG).show();
                    driverTimeText.requestFocus();
                    return;
                } else {
                    //判断预约时间是否小于1小时
                    String driverTime = driverTimeText.getText().toString();
                    // The selector text is expected as five dash-separated parts,
                    // year-month-day-hour-minute, rebuilt below as "yyyy-MM-dd HH:mm:00" so the
                    // same format can parse it. Extra parts beyond five are ignored.
                    String[] time = driverTime.split("\\-");
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    String datetime = "";
                    Date orderDate = null;
                    if (time.length >= 5) {
                        datetime = time[0] + "-" + time[1] + "-" + time[2] + " " + time[3] + ":" + time[4] + ":00";
                        try {
                            orderDate = format.parse(datetime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            // On a parse failure the click just returns, with no toast.
                            return;
                        }
                    }

                    Date date = new Date();
                    Calendar c = Calendar.getInstance();
                    // Adds one hour to the current time. Formatting and re-parsing it with the
                    // same pattern drops the milliseconds, so both dates are compared at the same
                    // precision.
                    c.add(Calendar.HOUR, +1);
                    String oneHoursAgoTime = format.format(c.getTime());

                    try {
                        date = format.parse(oneHoursAgoTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        return;
                    }

                    // Rejects only when now plus one hour is strictly after the booking, so a
                    // booking exactly one hour ahead to the second is accepted.
                    if (date.after(orderDate)) {
                        Toast.makeText(BespeakInfoActivity.this, "预约时间不能低于1个小时 ，请重新输入！", Toast.LENGTH_LONG).show();
                        driverTimeText.requestFocus();
                        return;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(BespeakInfoActivity.this);
                    builder.setTitle("发布预约服务");
                    builder.setIcon(R.drawable.ic_small_logo);
                    String msg = "确定要发布预约服务吗?";
                    builder.setMessage(msg);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            DialogUtils.showProgressDialog(BespeakInfoActivity.this, "发布中...");

                            // The customer id comes from a static field on MainActivity, so that
                            // screen must have set it before this one publishes.
                            String customer_id = MainActivity.myInfoId;
                            String phone = phoneText.getText().toString();
                            String driverStart = driverStartText.getText().toString();
                            String driverEnd = driverEndText.getText().toString();
                            String driverTime = driverTimeText.getText().toString();

                            final BespeakBean bean = new BespeakBean();
                            bean.setCustomerId(customer_id);
                            bean.setPhone(phone);
                            bean.setDriverTime(driverTime);
                            bean.setStartPosition(driverStart);
                            bean.setEndPosition(driverEnd);
                            bean.setType("30");
                            // The network call runs off the main thread. Its result is sent to
                            // myHandler as what=1 with the Boolean in obj, or as what=4444 when
                            // BridgeException is thrown.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        boolean flag = client.addbespeakInfo(bean);
                                        Message msg = Message.obtain();
                                        msg.what = 1;
                                        msg.obj = flag;
                                        myHandler.sendMessage(msg);
                                    } catch (BridgeException e) {
                                        myHandler.sendEmptyMessage(4444);
                                    }
                                }
                            }).start();

                            driverStartText = (AutoCompleteTextView) findViewById(R.id.driverstart);
                            driverEndText = (AutoCompleteTextView) findViewById(R.id.driverend);
                            // The history is saved as soon as the user confirms, before the server
                            // replies, so inputs are remembered even if publishing fails.
                            saveInput(besp_publish_phone, phoneText);
                            saveInput(besp_publish_start_position, driverStartText);
                            saveInput(besp_publish_end_position, driverEndText);
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create().show();
                }
            }
        });

        resertBtn = (Button) findViewById(R.id.resertBtn);
        resertBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the visible fields; the saved history in preferences is kept.
                phoneText.setText("");
                driverStartText.setText("");
                driverEndText.setText("");
                driverTimeText.setText("");
            }
        });
        // This listener is replaced at once by the one setEditTextListener installs, because a
        // view holds a single click listener. The time field's clicks therefore go to the date
        // selector and never reach this activity's onClick.
        driverTimeText.setOnClickListener(this);
        driverTimeText.setCursorVisible(false);
        setEditTextListener(driverTimeText);
        initData();
    }


    // The same steps run for each of the three history fields. A field with no saved history gets
    // no adapter and no drop-down listeners.
    private void initData() {
        //电话
        String[] phoneArray = getInput(besp_publish_phone);
        if (phoneArray != null && phoneArray.length > 0) {
            int i = 0;
            // Caps the suggestions at the five newest entries. saveInput prepends, so the front of
            // the array holds the latest inputs.
            if (phoneArray.length > 5) {
                i = 5;
            } else {
                i = phoneArray.length;
            }

            String[] historys = new String[i];
            System.arraycopy(phoneArray, 0, historys, 0, i);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>
                    (this, android.R.layout.simple_dropdown_item_1line, historys);
            phoneText.setAdapter(adapter);

            // With three or more suggestions the list height is set to a fixed 150 pixels. Shorter
            // lists use the default height.
            if (i > 2) {
                phoneText.setDropDownHeight(150);
            }
            // A threshold of 1 lets filtering start after one typed character. The focus and click
            // listeners below also open the full list with no typing.
            phoneText.setThreshold(1);
            phoneText.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    AutoCompleteTextView view = (AutoCompleteTextView) v;
                    if (hasFocus) {
                        // Opens the suggestions as soon as the field gains focus, without waiting
                        // for a keystroke.
                        view.showDropDown();
                    }
                }

            });
            phoneText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    AutoCompleteTextView view = (AutoCompleteTextView) arg0;
                    view.showDropDown();
                }

            });
        }

        //商家预约发布输入预约起点
        String[] startPositionArray = getInput(besp_publish_start_position);
        if (startPositionArray != null && startPositionArray.length > 0) {

            int i = 0;
            if (startPositionArray.length > 5) {
                i = 5;
            } else {
                i = startPositionArray.length;
            }

            String[] historys = new String[i];
            System.arraycopy(startPositionArray, 0, historys, 0, i);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>
                    (this, android.R.layout.simple_dropdown_item_1line, historys);
            driverStartText.setAdapter(adapter);

            if (i > 2) {
                driverStartText.setDropDownHeight(150);
            }
            driverStartText.setThreshold(1);
            driverStartText.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    AutoCompleteTextView view = (AutoCompleteTextView) v;
                    if (hasFocus) {
                        view.showDropDown();
                    }
                }
            });
            driverStartText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    AutoCompleteTextView view = (AutoCompleteTextView) arg0;
                    view.showDropDown();
                }

            });
        }
        //商家预约发布输入预约终点
        String[] endPositionArray = getInput(besp_publish_end_position);
        if (endPositionArray != null && endPositionArray.length > 0) {

            int i = 0;
            if (endPositionArray.length > 5) {
                i = 5;
            } else {
                i = endPositionArray.length;
            }

            String[] historys = new String[i];
            System.arraycopy(endPositionArray, 0, historys, 0, i);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>
                    (this, android.R.layout.simple_dropdown_item_1line, historys);
            driverEndText.setAdapter(adapter);

            if (i > 2) {
                driverEndText.setDropDownHeight(150);
            }

            driverEndText.setThreshold(1);
            driverEndText.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    AutoCompleteTextView view = (AutoCompleteTextView) v;
                    if (hasFocus) {
                        view.showDropDown();
                    }
                }
            });
            driverEndText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    AutoCompleteTextView view = (AutoCompleteTextView) arg0;
                    view.showDropDown();
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // Only the back button reaches here; any other view id does nothing.
        switch (vid) {
            case R.id.bespeak_btn_back:
                this.finish();
                break;
        }
    }


    /**
     * 给EdtiText设置相关属性及监听
     *
     * @参数 editText
     * @返回类型 void
     */
    public void setEditTextListener(EditText editText) {
        // Making the field unfocusable and setting TYPE_NULL stops the soft keyboard. The only way
        // to enter a value is the selector that DialogUtils opens.
        editText.clearFocus();
        editText.setFocusable(false);
        editText.setInputType(InputType.TYPE_NULL);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String time = ((EditText) v).getText().toString();
                    // The field's current text is passed in, together with mDialog and mIsShowed,
                    // which come from BaseActivity.
                    DialogUtils.createDateSelector(mContext, mDialog, (EditText) v, mIsShowed, time);
                } else {
                    DialogUtils.destroyDialog(mDialog);
                }
                // Set to true after every focus change, whether focus was gained or lost.
                mIsShowed = true;
            }
        });
        editText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The flag is set before the call so createDateSelector receives true on every
                // click.
                mIsShowed = true;
                String time = ((EditText) v).getText().toString();
                DialogUtils.createDateSelector(mContext, mDialog, (EditText) v, mIsShowed, time);

            }
        });
    }


    /**
     * 读取输入历史纪录
     *
     * @param field
     * @return 历史纪录，无纪录时为null
     */
    private String[] getInput(String field) {
        String history = sp.getString(field, "");
        // An empty or missing key gives null, and callers check for that. String.split drops
        // trailing empty strings, so a stored "b,a," reads back as ["b","a"].
        return TextUtils.isEmpty(history) ? null : history.split(",");
    }

    /**
     * 添加输入历史纪录
     *
     * @param field
     * @param autoEdit
     * @返回类型 void
     */
    private void saveInput(String field, AutoCompleteTextView autoEdit) {
        String value = autoEdit.getText().toString();
        if (TextUtils.isEmpty(value)) {
            return;
        }
        String history = sp.getString(field, "");
        // Every stored entry ends with a comma. Adding a leading comma to the history lets the
        // first entry match too, so the check finds whole entries only. Example: with history
        // "b,a,", saving "a" checks ",b,a," for ",a," and finds it, so nothing changes. Saving "c"
        // stores "c,b,a,".
        if (!("," + history).contains("," + value + ",")) {
            history = value + "," + history;
            // commit() writes the change to storage synchronously before it returns.
            sp.edit().putString(field, history).commit();
        }
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 1:
                    DialogUtils.closeProgressDialog();

                    // what=1 always carries a Boolean from the worker thread, so the unboxing cast
                    // relies on that contract.
                    boolean flag = (Boolean) msg.obj;
                    if (flag) {
                        Toast.makeText(BespeakInfoActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                        // Success closes this screen; on failure the screen stays open with the
                        // inputs intact, so the user can retry.
                        BespeakInfoActivity.this.finish();
                    } else {
                        Toast.makeText(BespeakInfoActivity.this, "发布失败。", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Sent when the BridgeException is caught in the worker thread. It also closes the
                // progress dialog, so no message code leaves it showing.
                case 4444:
                    DialogUtils.closeProgressDialog();
                    Toast.makeText(BespeakInfoActivity.this, "网络不稳定，请重新发布！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

}
