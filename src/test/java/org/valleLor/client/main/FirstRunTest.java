/*
 * Walks the first-run guide on LogoActivity: its three pages, the disclaimer link, and the start
 * button, which is refused until the checkbox is ticked. After that, the splash opens MainActivity
 * once three seconds of main-looper time pass. A second LogoActivity, only created, finishes at
 * once and goes straight to the splash, because the first run stored isfirst as false in the
 * user_data preferences.
 */
package org.valleLor.client.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.valleLor.client.main.activity.LegalDeclareActivtiy;
import org.valleLor.client.main.activity.LogoActivity;

/** The first-run guide, its disclaimer and the splash. */
public class FirstRunTest extends AppTestSupport {
	@Test
	public void guideAsksForTheDisclaimerThenOpensTheSplashAndMainOnce() throws Exception {
		LogoActivity logo = start(LogoActivity.class).get();
		ViewPager pager = (ViewPager) logo.findViewById(R.id.viewPages);
		assertEquals(3, pager.getAdapter().getCount());

		pager.setCurrentItem(2);
		click(logo, R.id.text_pro);
		assertEquals(LegalDeclareActivtiy.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());

		// Without the tick, start only shows a toast and the guide stays open.
		click(logo, R.id.btn_start);
		assertEquals("请同意免责声明", ShadowToast.getTextOfLatestToast());
		assertFalse(logo.isFinishing());

		((CheckBox) logo.findViewById(R.id.chk_pto)).setChecked(true);
		click(logo, R.id.btn_start);
		assertTrue(logo.isFinishing());
		AnimationActivity splash = next(logo, AnimationActivity.class);
		// Advancing the looper clock three seconds runs the splash's delayed step, which finishes
		// it and starts the main screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.isFinishing());
		next(splash, MainActivity.class);

		LogoActivity again = Robolectric.buildActivity(LogoActivity.class).create().get();
		assertTrue(again.isFinishing());
		assertEquals(AnimationActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertFalse(again.getSharedPreferences("user_data", Context.MODE_PRIVATE).getBoolean("isfirst", true));
	}
}
