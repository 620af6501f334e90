package org.valleLor.client.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.valleLor.client.main.activity.LogoActivity;

/**
 * The app's start under Robolectric, its host: LogoActivity, the disclaimer agreed, the splash,
 * then the main screen against the replacement server; prints what each screen shows. Run by the
 * README's start command, not by the test run.
 */
public class AppStart extends AppTestSupport {
	@Test
	public void start() throws Exception {
		LogoActivity logo = start(LogoActivity.class).get();
		((ViewPager) logo.findViewById(R.id.viewPages)).setCurrentItem(2);
		print(logo);
		((CheckBox) logo.findViewById(R.id.chk_pto)).setChecked(true);
		click(logo, R.id.btn_start);
		AnimationActivity splash = next(logo, AnimationActivity.class);
		print(splash);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		MainActivity main = next(splash, MainActivity.class);
		waitFor(() -> MainActivity.myInfo != null);
		print(main);
		System.out.println("talk channel open as " + MainActivity.myInfo + " (id " + MainActivity.myInfoId + ")");
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view.getContentDescription() != null) {
			System.out.println("  [" + view.getContentDescription() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
