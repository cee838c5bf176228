/*
 * Checks the bracelet tab's theme row. Its popup wheel offers white (item 0), black (item 1) and
 * automatic (item 2). Confirming saves "select_style", applies the matching theme and its
 * background to MainActivity, and broadcasts KCT_STYLE_SWITCH_ACTION. The broadcast goes out for a
 * changed choice and for automatic every time, but not for an unchanged fixed choice.
 */
package com.pelrinor.funrun.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.pelrinor.funrun.main.Hosting;
import com.pelrinor.funrun.main.MainActivity;
import com.pelrinor.funrun.main.R;
import com.pelrinor.funrun.view.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BluetoothServiceFragmentThemeTest {
	/**
	 * Captured at construction so tearDown can put back whatever default zone was changed for the
	 * test's local hour.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private MainActivity main;
	private PopupWindow popup;

	@Before
	public void setUp() throws Exception {
		Hosting.reset();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** Opens the theme row's popup from the bracelet tab and gives its wheel. */
	private WheelView openThemeRow() {
		Hosting.tab(main, R.id.iv_personal_bleservice, "bluetoothServiceFragment").findViewById(R.id.switch_skin_tv).performClick();
		popup = shadowOf(Hosting.app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (WheelView) popup.getContentView().findViewById(R.id.targetWheel);
	}

	/** Confirms; checks the stored style, the theme, its background on the main content and how many style broadcasts there have been. */
	private void confirm(int style, int theme, int broadcasts) {
		popup.getContentView().findViewById(R.id.btnConfirm).performClick();
		Hosting.idle();
		assertFalse(popup.isShowing());
		assertEquals(style, main.getSharedPreferences("style_preference", 0).getInt("select_style", -1));
		assertEquals(theme, main.getThemeResId());
		// The expected background is colorBackground resolved on a fresh Theme, so the expected
		// colour comes from the theme resource alone.
		Resources.Theme shown = main.getResources().newTheme();
		shown.applyStyle(theme, true);
		TypedValue background = new TypedValue();
		shown.resolveAttribute(android.R.attr.colorBackground, background, true);
		View content = (View) main.findViewById(R.id.container).getParent();
		assertEquals(background.data, ((ColorDrawable) content.getBackground()).getColor());
		Intent last = null;
		int n = 0;
		// The shadow application keeps every broadcast since the test began, so the count is
		// cumulative across confirms and the last broadcast must carry the chosen style.
		for (Intent it : shadowOf(Hosting.app()).getBroadcastIntents()) {
			if (it.getAction().equals("KCT_STYLE_SWITCH_ACTION")) {
				last = it;
				n++;
			}
		}
		assertEquals(broadcasts, n);
		assertEquals(style, last.getIntExtra("select_style", -1));
	}

	@Test
	public void themeWheelSavesAndBroadcasts_autoAlwaysOthersOnlyWhenChanged_mainRebuilds() {
		Hosting.localHour(20);
		main = Hosting.startMain();
		assertEquals(R.style.KCTStyleBlack, main.getThemeResId());
		WheelView wheel = openThemeRow();
		assertEquals(1, wheel.getCurrentItem());
		// the user drags the wheel one item down, from black to white
		long t = SystemClock.uptimeMillis();
		int[] ys = {100, 115, 130, 145, 145};
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Events 300 ms apart move the finger 45 px down in 15 px steps, and the UP lifts at
			// the last position.
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 300, action, 50, ys[i], 0));
		}
		// One second of looper time lets the wheel's scroll settle on an item before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, wheel.getCurrentItem());
		confirm(0, R.style.KCTStyleWhite, 1);

		// Confirming white again while white is stored leaves the broadcast count at 1.
		openThemeRow().setCurrentItem(0);
		confirm(0, R.style.KCTStyleWhite, 1);
		// auto at 20:00 is black; it is sent again although already stored
		for (int n = 2; n <= 3; n++) {
			openThemeRow().setCurrentItem(2);
			confirm(2, R.style.KCTStyleBlack, n);
		}
	}
}
