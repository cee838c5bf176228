/*
 * Checks that UserHelpActivity's text page shows the user_help_text string.
 */
package com.pelrinor.funrun.main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserHelpActivityTest {

	@Test
	public void showsTheHelpText() {
		UserHelpActivity a = Robolectric.setupActivity(UserHelpActivity.class);
		assertEquals(a.getString(R.string.user_help_text), AboutActivityTest.text(a, R.id.text_page_tv));
	}
}
