/*
 * Shows locally stored system messages. onCreate reads every row of system_message once, sorted by
 * msg_id descending, and turns each into {title, content, formatted time, state label}. It then
 * hands that list to an inline adapter. The back button closes the screen.
 */
package org.valleLor.client.main.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.valleLor.client.main.R;
import org.valleLor.client.main.datas.BaseActivity;
import org.valleLor.client.main.sql.Dao;
import org.valleLor.client.main.utils.SystemTime;

/**
 * 我的消息：已保存的系统消息，最新的在前
 */
public class MyNewsActivity extends BaseActivity {
	private final List<String[]> news = new ArrayList<String[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_mynews);
		mContext = this;
		Dao dao = new Dao(this);
		Cursor c = dao.query("system_message", new String[] { "msg_title", "msg_content", "create_time", "flag" },
				null, null, "msg_id desc");
		while (c.moveToNext()) {
			// create_time is stored as text holding milliseconds since the epoch; a non-numeric
			// value makes Long.parseLong throw.
			String time = SystemTime.formatDate(new Date(Long.parseLong(c.getString(2))));
			// A flag of 0 shows the "新消息" label, and any other value leaves it blank.
			news.add(new String[] { c.getString(0), c.getString(1), time, c.getInt(3) == 0 ? "新消息" : "" });
		}
		c.close();
		dao.cleanup();
		ListView list = (ListView) findViewById(R.id.mynews_list);
		list.setEmptyView(findViewById(R.id.mynews_empty));
		list.setAdapter(new ArrayAdapter<String[]>(this, 0, news) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled and all four fields are set every time, so no text from an
				// earlier row remains.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.vallelor_mynews_listview_item, parent, false);
				}
				String[] item = getItem(position);
				((TextView) convertView.findViewById(R.id.news_Title)).setText(item[0]);
				((TextView) convertView.findViewById(R.id.news_Content)).setText(item[1]);
				((TextView) convertView.findViewById(R.id.news_Time)).setText(item[2]);
				((TextView) convertView.findViewById(R.id.newsState)).setText(item[3]);
				return convertView;
			}
		});
		findViewById(R.id.mynews_btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered, so any click closes the screen.
		finish();
	}
}
