package com.pelrinor.funrun.net;

import static com.pelrinor.funrun.main.LoginActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.jalrarel.service.MainService;
import com.pelrinor.funrun.main.AboutActivity;
import com.pelrinor.funrun.main.MainActivity;
import com.pelrinor.funrun.main.R;
import com.pelrinor.funrun.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check, as MainActivity.onStart and AboutActivity's version row start it. */
@RunWith(RobolectricTestRunner.class)
public class HttpToServiceTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
	}

	@After
	public void tearDown() {
		StandInServer.servedVersion = 1; // the app's own: other tests' MainActivity offers nothing
	}

	// Waits for the latest dialog to say res
	private static AlertDialog awaitDialog(Activity a, int res) throws InterruptedException {
		String text = a.getString(res);
		await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			TextView message = d == null ? null : (TextView) d.findViewById(android.R.id.message);
			return message != null && d.isShowing() && text.contentEquals(message.getText());
		});
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void assertOkOpensTheServedFile(Activity a, AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog posts the click
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(StandInServer.servedFile(), view.getDataString());
	}

	@Test
	public void mainActivityOffersANewerVersion() throws Exception {
		StandInServer.servedVersion = 2;
		Robolectric.buildService(MainService.class).create();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertOkOpensTheServedFile(main, awaitDialog(main, R.string.util_new_version));
	}

	@Test
	public void aboutVersionRowChecksTheServedVersion() throws Exception {
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		StandInServer.servedVersion = 3;
		about.findViewById(R.id.versionRenewal_tv).performClick();
		assertOkOpensTheServedFile(about, awaitDialog(about, R.string.util_new_version));

		StandInServer.servedVersion = 1; // the app's own
		about.findViewById(R.id.versionRenewal_tv).performClick();
		awaitDialog(about, R.string.util_latest_version);

		shadowOf((ConnectivityManager) about.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		about.findViewById(R.id.versionRenewal_tv).performClick();
		assertEquals(about.getString(R.string.check_fail_message), ShadowToast.getTextOfLatestToast());
	}
}
