package com.pelrinor.funrun.main;

import static com.pelrinor.funrun.main.LoginActivityTest.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.pelrinor.funrun.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuggestionFeedBackActivityTest {

	@Test
	public void feedbackFromAboutReachesTheServer() throws Exception {
		StandInServer.start();
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		about.findViewById(R.id.feedback_tv).performClick();
		Intent next = shadowOf(about).getNextStartedActivity();
		assertEquals(SuggestionFeedBackActivity.class.getName(), next.getComponent().getClassName());

		// Built from the very intent About started, so whatever extras it carries reach the
		// activity.
		SuggestionFeedBackActivity feedback = Robolectric.buildActivity(SuggestionFeedBackActivity.class, next).setup().get();
		feedback.findViewById(R.id.feedback_btn).performClick(); // nothing written
		awaitToast(feedback, R.string.feedback_fail);
		((EditText) feedback.findViewById(R.id.feedback_content_et)).setText("Show pace & splits, please");
		feedback.findViewById(R.id.feedback_btn).performClick();
		awaitToast(feedback, R.string.feedback_success);
		assertTrue(feedback.isFinishing());
		// The server splits the query at '&' before decoding. The '&' in this text therefore
		// arrives whole only if the app encodes it, and contains checks that the full sentence got
		// through.
		assertTrue(StandInServer.feedback.contains("Show pace & splits, please"));
	}
}
