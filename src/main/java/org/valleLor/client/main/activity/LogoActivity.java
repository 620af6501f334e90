/*
 * Shows a three-page swipe guide on first launch, then hands off to AnimationActivity. An
 * "isfirst" flag in the "user_data" preferences decides: when it is true the guide is built, with
 * one indicator dot per page; otherwise AnimationActivity starts and this activity finishes at
 * once. The start button on the last page continues only when the disclaimer box is checked, then
 * clears the flag so later launches skip the guide. GuidePageAdapter serves the prebuilt pages,
 * and GuidePageChangeListener moves the highlighted dot.
 */
package org.valleLor.client.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.valleLor.client.main.AnimationActivity;
import org.valleLor.client.main.R;
import org.valleLor.client.main.datas.ExitClass;

/**
 * 引导页
 */
public class LogoActivity extends Activity {

	private LayoutInflater inflater = null;
	private ViewGroup viewPoints = null;
	/**
	 * Parallel to pages: points[i] is the dot for page i.
	 */
	private ImageView[] points = null;
	private ViewPager viewPagers = null;
	private List<View> pages = null;
	private Button btn_start = null;
	private CheckBox chk_pro = null;
	private TextView text_pro = null;

	private SharedPreferences sp = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Intent it = new Intent(this,AnimationActivity.class);
		
		sp = getSharedPreferences("user_data", Context.MODE_PRIVATE);
		// Defaults to true, so a fresh install with no saved value shows the guide.
		boolean isfirst = sp.getBoolean("isfirst", true);
		
		if(isfirst){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_logo_layout);
			//添加进退出组中
			ExitClass.getInstance().addActivity(this);
			
			inflater = this.getLayoutInflater(); 
			// Must run before the dot loop, which adds each dot to viewPoints.
			initView();
			pages = new ArrayList<View>();
			pages.add(inflater.inflate(R.layout.activity_logo_pages_item1, null));
			pages.add(inflater.inflate(R.layout.activity_logo_pages_item2, null));
			pages.add(inflater.inflate(R.layout.activity_logo_pages_item3, null));
			
			points = new ImageView[pages.size()];
			for(int i=0;i<pages.size();i++){
				ImageView point = new ImageView(LogoActivity.this);
				// LayoutParams sizes are in pixels, so each dot is 20 by 20 pixels.
				point.setLayoutParams(new LinearLayout.LayoutParams(20,20));
				point.setPadding(20, 0, 20, 0);
				// The pager opens on page 0, so its dot starts focused.
				if(i==0){
					point.setBackgroundResource(R.drawable.page_indicator_focused);
				}else{
					point.setBackgroundResource(R.drawable.page_indicator);
				}
				points[i] = point;
				viewPoints.addView(point);
			}
			viewPagers.setAdapter(new GuidePageAdapter());
			viewPagers.setOnPageChangeListener(new GuidePageChangeListener());
			
			// These controls belong to the last page's inflated view, not to the activity layout,
			// so they are looked up there.
			btn_start = (Button) pages.get(pages.size()-1).findViewById(R.id.btn_start);
			chk_pro = (CheckBox) pages.get(pages.size()-1).findViewById(R.id.chk_pto);
			text_pro = (TextView) pages.get(pages.size()-1).findViewById(R.id.text_pro);
			btn_start.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean isChecked = chk_pro.isChecked();
					if(!isChecked){
						Toast.makeText(LogoActivity.this, "请同意免责声明", Toast.LENGTH_SHORT).show();
					}else {
						startActivity(it);
						// The flag is cleared only after the user agrees; commit writes it
						// synchronously before finish.
						sp.edit().putBoolean("isfirst", false).commit();
						finish();
					}
				}
			});
			// setFlags replaces the paint's existing flags with the underline flag alone.
			text_pro.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			text_pro.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent legal = new Intent(LogoActivity.this,LegalDeclareActivtiy.class);
					startActivity(legal);
					
				}
			});
		}else {
			startActivity(it);
			this.finish();
		}
	}

	private void initView() {
		viewPagers = (ViewPager) findViewById(R.id.viewPages);
		viewPoints = (ViewGroup) findViewById(R.id.viewGroup);
	}
	
	/**
	 * Pages are inflated once and reused. instantiateItem adds the stored view and returns that
	 * same view as its key, so isViewFromObject can compare by identity. saveState and
	 * restoreState keep no adapter state.
	 */
	private class GuidePageAdapter extends PagerAdapter{
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pages.get(position));
		}
		
		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}
		@Override
		public Parcelable saveState() {
			return null;
		}
		
		
	}
	
	private class GuidePageChangeListener implements ViewPager.OnPageChangeListener{
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Focuses the selected dot and resets every other dot; for example, selecting page 2
			// highlights points[2] and resets points[0] and points[1].
			for(int i=0;i<points.length;i++){
				points[position].setBackgroundResource(R.drawable.page_indicator_focused);
		        if(position != i){
		        	points[i].setBackgroundResource(R.drawable.page_indicator);
		        }
		    }
		}
	}
}
