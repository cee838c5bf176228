/*
 * Installs package info with versionName 2.5 and versionCode 7, then checks that the details
 * screen prints both with a fixed test version label. The colons in the expected text are
 * full-width characters, and its spaces and line breaks must match exactly.
 */
package com.pelrinor.funrun.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppVersionDetailsActivityTest {

	@Test
	public void showsInstalledVersionNameAndCodeAndTestLabel() throws Exception {
		Application app = Hosting.app();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		info.versionCode = 7;
		info.versionName = "2.5";
		shadowOf(app.getPackageManager()).installPackage(info);
		AppVersionDetailsActivity a = Robolectric.setupActivity(AppVersionDetailsActivity.class);
		assertEquals("AppVersionName：2.5 \nAppCode：7\nTestVersionName：V3.1.9.1", AboutActivityTest.text(a, R.id.id_tx_app_details));
	}
}
