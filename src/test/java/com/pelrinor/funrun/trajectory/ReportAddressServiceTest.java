/*
 * Reads which of the app's services get started, in order, from the application's shadow.
 * nextStartedIntent consumes that queue, so each call moves on, and the assertions must follow the
 * order in which the services start. The test ends a SportsService without a run, then one after a
 * cmd broadcast, then destroys ReportAddressService while a SportsService stays up, each time
 * checking what starts next.
 */
package com.pelrinor.funrun.trajectory;

import static com.pelrinor.funrun.main.LoginActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.amap.api.location.AMapLocationClient;
import com.pelrinor.funrun.main.Hosting;
import com.pelrinor.funrun.util.SharedPreUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** The home tab starts ReportAddressService; it and SportsService start each other when one ends mid-run. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsChipShadow.class)
public class ReportAddressServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<SportsService> sports;

	@Before
	public void setUp() throws Exception {
		Hosting.reset();
		GpsChipShadow.install();
	}

	@After
	public void tearDown() throws Exception {
		if (sports != null) {
			sports.destroy();
		}
		GpsChipShadow.remove();
	}

	@Test
	public void homeTabStartsIt_eachServiceEndingMidRunStartsTheOther() throws Exception {
		// A stored user mid, so the home tab starts SportsService and then ReportAddressService.
		SharedPreUtil.savePre(app, "user", "mid", "7");
		Hosting.startMain();
		assertEquals("the stored user's home tab starts SportsService", SportsService.class.getName(), nextStarted());
		Intent started = nextStartedIntent();
		assertNotNull("and ReportAddressService", started);
		assertEquals(ReportAddressService.class.getName(), started.getComponent().getClassName());
		// Built from the very intent the home tab sent; startCommand(0, 1) passes no flags and
		// start id 1.
		ServiceController<ReportAddressService> report = Robolectric.buildService(ReportAddressService.class, started).create().startCommand(0, 1);

		// Not running: SportsService ends quietly and clears the stored run id.
		app.getSharedPreferences("userinfo", 0).edit().putLong("gps_run_id", 5).commit();
		// Created, started and destroyed with no run begun.
		Robolectric.buildService(SportsService.class).create().startCommand(0, 1).destroy();
		idle();
		// Nothing is started after that end.
		assertNull(nextStarted());
		assertEquals(0L, app.getSharedPreferences("userinfo", 0).getLong("gps_run_id", -1));

		ServiceController<SportsService> running = Robolectric.buildService(SportsService.class).create().startCommand(0, 1);
		// After this cmd broadcast the service's end, below, must be followed by a start of
		// SportsService.
		app.sendBroadcast(new Intent(SportsService.CMD_RECEIVER).putExtra("cmd", 1));
		idle();
		running.destroy();
		idle();
		assertEquals(SportsService.class.getName(), nextStarted());

		// Kept up to the end of the test, so ReportAddressService is destroyed mid-run; tearDown
		// destroys it.
		sports = Robolectric.buildService(SportsService.class).create().startCommand(0, 1);
		// Taken before destroy so the client can still be checked afterwards.
		AMapLocationClient client = report.get().mLocationClient;
		report.destroy();
		idle();
		assertEquals(ReportAddressService.class.getName(), nextStarted());
		// its location client stops, on the client's own thread
		await(() -> !client.isStarted());
	}

	/** The next of the app's own services started, past MainService and the AMap client's location service. */
	private Intent nextStartedIntent() {
		Intent i;
		// Each call removes one intent, so skipped intents are gone for later calls too.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (i.getComponent().getClassName().startsWith("com.pelrinor")) {
				return i;
			}
		}
		return null;
	}

	private String nextStarted() {
		Intent i = nextStartedIntent();
		return i == null ? null : i.getComponent().getClassName();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
