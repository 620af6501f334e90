/*
 * Contact picker. It loads every phone number from the system contacts, sorted by display name,
 * into a list with a checkbox per row. It returns the checked numbers joined by commas as
 * "numberStr". The checked set is seeded from the "numberStr" and "wNumberStr" extras so earlier
 * choices appear ticked, and the adapter reads and updates that set as boxes are clicked.
 */
package org.valleLor.client.main.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.valleLor.client.main.R;
import org.valleLor.client.main.datas.BaseActivity;

/**
 * 选择联系人：列出通讯录中的号码，勾选后返回以逗号分隔的号码
 */
public class ContactListView extends BaseActivity {
	/**
	 * Each entry is {display name, number with spaces removed}.
	 */
	private final List<String[]> contacts = new ArrayList<String[]>();
	/**
	 * Insertion-ordered set: a number held by several contacts or by both extras is kept once, and
	 * the result lists numbers in the order they were added.
	 */
	private final Set<String> checked = new LinkedHashSet<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list);
		mContext = this;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Both extras feed the same set, so the returned string merges them.
			keepChecked(extras.getString("numberStr"));
			keepChecked(extras.getString("wNumberStr"));
		}
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Spaces are stripped so numbers compare equal to the ones passed in; "123 456"
				// becomes "123456".
				contacts.add(new String[] { cursor.getString(0), cursor.getString(1).replace(" ", "") });
			}
			cursor.close();
		}
		ListView list = (ListView) findViewById(R.id.list);
		list.setEmptyView(findViewById(R.id.empty));
		list.setAdapter(new ContactAdapter());
		findViewById(R.id.btn_add).setOnClickListener(this);
	}

	private void keepChecked(String numbers) {
		if (!TextUtils.isEmpty(numbers)) {
			// Blank pieces are skipped, so " 123, ,456" yields 123 and 456.
			for (String number : numbers.split(",")) {
				if (!TextUtils.isEmpty(number.trim())) {
					checked.add(number.trim());
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the add button has this listener, so any click returns the result with RESULT_OK.
		Intent data = new Intent();
		data.putExtra("numberStr", TextUtils.join(",", checked));
		setResult(RESULT_OK, data);
		finish();
	}

	private class ContactAdapter extends ArrayAdapter<String[]> {
		ContactAdapter() {
			super(ContactListView.this, 0, contacts);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.contact_view, parent, false);
			}
			final String number = getItem(position)[1];
			((TextView) convertView.findViewById(R.id.mname)).setText(getItem(position)[0]);
			((TextView) convertView.findViewById(R.id.msisdn)).setText(number);
			CheckBox check = (CheckBox) convertView.findViewById(R.id.check);
			check.setOnClickListener(null);
			// The tick is read from the set each time, because rows are recycled and a reused view
			// would otherwise keep another contact's state.
			check.setChecked(checked.contains(number));
			check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// By the time onClick runs the box has already toggled, so isChecked gives the
					// new state.
					if (((CheckBox) v).isChecked()) {
						checked.add(number);
					} else {
						checked.remove(number);
					}
				}
			});
			return convertView;
		}
	}
}
