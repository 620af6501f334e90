/*
 * Lets the customer rate a driver for an order, using three radio buttons and a text box whose
 * length is limited by a weighted count. driverId, order_no and position come from the launching
 * Intent. On success the activity returns result code 1 with position and status and then
 * finishes. On BridgeException it posts message 2, and the handler shows a toast, opens
 * MainActivity and finishes. The text watcher trims the input so calculateLength stays within
 * MAX_COUNT and keeps the remaining-count label up to date.
 */
package org.valleLor.client.main.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import org.valleLor.client.common.BridgeException;
import org.valleLor.client.main.MainActivity;
import org.valleLor.client.main.R;
import org.valleLor.client.main.datas.BaseActivity;
import org.valleLor.client.main.model.BridgeClient;
import org.valleLor.client.main.utils.SettingToast;

/**
 * <p>
 * Title: CommentsActivity.java
 * </p>
 * <p>
 * Description: 提交评论页面
 * </p>
 */
@SuppressLint( { "HandlerLeak" })
public class CommentsActivity extends BaseActivity {
    private Button commentBtn;
    private Button comments_btn_back;
    private EditText contentText = null;
    private RadioButton pleasedBtn, generalBtn, badBtn;
    private TextView mTextView = null;
    private String driverId;
    private String order_no;
    private int position;
    // Limit in weighted units: characters 1 to 126 count half a unit each, all others one unit,
    // and the total is rounded.
    private static final int MAX_COUNT = 100;
    private int editStart;
    private int editEnd;

    @SuppressLint( { "NewApi", "NewApi", "NewApi", "NewApi", "NewApi",
            "NewApi", "NewApi", "NewApi", "NewApi", "NewApi", "NewApi" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mActivity = this;
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_new_comments);
        mContext = this;
        contentText = (EditText) findViewById(R.id.content);
        contentText.addTextChangedListener(mTextWatcher);
        contentText.setSelection(contentText.length());
        mTextView = (TextView) findViewById(R.id.count);
        pleasedBtn = (RadioButton) findViewById(R.id.pleasedBtn);
        generalBtn = (RadioButton) findViewById(R.id.generalBtn);
        badBtn = (RadioButton) findViewById(R.id.badBtn);
        // mTextView must be found first; this shows the starting remaining count, 100 for an empty
        // box.
        setLeftCount();
        Intent intent = getIntent();
        // The extra keys, including "diver_id", must match what the launching screen puts into the
        // Intent.
        driverId = intent.getStringExtra("diver_id");
        order_no = intent.getStringExtra("order_no");
        position = intent.getIntExtra("position", 0);
        commentBtn = (Button) findViewById(R.id.commentBtn); // 发布评论
        comments_btn_back = (Button) findViewById(R.id.comments_btn_back);
        // 点击确认按钮
        commentBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 客户ID
                String customer_id = MainActivity.myInfoId;
                // 评论内容
                String contents = contentText.getText().toString();
                BridgeClient client = new BridgeClient();
                String comentsType = getComments();
                new Thread(new Runnable() {
                    public void run() {
                try {
                    // The call runs on a worker thread; the result is shown on the UI thread.
                    client.addComments(customer_id, driverId, order_no,
                            contents, comentsType);
                } catch (BridgeException e) {
                    Message m = new Message();
                    m.what = 2;
                    mHandler.sendMessage(m);
                    return;
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                Intent it = new Intent();
                it.putExtra("position", position);
                it.putExtra("status", 1);
                // Result code 1 with position and status lets the caller update the matching row.
                setResult(1, it);
                Toast.makeText(CommentsActivity.this, "评论成功", 0).show();
                finish();
                    }
                });
                    }
                }).start();
            }
        });

        comments_btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private Handler mHandler = new Handler() {
        // Every message, whatever its what value, ends with MainActivity being started and this
        // activity finishing.
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 2:
                SettingToast.setToastStr(mContext, "您的网络不稳定，请稍后重试!");
                break;
            default:
                break;
            }
            super.handleMessage(msg);
            Intent intent;
            intent = new Intent(CommentsActivity.this, MainActivity.class);
            CommentsActivity.this.startActivity(intent);
            CommentsActivity.this.finish();
        };
    };

    /**
     * @Title: getComments
     * @Description: 获取评论类型
     * @return
     */
    private String getComments() {
        // Returns "1", "2" or "3" for pleased, general and bad, or null when none is checked.
        return pleasedBtn.isChecked() ? "1" : generalBtn.isChecked() ? "2"
                : badBtn.isChecked() ? "3" : null;
    }

    /**
     * 限制输入字数
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
            // The selection is read before anything changes; the watcher is removed so that the
            // setText below does not call this method again.
            editStart = contentText.getSelectionStart();
            editEnd = contentText.getSelectionEnd();
            contentText.removeTextChangedListener(mTextWatcher);
            // Each pass deletes the character just before the cursor. With 200 ASCII characters
            // the count is 100; typing a 201st makes it 100.5, which rounds to 101, so that
            // character is deleted again.
            while (calculateLength(s.toString()) > MAX_COUNT) {
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
            contentText.setText(s);
            contentText.setSelection(editStart);
            contentText.addTextChangedListener(mTextWatcher);
            setLeftCount();
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

    };

    /**
     * @Title: calculateLength
     * @Description: 获取字符长度
     * @param c
     * @return
     */
    private long calculateLength(CharSequence c) {
        // Example: "ab中" counts 0.5 + 0.5 + 1 = 2.
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }
        // Math.round rounds halves up, so three ASCII characters (1.5) count as 2.
        return Math.round(len);
    }

    /**
     * 显示剩余字数
     */
    private void setLeftCount() {
        // Shows MAX_COUNT minus the weighted count of the current text, for example 98 after
        // "ab中".
        mTextView.setText(String.valueOf((MAX_COUNT - getInputCount())));
    }

    /**
     * 获取字符长度
     */
    private long getInputCount() {
        return calculateLength(contentText.getText().toString());
    }

}
