/*
 * Splash screen that fades in the logo. Once the animation's own duration has passed, it opens
 * MainActivity and finishes itself so Back does not return here.
 */
package org.valleLor.client.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import org.valleLor.client.main.datas.ExitClass;

/**
 * 启动动画页：播放标志渐显动画后进入主界面
 */
public class AnimationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with ExitClass so that a full exit also closes this screen.
		ExitClass.getInstance().addActivity(this);
		// Must come before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vallelor_animation);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
		findViewById(R.id.image).startAnimation(animation);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(AnimationActivity.this, MainActivity.class));
				finish();
			}
		}, animation.getDuration());
	}
}
