/*
 * Receives GPS status events; the four handled events (first fix, satellite status, start, stop)
 * do nothing, and other event codes match no case.
 */
package com.pelrinor.funrun.trajectory;

import android.location.GpsStatus;

/**
 * GPS卫星状态的监听器
 * 
 */
public class GpsSatelliteListener implements GpsStatus.Listener {
	
	public GpsSatelliteListener() {
	}
	
	public void onGpsStatusChanged(int event) {
		switch (event) {
		
		// 第一次定位
		case GpsStatus.GPS_EVENT_FIRST_FIX:
			;
			break;
		
		// 卫星状态改变
		case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
			
			break;
		
		// 定位启动
		case GpsStatus.GPS_EVENT_STARTED:
			
			break;
		
		// 定位结束
		case GpsStatus.GPS_EVENT_STOPPED:
			
			break;
		}
	}
}
