/*
 * Receives location updates but ignores them: all four callbacks are empty, so registering it has
 * no effect beyond the registration itself.
 */
package com.pelrinor.funrun.trajectory;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * 系统GPS位置的监听器: 保持GPS定位开启, SportsService 轮询 getLastKnownLocation 取位置
 */
public class LBSServiceListener implements LocationListener {

	public void onLocationChanged(Location location) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
