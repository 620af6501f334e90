/*
 * Checks three helpers in isolation, with no server. GeoUtils must give great-circle metres.
 * SystemTime must parse and show server time strings. WheelView must clamp or wrap its current
 * item and report each change to its listener.
 */
package org.valleLor.client.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.valleLor.client.main.utils.GeoUtils;
import org.valleLor.client.main.utils.SystemTime;
import org.valleLor.client.main.widget.ArrayWheelAdapter;
import org.valleLor.client.main.widget.OnWheelChangedListener;
import org.valleLor.client.main.widget.WheelView;

/** The distance, time and wheel rules that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Test
	public void distanceIsTheGreatCircleInMetres() {
		// One degree of latitude: 6378137 m × π / 180 = 111319.49 m.
		assertEquals(111319.49, GeoUtils.distanceByLngLat(121.0, 31.0, 121.0, 32.0), 0.01);
		// One degree of longitude at 31°N shrinks by about cos 31° ≈ 0.8572, so 111319.49 × 0.8572
		// ≈ 95419 m.
		assertEquals(95419.11, GeoUtils.distanceByLngLat(121.0, 31.0, 122.0, 31.0), 0.01);
		assertEquals(0.0, GeoUtils.distanceByLngLat(121.47, 31.23, 121.47, 31.23), 0);
	}

	@Test
	public void serverTimesParseShowAndFailWithNull() {
		Calendar expected = Calendar.getInstance();
		expected.clear();
		// Calendar months count from zero, so 0 is January, and clear() zeroes the milliseconds so
		// the Dates compare equal.
		expected.set(2026, 0, 1, 2, 0, 0);
		assertEquals(expected.getTime(), SystemTime.parse("2026-01-01 02:00:00", "yyyy-MM-dd HH:mm:ss"));
		// Text that does not fit the pattern and null both give null rather than throwing.
		assertNull(SystemTime.parse("明天", "yyyy-MM-dd HH:mm:ss"));
		assertNull(SystemTime.parse(null, "yyyy-MM-dd HH:mm:ss"));
		// The one-argument parse cuts the seconds off, and text it cannot read, like the next
		// line's, comes back unchanged.
		assertEquals("2026-01-20 09:30", SystemTime.parse("2026-01-20 09:30:15"));
		assertEquals("明天", SystemTime.parse("明天"));
		assertEquals("", SystemTime.formatDate(null));
	}

	@Test
	public void theWheelStaysWithinItsItemsOrWrapsWhenCyclic() {
		WheelView wheel = new WheelView(RuntimeEnvironment.getApplication(), null);
		String[] months = new String[12];
		for (int i = 0; i < 12; i++) {
			months[i] = String.valueOf(i + 1);
		}
		wheel.setAdapter(new ArrayWheelAdapter<String>(months, 2));
		final List<String> changes = new ArrayList<String>();
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView w, int oldValue, int newValue) {
				changes.add(oldValue + ">" + newValue);
			}
		});
		// Out of range without cycling, 20 clamps to the last index, 11 ("12"), and -3 clamps to
		// index 0.
		wheel.setCurrentItem(20);
		assertEquals("12", wheel.getCurrentItemValue());
		wheel.setCurrentItem(-3);
		assertEquals("1", wheel.getCurrentItemValue());

		// A drag from y 100 up to y 35, 65 px, moves the wheel from index 0 to index 2 ("3").
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 100, 0));
		wheel.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 35, 0));
		wheel.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, 35, 0));
		assertEquals("3", wheel.getCurrentItemValue());

		wheel.setCyclic(true);
		wheel.setCurrentItem(-1);
		assertEquals("12", wheel.getCurrentItemValue());
		wheel.setCurrentItem(12);
		assertEquals("1", wheel.getCurrentItemValue());
		// The log reads: 0>11 (clamp at 20), 11>0 (clamp at -3), 0>2 (drag), 2>11 (cyclic -1 wraps
		// to the last) and 11>0 (12 wraps to the first).
		assertEquals("[0>11, 11>0, 0>2, 2>11, 11>0]", changes.toString());
	}
}
