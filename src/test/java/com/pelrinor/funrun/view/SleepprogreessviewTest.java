/*
 * The expected values fit the maximum minus the count, floored at 0. Under the default maximum, 60
 * − 45 = 15; 80 passes that maximum and gives 0; after setMaxCount(100), 100 − 30 = 70.
 */
package com.pelrinor.funrun.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SleepprogreessviewTest {

	@Test
	public void storesTheRemainderOfACount_clampedAboveTheMaximum() {
		Sleepprogreessview v = new Sleepprogreessview(RuntimeEnvironment.getApplication());
		v.setCurrentCount(45);
		assertEquals(15f, v.getCurrentCount(), 0f);
		v.setCurrentCount(80);
		assertEquals(0f, v.getCurrentCount(), 0f);
		v.setMaxCount(100);
		v.setCurrentCount(30);
		assertEquals(70f, v.getCurrentCount(), 0f);
	}
}
