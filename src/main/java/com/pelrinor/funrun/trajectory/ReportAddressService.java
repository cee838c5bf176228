/*
 * Keeps a location client running in the background, and its listener overwrites the latest
 * rounded latitude, longitude, speed and accuracy on each fix. onCreate reads the user
 * preferences, opens a DBTool and starts locating at a 10-second interval. A handler message
 * restarts locating at pos_time*500 ms. onStartCommand registers a receiver that starts
 * SportsService when the SEND_RECEIVER_END broadcast arrives. onDestroy unregisters that receiver,
 * releases the client and broadcasts an end action. Bound clients reach the service through
 * ReportAddressBinder.
 */
package com.pelrinor.funrun.trajectory;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.jalrarel.service.BTNotificationApplication;

public class ReportAddressService extends Service{
	public static final String UPDATE_DOTS_STATE = "com.fendong.sports.dots_state";
	public static final String SEND_RECEIVER_END = "com.fendong.sports.service.SportsService_END";
	private final IBinder mBinder = new ReportAddressBinder();
	CommandReceiver cmdReceiver;
	/**
	 * Hold the last fix and stay at 0 until the first non-null callback.
	 */
	double c_lat,c_lon,speed,accuracy;
	
	public AMapLocationClient mLocationClient = null;
	public AMapLocationClientOption mOption = null;
	public AMapLocationListener mLocationListener = new MyLocationListener();
	
	private SharedPreferences mPreferences = null;
	private SharedPreferences.Editor mEditor = null;
	private DBTool dBTool=null;
	private int pos_time;
	private String mid;
	private String pos_url;

	// 按pos_time重新设置定位间隔并重启定位
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message triggers this, and its contents are ignored. mLocationClient must still
			// exist, so this only works before stopService.
			mLocationClient.stopLocation();
			// With the default pos_time of 300, the interval becomes 300 * 500 = 150000 ms.
			mOption.setInterval(pos_time * 500);
			mLocationClient.setLocationOption(mOption);
			mLocationClient.startLocation();
			System.out.println("\u4fee\u6539\u6210\u529f\uff01");
		}
	};

	public class ReportAddressBinder  extends Binder {
		/**
		 * Package-private, so only code in this package can get the service instance from the
		 * binder.
		 */
		ReportAddressService getService() {
            return ReportAddressService.this;
        }
    }
	public void onCreate() {
		super.onCreate();
		mPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		mEditor = mPreferences.edit();
		mid = mPreferences.getString("mid", "");
		
		//定位上传间隔
		pos_time=mPreferences.getInt("pos_time", 300);
        dBTool = new DBTool(this);
        dBTool.open();
        startService();
        // Created in onCreate, which always runs before onStartCommand, so the receiver exists
        // when it is registered.
        cmdReceiver = new CommandReceiver();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	public void startService() {
		//方式1来进行位置回报
		mLocationClient = new AMapLocationClient(getApplicationContext()); 
		//设置定位监听
		mLocationClient.setLocationListener(mLocationListener);
		mOption = new AMapLocationClientOption();
		//设置定位间隔,单位毫秒
		mOption.setInterval(10000);
		mOption.setGpsFirst(true);
		mOption.setNeedAddress(true);
		mLocationClient.setLocationOption(mOption);
		mLocationClient.startLocation();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(SEND_RECEIVER_END);
		registerReceiver(cmdReceiver, filter);
		return super.onStartCommand(intent, flags, startId);
	}
	
	boolean isFrist=true;
	boolean isWook=true;
	boolean isHaveData=false;
	class MyLocationListener implements AMapLocationListener{
		@Override
		public void onLocationChanged(AMapLocation location) {
			if (location != null) {
				c_lat=Utils.decimalTo2(location.getLatitude(),6);
				c_lon=Utils.decimalTo2(location.getLongitude(),6);
				speed=Utils.decimalTo2(location.getSpeed(),2);
				accuracy=Utils.decimalTo2(location.getAccuracy(),1);
				if (isFrist) {
					isFrist = false;
				}
			}
		}
	}
	
	/**
	 * The null check lets repeated calls pass. The listener is removed before stopping so no
	 * callback arrives during teardown.
	 */
	public void stopService() {
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(mLocationListener);
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
			mLocationClient=null;
        }
		isWook=false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering first means no SportsService start can happen while the service is being
		// torn down.
		unregisterReceiver(cmdReceiver);
		stopService();
		BTNotificationApplication.requestQueue.cancelAll(this);
	    sendBroadcast(new Intent("com.pelrinor.funrun.trajectory.ReportAddressService_END"));
	}
	
	private class CommandReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				// Only this action is acted on; it launches SportsService from this service's
				// context.
				if (SEND_RECEIVER_END.equals(action)) {
					Intent i = new Intent(ReportAddressService.this,SportsService.class);
					startService(i);
				}
			}
		}
	}
}
