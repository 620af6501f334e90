/*
 * "More" menu with three clickable views. Back closes the screen, textView1 opens
 * LegalDeclareActivtiy, and textView2 opens WeiBoShareActivity with the daijia_weibo_msg string
 * passed as the "weibomsg" extra.
 */
package org.valleLor.client.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import org.valleLor.client.main.R;
import org.valleLor.client.main.datas.BaseActivity;
import org.valleLor.client.main.weibo.WeiBoShareActivity;

/**
 * 更多：法律声明与微博分享
 */
public class MoreActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mActivity = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vallelor_more);
		mContext = this;
		findViewById(R.id.more_btn_back).setOnClickListener(this);
		findViewById(R.id.textView1).setOnClickListener(this);
		findViewById(R.id.textView2).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_btn_back:
			finish();
			break;
		case R.id.textView1:
			startActivity(new Intent(this, LegalDeclareActivtiy.class));
			break;
		case R.id.textView2:
			Intent intent = new Intent(this, WeiBoShareActivity.class);
			// The share text comes from string resources, so it can change without a code change.
			intent.putExtra("weibomsg", getString(R.string.daijia_weibo_msg));
			startActivity(intent);
			break;
		}
	}
}
