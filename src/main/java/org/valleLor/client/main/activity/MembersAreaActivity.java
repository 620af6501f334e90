/*
 * Members area menu. Back closes the screen, and the integeral_query item opens
 * IntegeralQueryActivity.
 */
package org.valleLor.client.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import org.valleLor.client.main.R;
import org.valleLor.client.main.datas.BaseActivity;

/**
 * 会员专区
 */
public class MembersAreaActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vallelor_members_area);
		mContext = this;
		findViewById(R.id.membersarea_btn_back).setOnClickListener(this);
		findViewById(R.id.integeral_query).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the two views registered in onCreate have this listener, so these two cases cover
		// every click.
		switch (v.getId()) {
		case R.id.membersarea_btn_back:
			finish();
			break;
		case R.id.integeral_query:
			startActivity(new Intent(this, IntegeralQueryActivity.class));
			break;
		}
	}
}
