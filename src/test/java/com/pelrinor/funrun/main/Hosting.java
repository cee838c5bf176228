/*
 * Helpers shared by the screen tests. reset is for @Before; startMain creates MainService and then
 * MainActivity; tab reaches a fragment's view; steps writes MovementDatas rows dated relative to
 * today; localHour sets the local hour by moving the default time zone.
 */
package com.pelrinor.funrun.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.jalrarel.service.MainService;
import com.pelrinor.funrun.util.SqliteControl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/** Test side: a fresh database, no network, the started MainService (the host's part), step rows. */
public final class Hosting {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** For @Before: the database singleton forgets the last test's context; the phone is offline. */
	public static void reset() throws Exception {
		// SqliteControl keeps a static instance. Clearing it makes getInstence build a new one on
		// this test's application.
		Field f = SqliteControl.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	public static MainActivity startMain() {
		// The service is created first, as Android would create it for the application before the
		// activity.
		Robolectric.buildService(MainService.class).create();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Clicks a tab and gives its fragment's view. */
	public static View tab(MainActivity a, int id, String tag) {
		a.findViewById(id).performClick();
		// The click's fragment transaction runs on the main looper, so the fragment can only be
		// found after idle.
		idle();
		return a.getFragmentManager().findFragmentByTag(tag).getView();
	}

	/** The date daysAgo days back, as the app compares it (yyyy-MM-dd). */
	public static String day(int daysAgo) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -daysAgo);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** A MovementDatas row at hh:mm daysAgo days back, its date written without zero padding. */
	public static void steps(String type, int daysAgo, String hhmm, int steps) {
		String[] d = day(daysAgo).split("-");
		// parseInt drops the zero padding of month and day, so 03 becomes 3, while the year stays
		// as formatted.
		String time = d[0] + "-" + Integer.parseInt(d[1]) + "-" + Integer.parseInt(d[2]) + " " + hhmm;
		ContentValues v = new ContentValues();
		v.put("type", type);
		v.put("binTime", time);
		v.put("times", time);
		// The step count goes into the date column as a string, and binTime and times both get the
		// same timestamp.
		v.put("date", String.valueOf(steps));
		SqliteControl.getInstence(app()).getWritableDatabase().insert("MovementDatas", null, v);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Moves the default time zone so that the local hour is now h (restore it in @After). */
	public static void localHour(int h) {
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// For example, with UTC hour 15 and h = 10: (10 - 15) % 24 = -5, and adding 24 and taking
		// % 24 again gives 19.
		int off = ((h - utc) % 24 + 24) % 24;
		// An offset of 19 is above 12, so it becomes 19 - 24 = -5. %+03d writes the sign and two
		// digits, giving GMT-05:00.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", off > 12 ? off - 24 : off)));
	}
}
