package com.pelrinor.funrun.net;

import static com.pelrinor.funrun.main.LoginActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.widget.TextView;

import com.jalrarel.service.MainService;
import com.pelrinor.funrun.main.AboutActivity;
import com.pelrinor.funrun.main.MainActivity;
import com.pelrinor.funrun.main.R;
import com.pelrinor.funrun.stub.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** The update check, as MainActivity.onStart and AboutActivity's version row start it, and newGet. */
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
			// No dialog yet, or one without a message view, counts as not there. contentEquals
			// compares the message text without turning it into a String.
			TextView message = d == null ? null : (TextView) d.findViewById(android.R.id.message);
			return message != null && d.isShowing() && text.contentEquals(message.getText());
		});
		// Read again after the wait: this is the dialog that matched, unless another came up in
		// between.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void assertOkOpensTheServedFile(Activity a, AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog posts the click
		// getNextStartedActivity removes the intent it returns, so each call sees the next one.
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// servedFile() is built from servedVersion at this moment, so version 3 gives a path
		// ending in funrun-3.apk. servedVersion must not change between the dialog and this check.
		assertEquals(StandInServer.servedFile(), view.getDataString());
	}

	@Test
	public void mainActivityOffersANewerVersion() throws Exception {
		// 2 is above the app's own version 1, so the check MainActivity runs at start offers an
		// update.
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

		// With the app's own version served, the same row answers with the latest-version message
		// instead.
		StandInServer.servedVersion = 1; // the app's own
		about.findViewById(R.id.versionRenewal_tv).performClick();
		awaitDialog(about, R.string.util_latest_version);

		// With no active network, the click fails at once with a toast, which is asserted without
		// waiting.
		shadowOf((ConnectivityManager) about.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		about.findViewById(R.id.versionRenewal_tv).performClick();
		assertEquals(about.getString(R.string.check_fail_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newGetPutsTheMapAsBase64JsonInParams() throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The 20-digit mid must stay a string in the JSON.
		map.put("mid", "12345678901234567890");
		map.put("gps_fileName", "run_2016-03-05_08-00-00.gpx");
		map.put("step", 1500);
		String url = HttpToService.newGet("http://www.sportsync.example/api", map);
		String prefix = "http://www.sportsync.example/api?params=";
		assertTrue(url.startsWith(prefix));
		// long enough for Base64.DEFAULT to break lines: none are left in the URL
		assertFalse(url.contains("\n"));
		// Everything after the prefix is the Base64 text; decoding it gives the JSON of the map.
		JSONObject json = new JSONObject(new String(Base64.decode(url.substring(prefix.length()), Base64.DEFAULT)));
		// Exactly the three keys of the map, nothing added.
		assertEquals(3, json.length());
		assertEquals("12345678901234567890", json.getString("mid"));
		assertEquals("run_2016-03-05_08-00-00.gpx", json.getString("gps_fileName"));
		// assertEquals compares boxed objects here, so it passes only if step came back as the
		// Integer 1500, not as a string or a Long.
		assertEquals(1500, json.get("step"));
	}
}
