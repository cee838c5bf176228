/*
 * Application subclass that sets up process-wide state at startup. It starts a one-shot location
 * lookup whose callback sets the static isCN flag, and publishes itself through getInstance. It
 * also creates a shared Volley request queue, starts the log utility and MainService, loads the
 * app's typefaces from assets into public fields, and configures Umeng analytics. Other code reads
 * these statics and fields, which stay null or at their defaults until onCreate has run.
 */
package com.jalrarel.service;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.jalrarel.data.LogUtil;
import com.pelrinor.funrun.net.NetWorkUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

public class BTNotificationApplication extends Application implements AMapLocationListener {
	private static final String LOG_TAG = "BTNoticationApplication";
	private static BTNotificationApplication sInstance = null;
	public static RequestQueue requestQueue = null;

	/**
	 * Activities that exit finishes before it terminates the process.
	 */
	private final List<Activity> activityList = new LinkedList<Activity>();

	public static int time_count = 8;
	/**
	 * Holds false until onLocationChanged runs. If there is no network at startup, no lookup is
	 * made and it stays false unless setIsCN is called.
	 */
	private static boolean isCN;

	public static boolean getIsCN() {
		return isCN;
	}

	public static void setIsCN(boolean s) {
		isCN = s;
	}

	public static BTNotificationApplication getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		// Runs before super.onCreate and before sInstance is assigned, so the location listener is
		// registered while getInstance can still return null.
		locationInit();

		Log.e(LOG_TAG, "onCreate(), BTNoticationApplication create!");

		super.onCreate();

		sInstance = this;

		// Exposed statically so other classes can post Volley requests on one shared queue.
		requestQueue = Volley.newRequestQueue(this);
		LogUtil.getInstance(getApplicationContext()).start();

		Intent startServiceIntent = new Intent(getApplicationContext(),
				MainService.class);
		getApplicationContext().startService(startServiceIntent);
		akzidenzGroteskMediumCondAlt = Typeface.createFromAsset(getAssets(),
				"font/AkzidenzGrotesk-MediumCondAlt.otf");
		akzidenzGroteskLightCond = Typeface.createFromAsset(getAssets(),
				"font/AkzidenzGrotesk-LightCond.otf");
		lanTingThinBlackTypeface = Typeface.createFromAsset(getAssets(),
				"font/ltqh.TTF");
		lanTingBoldBlackTypeface = Typeface.createFromAsset(getAssets(),
				"font/FZLTZHK.TTF");
		akzidenzGroteskBoldCondAlt = Typeface.createFromAsset(getAssets(),
				"font/AkzidenzGrotesk-BoldCondAlt.otf");

		lanTingCuBlackTypeface = Typeface.createFromAsset(getAssets(),
				"font/ltcuhei.TTF");
		lanTingTeBlackTypeface = Typeface.createFromAsset(getAssets(),
				"font/lttehei.TTF");

		MobclickAgent
				.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(
						getApplicationContext(), "YOUR_UMENG_APP_KEY", "FunRun"));
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.enableEncrypt(true);
	}

	// 退出app时所执行的操作
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Finishing the activities alone would not end the process; System.exit terminates it
		// along with anything still running in it.
		System.exit(0);
	}

	public Typeface akzidenzGroteskMediumCondAlt = null;
	public Typeface akzidenzGroteskLightCond = null;

	public Typeface lanTingThinBlackTypeface = null;
	public Typeface lanTingBoldBlackTypeface = null;
	public Typeface akzidenzGroteskBoldCondAlt = null;

	public Typeface lanTingCuBlackTypeface = null;

	public Typeface lanTingTeBlackTypeface = null;

	private AMapLocationClient mLocationClient = null;
	private AMapLocationClientOption mLocationClientOption = null;

	/**
	 * A client is created only when the network is connected; otherwise mLocationClient stays null
	 * and no location callback ever arrives.
	 */
	private void locationInit() {
		// 判断网络是否连接
		if (NetWorkUtils.isConnect(this)) {
			// 初始化定位
			mLocationClient = new AMapLocationClient(this);

			// 设置定位回调监听
			mLocationClient.setLocationListener(this);

			// 初始化AMapLocationClientOption对象
			InitLocation();

			// 判断客户端状态
			if (mLocationClient.isStarted()) {
				// 停止定位
				mLocationClient.stopLocation();
			} else {
				// 开始定位
				mLocationClient.startLocation();
			}
		}

	}

	/**
	 * Must run after mLocationClient exists, because it applies the options to that client.
	 * Address lookup is enabled so the fix carries the country name read in onLocationChanged.
	 */
	private void InitLocation() {
		mLocationClientOption = new AMapLocationClientOption();
		// 设置定位模式为低功耗模式
		mLocationClientOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		// 设置为gps优先
		mLocationClientOption.setGpsFirst(true);
		mLocationClientOption.setNeedAddress(true);

		mLocationClient.setLocationOption(mLocationClientOption);

	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		System.out.println("------------getCountry>"
				+ aMapLocation.getCountry());
		// Compares the reported country with the Chinese name for China. A fix inside China sets
		// isCN true, and a fix in any other country sets it false.
		if (aMapLocation.getCountry().equals("中国")) {
			isCN = true;
		} else {
			isCN = false;
		}
		// Stopping after the first fix makes the lookup happen once per process start.
		mLocationClient.stopLocation();
	}

}
