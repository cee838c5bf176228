/*
 * Follows a first start. With MainService created, the login screen's use-directly button must
 * start MainActivity and finish itself. The MainActivity built from that intent must then show the
 * HomeFragment tagged homeFragment.
 */
package com.pelrinor.funrun.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;

import com.jalrarel.service.MainService;
import com.pelrinor.funrun.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void useDirectlyOpensMainActivityOnItsHomeTab() {
		// The host's part: Android would create the MainService that the application starts.
		Robolectric.buildService(MainService.class).create();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);

		login.findViewById(R.id.login_directly_use).performClick();

		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		// Building from the started intent gives MainActivity whatever the login screen put in it.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		Fragment home = main.get().getFragmentManager().findFragmentByTag("homeFragment");
		assertTrue(home instanceof HomeFragment);
		// isVisible holds only once the fragment is added and shown, not merely created.
		assertTrue(home.isVisible());
	}
}
