/*
 * Shows a static legal declaration screen whose back button closes it; the activity is registered
 * with ExitClass when created.
 */
package org.valleLor.client.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import org.valleLor.client.main.R;
import org.valleLor.client.main.datas.ExitClass;

public class LegalDeclareActivtiy extends Activity{
	
	private Button btn_back = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitClass.getInstance().addActivity(LegalDeclareActivtiy.this);
		setContentView(R.layout.activity_legaldeclare_layout);
		
		// initView must run before the listener is attached, since btn_back is null until it is
		// looked up.
		initView();
		
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
				
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		
	}

}
