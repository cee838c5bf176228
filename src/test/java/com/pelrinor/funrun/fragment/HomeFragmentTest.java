/*
 * Runs HomeFragment and SportsService together. setUp stores a user, feet_walk and weight, turns
 * the GPS provider on, and creates MainService and MainActivity. It then builds SportsService from
 * the intent the home tab started, so the fragment and service the tests use are the live ones.
 * GpsChipShadow supplies the satellite count and is installed before and removed after every test.
 * Because the service works on real time, tests alternate feeding fixes or touches with waitFor,
 * which polls the main looper until the screen or the database shows the result.
 */
package com.pelrinor.funrun.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.jalrarel.service.MainService;
import com.pelrinor.funrun.main.Hosting;
import com.pelrinor.funrun.main.MainActivity;
import com.pelrinor.funrun.main.R;
import com.pelrinor.funrun.trajectory.GpsChipShadow;
import com.pelrinor.funrun.trajectory.SportsService;
import com.pelrinor.funrun.trajectory.SportsTheCountdownActivity;
import com.pelrinor.funrun.trajectory.Utils;
import com.pelrinor.funrun.util.SharedPreUtil;
import com.pelrinor.funrun.util.SqliteControl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The home tab records a run with SportsService, as a logged-in user starts, pauses and stops it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsChipShadow.class)
public class HomeFragmentTest {

	private Application app;
	private ActivityController<MainActivity> main;
	private MainActivity activity;
	private HomeFragment home;
	private ServiceController<SportsService> sports;

	@Before
	public void setUp() throws Exception {
		Hosting.reset();
		GpsChipShadow.install();
		app = RuntimeEnvironment.getApplication();
		// A stored mid makes the home tab start SportsService, as the assertion below requires,
		// and it ends up in the saved sport row as mid '7'.
		SharedPreUtil.savePre(app, "user", "mid", "7");
		// feet_walk 70 and weight 60 feed the step and calorie formulas checked in the recording
		// test.
		app.getSharedPreferences("userinfo", 0).edit().putString("feet_walk", "70").putString("weight", "60").commit();
		gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The host's part: the services Android would create.
		Robolectric.buildService(MainService.class).create();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		activity = main.get();
		home = (HomeFragment) activity.getFragmentManager().findFragmentByTag("homeFragment");
		Intent started = null;
		// Keeps the last started SportsService intent, so the test's service is built from the
		// very intent the fragment sent.
		for (Intent i : shadowOf(app).getAllStartedServices()) {
			if (SportsService.class.getName().equals(i.getComponent().getClassName())) {
				started = i;
			}
		}
		assertNotNull("the stored user's home tab starts SportsService", started);
		// startCommand delivers that intent as a normal start would, with start id 1.
		sports = Robolectric.buildService(SportsService.class, started).create().startCommand(0, 1);
	}

	@After
	public void tearDown() throws Exception {
		sports.destroy();
		GpsChipShadow.remove();
	}

	@Test
	public void startAsksForGpsThenWarnsOfWeakSignalThenCountsDownAndStarts() {
		gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		view(R.id.start).performClick();
		click(R.string.ok);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		// With GPS on but no satellite count received yet, start warns of a weak signal, and go on
		// opens the countdown for a result.
		gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		view(R.id.start).performClick();
		click(R.string.go_on);
		Intent countdown = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(SportsTheCountdownActivity.class.getName(), countdown.getComponent().getClassName());

		// Satellites in the fix, as the service's GPS broadcast reports them.
		app.sendBroadcast(new Intent(SportsService.SEND_RECEIVER_GPS).putExtra("Satenum", 4));
		idle();
		Dialog before = ShadowDialog.getLatestDialog();
		view(R.id.start).performClick();
		// The unchanged latest dialog shows that 4 satellites let start skip the warning.
		assertEquals(before, ShadowDialog.getLatestDialog());
		assertEquals(SportsTheCountdownActivity.class.getName(),
				shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

		ActivityController<SportsTheCountdownActivity> counter = Robolectric.buildActivity(SportsTheCountdownActivity.class, countdown).setup();
		// Three seconds of looper time run the countdown to its end, which finishes with
		// RESULT_OK. The result is then handed to MainActivity by hand, because Robolectric does
		// not pass it between the two activities.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(counter.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(counter.get()).getResultCode());
		shadowOf(activity).receiveResult(countdown, Activity.RESULT_OK, null);
		idle();
		assertEquals(activity.getString(R.string.is_sporting), text(R.id.title_txt));
		assertEquals(View.VISIBLE, view(R.id.layout_pause).getVisibility());
		assertTrue(sports.get().isStrat);
	}

	@Test
	public void recordingShowsGpsFiguresStoresPointsAndRedrawsTheTrack() throws Exception {
		startRun();
		GpsChipShadow.satellites(4);
		Location chip = new Location(LocationManager.GPS_PROVIDER);
		chip.setAltitude(12.3);
		chip.setSpeed(2.5f);
		gps().setLastKnownLocation(LocationManager.GPS_PROVIDER, chip);
		// 2.5 m/s × 3.6 = 9.0 km/h. waitFor is needed because the GPS broadcast comes from the
		// service on real time.
		waitFor("the GPS broadcast shows speed in km/h", () -> "9.0".equals(text(R.id.shudu)));
		assertEquals("12.3", text(R.id.altitude));

		// 2.5 m/s rounds to 3: points at least 15 m apart are kept, the 5.6 m one is not.
		double[] lats = {30.5, 30.50005, 30.501, 30.502};
		for (double lat : lats) {
			AMapLocation fix = new AMapLocation("");
			fix.setLatitude(lat);
			fix.setLongitude(114.3);
			fix.setLocationType(1);
			fix.setErrorCode(0);
			// Each fix goes to the service, which decides which points to store, and to the
			// fragment, which moves the map.
			sports.get().mMyLocationListenerGD.onLocationChanged(fix);
			home.onLocationChanged(fix);
		}
		double mile = AMapUtils.calculateLineDistance(new LatLng(30.5, 114.3), new LatLng(30.501, 114.3))
				+ AMapUtils.calculateLineDistance(new LatLng(30.501, 114.3), new LatLng(30.502, 114.3));
		// The cast binds to mile before the multiplication. For example, a 222.5 m total gives 222
		// * 100 / 70 = 317 steps, and 60 * 222.5 * 1.036 / 1000 ≈ 13.8 kcal, stored as 13.
		int steps = (int) mile * 100 / 70;
		double calorie = 60 * mile * 1.036 / 1000;
		assertEquals(3, number("select count(*) from gps_points"));
		CameraPosition camera = ((MapView) view(R.id.map)).getMap().getCameraPosition();
		assertEquals("the first fix centres the map", 30.5, camera.target.latitude, 1e-4);
		assertEquals(17f, camera.zoom, 0);
		// gps_run is written on the service's timer, so it is polled until mile matches.
		waitFor("gps_run holds the figures", () -> number("select mile from gps_run") == (int) mile);
		assertEquals(steps, number("select step from gps_run"));
		assertEquals((int) calorie, number("select calorie from gps_run"));
		waitFor("the BD broadcast shows steps", () -> String.valueOf(steps).equals(text(R.id.step)));
		// The screen shows distance in km with two decimals and calories with one, both via
		// Utils.decimalTo2.
		assertEquals("" + Utils.decimalTo2(mile / 1000, 2), text(R.id.lc));
		assertEquals("" + Utils.decimalTo2(calorie, 1), text(R.id.kll));
		waitFor("the TIME broadcast redraws the track", () -> home.polyline != null);
		assertEquals(3, home.polyline.getPoints().size());
		// The timer text must be a running HH:MM:SS clock.
		assertTrue(text(R.id.shijian).matches("\\d\\d:\\d\\d:\\d\\d") && !"00:00:00".equals(text(R.id.shijian)));
	}

	@Test
	public void draggingPauseToTheBottomPausesOnceRestoreResumes() throws Exception {
		startRun();
		waitFor("the timer runs", () -> !"00:00:00".equals(text(R.id.shijian)));
		View pause = view(R.id.pause);
		int bottom = activity.getWindowManager().getDefaultDisplay().getHeight();
		// The finger goes down on the pause button and moves to 40 px, then 10 px, above the
		// display's bottom edge before lifting.
		touch(pause, MotionEvent.ACTION_DOWN, pause.getTop() + 5);
		touch(pause, MotionEvent.ACTION_MOVE, bottom - 40);
		touch(pause, MotionEvent.ACTION_MOVE, bottom - 10);
		touch(pause, MotionEvent.ACTION_UP, bottom - 10);
		idle();
		assertTrue("one pause command (a second one would resume)", sports.get().isPause);
		assertEquals(View.VISIBLE, view(R.id.layout_lock).getVisibility());
		// Real sleeps are used because the timer runs on wall-clock time; a text that stays the
		// same across 1.5 s proves the run is paused.
		Thread.sleep(1200);
		idle();
		String frozen = text(R.id.shijian);
		Thread.sleep(1500);
		idle();
		assertEquals(frozen, text(R.id.shijian));

		view(R.id.restore).performClick();
		idle();
		assertFalse(sports.get().isPause);
		assertEquals(View.VISIBLE, view(R.id.layout_pause).getVisibility());
		waitFor("the timer goes on", () -> !frozen.equals(text(R.id.shijian)));
	}

	@Test
	public void stopCancelKeepsRunningSaveWritesTheSportRowResumeGoesOn() throws Exception {
		startRun();
		// A row in gps_run shows the service has begun storing the run before stop is pressed.
		waitFor("the run's gps_run row", () -> number("select count(*) from gps_run") == 1);
		view(R.id.stop).performClick();
		click(R.string.cancel);
		assertTrue(sports.get().isStrat);
		assertFalse(shadowOf(sports.get()).isStoppedBySelf());

		view(R.id.stop).performClick();
		click(R.string.button_save);
		assertTrue(shadowOf(sports.get()).isStoppedBySelf());
		assertEquals(0, number("select count(*) from gps_run"));
		assertEquals(1, number("select count(*) from sport"));
		// No fixes were fed, so steps, mile and calories are all zero while the elapsed time is
		// positive.
		assertEquals("the row holds the run", 1, number("select count(*) from sport where mid = '7' and dateTime is not null"
				+ " and times > 0 and step = 0 and mile = 0 and calorie = 0"));
		// back to the app after the finished run: the cleared map is skipped
		main.pause().resume();
		idle();
	}

	@Test
	public void resumeStopsTheLastLocationClient_aFixAfterTheMapDeactivatedIsDropped() throws Exception {
		// The field is declared on TrajectoryFragment, which HomeFragment extends, so it is read
		// by reflection through that class.
		Field client = TrajectoryFragment.class.getDeclaredField("mLocationClient");
		client.setAccessible(true);
		AMapLocationClient first = (AMapLocationClient) client.get(home);
		assertTrue(first.isStarted());
		// A resume must stop the client that was running before it.
		main.pause().resume();
		waitFor("the first client stops", () -> !first.isStarted());

		home.deactivate();
		AMapLocation fix = new AMapLocation("");
		fix.setErrorCode(0);
		// The test passes when this fix, arriving after deactivate, returns without throwing.
		home.onLocationChanged(fix);
	}

	@Test
	public void stopDeleteEndsTheRunWithoutARow() throws Exception {
		startRun();
		waitFor("the run's gps_run row", () -> number("select count(*) from gps_run") == 1);
		view(R.id.stop).performClick();
		click(R.string.delete_data);
		assertTrue(shadowOf(sports.get()).isStoppedBySelf());
		assertFalse(sports.get().isStrat);
		assertEquals(0, number("select count(*) from gps_run"));
		assertEquals(0, number("select count(*) from sport"));
		// A stored run id of 0, rather than the -1 default, shows the id was reset and not
		// removed.
		assertEquals(0L, app.getSharedPreferences("userinfo", 0).getLong("gps_run_id", -1));
	}

	@Test
	public void gpsIconFollowsTheSatelliteBandsDuringTheRun() throws Exception {
		startRun();
		// Each pair is a satellite count and the icon resource expected for it, one count from
		// each band.
		int[][] bands = {{4, R.drawable.ic_gps_3power}, {7, R.drawable.ic_gps_4power}, {9, R.drawable.ic_gps_full_power}};
		for (int[] band : bands) {
			GpsChipShadow.satellites(band[0]);
			waitFor(band[0] + " satellites", () -> {
				// While gps_points is empty, each poll feeds the service a fix; once a point is
				// stored, later polls and bands feed nothing.
				if (number("select count(*) from gps_points") == 0) {
					AMapLocation fix = new AMapLocation("");
					fix.setLocationType(1);
					sports.get().mMyLocationListenerGD.onLocationChanged(fix);
				}
				Drawable icon = view(R.id.gps_signal).getBackground();
				return icon != null && shadowOf(icon).getCreatedFromResId() == band[1];
			});
		}
	}

	/** Starts the run the way the user does on a weak signal: start, go on, the countdown's result. */
	private void startRun() {
		// No satellite broadcast comes before this click, so the weak-signal dialog appears and go
		// on must be pressed.
		view(R.id.start).performClick();
		click(R.string.go_on);
		Intent countdown = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The countdown activity itself is not run; its OK result is handed straight back.
		shadowOf(activity).receiveResult(countdown, Activity.RESULT_OK, null);
		idle();
	}

	private org.robolectric.shadows.ShadowLocationManager gps() {
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Application.LOCATION_SERVICE));
	}

	private View view(int id) {
		return home.getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void click(int textId) {
		// Buttons are found by their shown text anywhere in the latest dialog's view tree, so any
		// dialog layout works.
		Button b = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(textId));
		assertNotNull(activity.getString(textId), b);
		b.performClick();
		idle();
	}

	private static Button find(View v, String label) {
		// contentEquals compares the label with the button's CharSequence text, which need not be
		// a String.
		if (v instanceof Button && label.contentEquals(((Button) v).getText())) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = find(((ViewGroup) v).getChildAt(i), label);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	private long number(String sql) {
		Cursor c = SqliteControl.getInstence(app).getReadableDatabase().rawQuery(sql, null);
		// -1 marks a query with no rows, and the cursor is closed before returning.
		long n = c.moveToFirst() ? c.getLong(0) : -1;
		c.close();
		return n;
	}

	private static void touch(View v, int action, int y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, and y is used as given.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, v.getLeft() + 5, y, 0));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for 4 s at most (the service works on real time). */
	private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// A wall-clock deadline is used because the looper is idled by hand while the service runs
		// on real time; the 50 ms sleeps let real time advance between polls.
		long end = System.currentTimeMillis() + 4000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		// The condition is evaluated once more after the deadline, so a late success still passes
		// and a failure names what was awaited.
		assertTrue(what, condition.getAsBoolean());
	}
}
