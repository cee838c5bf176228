/*
 * Stateless helpers for the run screens: a GPX header string, half-up rounding, date formatting,
 * screen width and a GPS-enabled check.
 */
package com.pelrinor.funrun.trajectory;

import android.content.Context;
import android.location.LocationManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

	// GPX head of a track file; TrajectoryFragment adds <trkseg>..</trkseg> and closes with </trk></gpx>
	public static String start = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<gpx version=\"1.1\" creator=\"FunRun\" xmlns=\"http://www.topografix.com/GPX/1/1\"><trk>";

	// Rounds half up to the given digits, e.g. decimalTo2(2.675, 2) = 2.68
	public static double decimalTo2(double value, int digits) {
		// BigDecimal.valueOf works from the double's shortest decimal string, so 2.675 is taken as
		// exactly 2.675 rather than its slightly lower binary value, which is why it rounds up.
		return BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_UP).doubleValue();
	}

	public static String date2string(Date date, String pattern) {
		// The English locale keeps month and day names the same whatever the device language.
		return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
	}

	public static int getScreenWidth(Context context) {
		// The width is in physical pixels of the current orientation.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static boolean isGpsEnabled(LocationManager locationManager) {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
