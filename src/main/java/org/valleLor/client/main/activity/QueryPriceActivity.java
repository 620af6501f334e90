/*
 * Shows the fee query screen as a title-less layout whose only wired control is a back button that
 * finishes the activity.
 */
package org.valleLor.client.main.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import org.valleLor.client.main.R;
import org.valleLor.client.main.datas.BaseActivity;

/**
 * 功能：查询费用
 * 
 */
public class QueryPriceActivity extends BaseActivity {
    private Button queryprice_btn_back;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        mActivity = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_queryprice);
		mContext = this;
		queryprice_btn_back = (Button) findViewById(R.id.queryprice_btn_back);
		queryprice_btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				QueryPriceActivity.this.finish();
			}
		});
    }
	
}
