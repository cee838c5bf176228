/*
 * Steps the main looper one second at a time through SportsTheCountdownActivity. The label must
 * read 3, 2, 1 in turn while the activity stays open, and after the third second the activity
 * finishes with RESULT_OK.
 */
package com.pelrinor.funrun.trajectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.pelrinor.funrun.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SportsTheCountdownActivityTest {

	@Test
	public void counts3_2_1ThenReturnsOk() {
		SportsTheCountdownActivity a = Robolectric.setupActivity(SportsTheCountdownActivity.class);
		TextView tv = (TextView) a.findViewById(R.id.countdown_tv);
		for (String n : new String[]{"3", "2", "1"}) {
			assertEquals(n, tv.getText().toString());
			assertFalse(a.isFinishing());
			// idleFor moves the paused looper's clock one second forward and runs what falls due,
			// one countdown step.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}
}
