/*
 * Checks the about screen's version label and the two rows it opens. It then checks the theme that
 * three screens take from the stored select_style and, for style 2, from the local hour. localHour
 * moves the JVM's default time zone, so tearDown restores the zone saved when the test object was
 * made.
 */
package com.pelrinor.funrun.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Shared with AppVersionDetailsActivityTest to read a TextView's text as a String.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsVersionBeta_feedbackAndPrivacyRowsOpenTheirScreens() {
		AboutActivity a = Robolectric.setupActivity(AboutActivity.class);
		assertEquals("1.0 (beta)", text(a, R.id.version_code));
		a.findViewById(R.id.feedback_tv).performClick();
		assertEquals(SuggestionFeedBackActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.privacy_policy_tv).performClick();
		Intent privacy = shadowOf(a).getNextStartedActivity();
		assertEquals(PrivacyPolicyActivity.class.getName(), privacy.getComponent().getClassName());
		Activity p = Robolectric.buildActivity(PrivacyPolicyActivity.class, privacy).setup().get();
		assertEquals(a.getString(R.string.privacy_policy_text), text(p, R.id.text_page_tv));
	}

	@Test
	public void aboutAlarmAndSettingHelpTakeTheStoredTheme_autoByTheHour() {
		Class<?>[] screens = {AboutActivity.class, AlarmClockActivity.class, SettingHelpActivity.class};
		// style, local hour, theme
		int[][] cases = {{0, 20, R.style.KCTStyleWhite}, {1, 10, R.style.KCTStyleBlack},
				{2, 10, R.style.KCTStyleWhite}, {2, 20, R.style.KCTStyleBlack}};
		// Style 0 gives white and style 1 gives black at any hour. Style 2 follows the hour: white
		// at 10 and black at 20.
		for (int[] c : cases) {
			// commit writes the style before the screens are created, because each screen reads it
			// when it starts.
			Hosting.app().getSharedPreferences("style_preference", 0).edit().putInt("select_style", c[0]).commit();
			Hosting.localHour(c[1]);
			for (Class<?> screen : screens) {
				Activity a = Robolectric.setupActivity(screen.asSubclass(Activity.class));
				// The message names the screen, style and hour, so a failing case can be told
				// apart.
				assertEquals(screen.getSimpleName() + " " + c[0] + "@" + c[1], c[2], a.getThemeResId());
			}
		}
	}
}
