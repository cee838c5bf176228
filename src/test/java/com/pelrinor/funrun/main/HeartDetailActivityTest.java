/*
 * Opens the heart detail screen and checks that its back button finishes it.
 */
package com.pelrinor.funrun.main;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeartDetailActivityTest {

	@Test
	public void backClosesIt() {
		HeartDetailActivity a = Robolectric.setupActivity(HeartDetailActivity.class);
		a.findViewById(R.id.ib_heart_back).performClick();
		assertTrue(a.isFinishing());
	}
}
