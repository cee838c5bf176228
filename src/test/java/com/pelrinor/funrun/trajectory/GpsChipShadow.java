/*
 * Replaces LocationManager's GPS-status listener calls with ones that accept and do nothing. It
 * sets the satellite status that getGpsStatus reads through a static field of a platform class.
 * The compatibility override and that field outlive a test, so tests name the shadow in @Config,
 * call install in @Before and call remove in @After.
 */
package com.pelrinor.funrun.trajectory;

import android.compat.Compatibility;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import java.lang.reflect.Field;
import java.util.Collections;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The test host's GPS chip. Android refuses the GpsStatus APIs only to apps that target 31 or
 * later (this app targets 23), while Robolectric refuses them on every API level above 30: here
 * they work as on the phone. satellites(n) sets the status that LocationManager.getGpsStatus
 * reads, n satellites used in the fix.
 */
@Implements(LocationManager.class)
public class GpsChipShadow extends ShadowLocationManager {

	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		// The listener is accepted but never called back; tests feed status only through
		// satellites().
		return true;
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
	}

	/** The change that blocks getGpsStatus is off for this app's target, as Android decides it. */
	public static void install() throws Exception {
		// ChangeConfig takes the enabled change ids, then the disabled ones: none are forced on,
		// and the GPS-status block is forced off.
		Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.<Long>emptySet(),
				Collections.singleton(LocationManager.BLOCK_GPS_STATUS_USAGE)));
		// Every test starts at zero satellites, not at whatever an earlier test left.
		satellites(0);
	}

	public static void remove() throws Exception {
		Compatibility.clearOverrides();
		setStatus(null);
	}

	public static void satellites(int usedInFix) throws Exception {
		GnssStatus.Builder b = new GnssStatus.Builder();
		// Satellite ids run from 1 to n, all GPS. The eighth argument, usedInFix, is true for
		// each, so satellites(4) gives a status with four satellites used in the fix.
		for (int i = 1; i <= usedInFix; i++) {
			b.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 35f, 45f, 90f, true, true, true, false, 0f, false, 0f);
		}
		setStatus(b.build());
	}

	private static void setStatus(GnssStatus status) throws Exception {
		// sGnssStatus is a private static field of the nested GpsStatusTransport class, so setting
		// it by reflection affects every LocationManager at once. The lookup throws if the
		// platform class lacks the field.
		Field f = Class.forName("android.location.LocationManager$GpsStatusTransport").getDeclaredField("sGnssStatus");
		f.setAccessible(true);
		f.set(null, status);
	}
}
