/*
 * Sets up a run as in progress, with a gps_run row plus flags and the row id in preferences, then
 * creates SportsService and listens for its time and figure broadcasts. The first two broadcasts
 * must carry the stored figures back. The third, a live tick, must count on from them and be
 * written back to the same row. GpsChipShadow is installed around each test, and tearDown destroys
 * the service the test built.
 */
package com.pelrinor.funrun.trajectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;

import com.pelrinor.funrun.main.Hosting;
import com.pelrinor.funrun.util.SharedPreUtil;
import com.pelrinor.funrun.util.SqliteControl;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsChipShadow.class)
public class SportsServiceTest {

	private ServiceController<SportsService> sports;

	@Before
	public void setUp() throws Exception {
		Hosting.reset();
		GpsChipShadow.install();
	}

	@After
	public void tearDown() throws Exception {
		sports.destroy();
		GpsChipShadow.remove();
	}

	@Test
	public void createdAgainMidRunItTakesItsFiguresBackAndGoesOnCounting() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreUtil.savePre(app, "user", "mid", "7");
		ContentValues run = new ContentValues();
		run.put("mid", "7");
		run.put("dateTime", "2024-05-01 07:00:00");
		run.put("step", 1200);
		run.put("calorie", 45);
		run.put("mile", 900);
		run.put("times", 3725);
		run.put("gps_fileName", "run.gpx");
		// insert returns the new row's id, which goes into gps_run_id below so the service finds
		// this row.
		long id = SqliteControl.getInstence(app).getWritableDatabase().insert("gps_run", null, run);
		// The run as the home tab leaves it: its flags in "sportsinfo", the row's id in "userinfo".
		app.getSharedPreferences("sportsinfo", 0).edit().putBoolean("isStrat", true).putBoolean("isPause", false).commit();
		app.getSharedPreferences("userinfo", 0).edit().putLong("gps_run_id", id).commit();
		// The receiver runs on the main looper and appends in arrival order, and the indexes below
		// rely on it: 0 is the restored time, 1 the restored figures, 2 the first tick.
		final List<Intent> seen = new ArrayList<Intent>();
		IntentFilter filter = new IntentFilter(SportsService.SEND_RECEIVER_TIME);
		filter.addAction(SportsService.SEND_RECEIVER_BD);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				seen.add(intent);
			}
		}, filter);

		sports = Robolectric.buildService(SportsService.class).create().startCommand(0, 1);
		// Delivers the broadcasts sent while the service was created and started.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3725, seen.get(0).getLongExtra("count", 0));
		assertEquals(1200, seen.get(1).getIntExtra("gps_bushu", 0));
		// mile and calorie come back as doubles, though they were stored as integers.
		assertEquals(900.0, seen.get(1).getDoubleExtra("mile", 0), 0);
		assertEquals(45.0, seen.get(1).getDoubleExtra("calorie", 0), 0);

		// The tick comes in real time, so the loop sleeps 50 ms and runs the main looper until a
		// third broadcast is in or three seconds have passed. If none arrives, seen.get(2) throws.
		long end = System.currentTimeMillis() + 3000;
		while (seen.size() < 3 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Intent tick = seen.get(2);
		// 3725 + 1: the counter goes on from the stored times instead of restarting at 0, and the
		// tick also carries the run's start time and file name.
		assertEquals(3726, tick.getLongExtra("count", 0));
		assertEquals("2024-05-01 07:00:00", tick.getStringExtra("startTime"));
		assertEquals("run.gpx", tick.getStringExtra("file_name"));
		Cursor c = SqliteControl.getInstence(app).getReadableDatabase()
				.rawQuery("select times, step, mile, calorie from gps_run where id = ?", new String[] {"" + id});
		assertTrue(c.moveToFirst());
		// The row must now hold times 3726 with step, mile and calorie unchanged. Joining the four
		// in one string lets one assert show them all.
		assertEquals("3726 1200 900 45", c.getInt(0) + " " + c.getInt(1) + " " + c.getInt(2) + " " + c.getInt(3));
		c.close();
	}
}
