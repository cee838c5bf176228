/*
 * Records a run in a background Android service and saves it to a database. A one-second Timer
 * posts to a Handler, which increments the elapsed-second counter, broadcasts it and inserts or
 * updates a summary row in gps_run. The AMap location client adds a track point to gps_points
 * whenever a new position is far enough from the last one. A polling thread reads the platform GPS
 * provider for satellites in fix, speed, altitude and raw coordinates, and writes them into shared
 * fields that the callback and timer read. Start, pause and stop arrive as broadcasts, and
 * isStrat, isPause and gps_run_id are kept in shared preferences so onStartCommand can resume an
 * unfinished run.
 */
package com.pelrinor.funrun.trajectory;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.pelrinor.funrun.fragment.TrajectoryFragment;
import com.pelrinor.funrun.main.R;
import com.pelrinor.funrun.util.SharedPreUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class SportsService extends Service {
	public static final String TAG = "SportsService";
	
	/**
	 * The TIME, GPS and BD actions are outgoing broadcasts. TIME carries count, GPS carries the
	 * platform GPS readings, and BD carries the AMap position plus totals. END is also registered
	 * as an incoming action that starts ReportAddressService.
	 */
	public static final String SEND_RECEIVER_TIME = "com.pelrinor.funrun.trajectory.TIME";// 发广播
	public static final String SEND_RECEIVER_GPS = "com.pelrinor.funrun.trajectory.GPS";// 发广播
	public static final String SEND_RECEIVER_BD = "com.pelrinor.funrun.trajectory.BD";// 发广播
	public static final String SEND_RECEIVER_END = "com.pelrinor.funrun.trajectory.ReportAddressService_END";// 发广播
	
	/**
	 * Incoming action whose int extra "cmd" selects start, pause or stop.
	 */
	public static final String CMD_RECEIVER = "com.pelrinor.funrun.trajectory.SportsService";// 接广播

	private Timer timer = null;
	private TimerTask task = null;
	
    /**
     * Elapsed running seconds, incremented once per timer tick on the handler; recovery_back
     * restores it from column 7 of gps_run.
     */
    private long count = 0;
    /**
     * Used as both the initial delay and the period of the timer, in milliseconds.
     */
    private long timerNuit = 1000;
    private Message msg = null;
	
	public boolean isStrat = false;
	/**
	 * Volatile because the timer task spins on it from the Timer thread while the receiver toggles
	 * it on the main thread.
	 */
	public volatile boolean isPause = false;
	
	/**
	 * Holds count as HH:MM:SS, e.g. count 3725 gives "01:02:05"; recordGpsPointForDataBase()
	 * parses it back into seconds.
	 */
	public String shijian = "00:00:00";
	String startTime = null;//开始时间   
	
	private NotificationManager mNM;
	private SharedPreferences preferences = null;
	private SharedPreferences sportsPreferences = null;
	private SharedPreferences.Editor preferenceEditor = null;
	private SharedPreferences.Editor sportsPreferenceEditor = null;
	
	private DBTool dBTool = null;
	
	/**
	 * New random name per service instance; recovery_back replaces it with the stored file name of
	 * the resumed run.
	 */
	String FILE_NAME = UUID.randomUUID() + ".gpx";//轨迹GPX 名称唯一
	
	CommandReceiver cmdReceiver;
	
	String mMid;
	
	/**
	 * Set by recovery_back so startSport keeps the restored startTime instead of taking the
	 * current time.
	 */
	boolean isRecovery = false;
	
	/**
	 * One-shot guards so each resume path in onStartCommand runs at most once per service
	 * instance.
	 */
	boolean isFristRecoveryHaveGps = true;
	boolean isFristRecoveryNoGps = true;
	
	public AMapLocationClient mAMapLocationClient;// 高德定位客户端
	public MyLocationListenerGD mMyLocationListenerGD;
	
	PowerManager.WakeLock wl;// 电源锁
	
	
	private LocationManager locationManager;
	private LocationListener locationListener;
	private GpsSatelliteListener gpsSatelliteListener;
	private GpsStatus gStatus;
	private static final long minTime = 1000;//时间间隔 更新GPS时间间隔毫秒
	private static final float minDistance = 10;//距离间隔 更新GPS距离间隔米
	private int sleep_time = 1000;// GPS 获取时间间隔
	
	private Location location;//Gps位置
	
	/**
	 * Loop condition of both worker threads; clearing it ends each thread after its current sleep.
	 */
	volatile boolean isWook = true;

	float speed = 0;// 速度 米/秒
	/**
	 * Number of satellites used in the fix, written by the polling thread. The AMap callback needs
	 * more than 0 and the GPS broadcast needs at least 3.
	 */
	int Satenum = 0;// GPS信号数
	double currentLatitudeGPS;
	double currentLongitudeGPS;
	double altitude;// 海拔   double

	int gps_bushu = 0;// 步数
	
	/**
	 * Sum in metres of the segment distances accepted by the AMap callback.
	 */
	double mile = 0;// 距离 米
	double calorie = 0;// 卡路里
	
	// 存储GPS监听的数据的集合
	private ArrayList<GpsPoint> gpsPoints = new ArrayList<GpsPoint>();
	private ArrayList<GpsPoint> gpsPoints1 = new ArrayList<GpsPoint>();
	/**
	 * Accepted AMap positions; the last element is the reference for the next distance check, and
	 * an empty list marks the first point of the run.
	 */
	private ArrayList<LatLng> points = new ArrayList<LatLng>();//用于转换数据
	private ArrayList<LatLngBean> points_Transfer = new ArrayList<LatLngBean>();//用于转换数据

	boolean isFiristPause = true;
	/**
	 * Ensures doSportsDisJob starts its thread only once, at the first fix that qualifies as a
	 * track point.
	 */
	boolean isFirstSendData = true;

	@Override
	public IBinder onBind(Intent intent) {
		Log.e(TAG, "onBind()");
		return null;
	}

	public void onCreate() {
		super.onCreate();
		Log.e(TAG, "onCreate()");
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		
		// "userinfo" holds gps_run_id and the feet_walk and weight settings; "sportsinfo" holds
		// isStrat and isPause.
		preferences = getSharedPreferences("userinfo",
				Context.MODE_MULTI_PROCESS);
		sportsPreferences = getSharedPreferences("sportsinfo",
				Context.MODE_MULTI_PROCESS);
		preferenceEditor = preferences.edit(); 
		sportsPreferenceEditor = sportsPreferences.edit(); 
		
		dBTool = new DBTool(getApplicationContext());
		dBTool.open();

		// locationManager must exist before doGpsJob starts, since the polling thread calls it
		// right after its first sleep.
		initLocationGps();//初始化系统GPS定位
		initLocationBD();//初始化高德定位

		doGpsJob();
		
		mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		showNotification();
		
		cmdReceiver = new CommandReceiver();

 		// An empty value leaves mMid null, and that null is then written into every row and used
 		// in the recovery query.
 		String mid = SharedPreUtil.readPre(getApplicationContext(), "user", "mid");
		Log.e(TAG, "run in service mid = "+mid);
		if (!"".equals(mid)) {
			mMid = mid;
		}
		
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(CMD_RECEIVER);
		myIntentFilter.addAction(SEND_RECEIVER_END);
		// On API 33 and above, the receiver is registered not exported, so broadcasts from other
		// apps are not delivered to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(cmdReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(cmdReceiver, myIntentFilter);
		}

		// A partial wake lock keeps the CPU running with the screen off so the timer and threads
		// keep ticking; onDestroy releases it.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);//电源锁  
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SportsService");
		wl.acquire();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {

		// Persisted state is reread on every start. A stored gps_run_id means a summary row exists
		// and is resumed; isStrat with no row and no pause means a run started but never reached
		// its first tick.
		gps_run_id = preferences.getLong("gps_run_id", 0L);
		isStrat = sportsPreferences.getBoolean("isStrat", false);
		isPause =  sportsPreferences.getBoolean("isPause", false);
		
		// Restore a saved run only once per service instance, and only when a stored run id exists
		// and no points were collected yet.
		if (isStrat && gps_run_id > 0 && isFristRecoveryHaveGps && points.size() == 0) {
			isFristRecoveryHaveGps = false;
			recovery_back();
		}
		if (isStrat && isFristRecoveryNoGps && !isPause && gps_run_id == 0) {
			isFristRecoveryNoGps = false;
			startSport();
		}
		
		// While paused, the timer does not tick, so the current count is re-sent here for the
		// screen to show.
		if(isPause && count > 0){
			Intent intent1 = new Intent();
			intent1.setAction(SEND_RECEIVER_TIME);
			Bundle bundle = new Bundle();
			bundle.putLong("count", count);
			intent1.putExtras(bundle);
			sendBroadcast(intent1);
			Log.e(TAG, "onStartCommand()发广播运动暂停有时间");
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Loads totals from every unuploaded gps_run row for mMid; the loop leaves the values of the
	 * last row. Reading depends on column order: 2 start time, 3 gps_bushu, 5 calorie, 6 mile, 7
	 * count, 11 file name.
	 */
	private void recovery_back(){
		
		isRecovery = true;
		
		// 转义单引号，避免拼接SQL出错
		String safeMid = mMid == null ? null : mMid.replace("'", "''");
		Cursor c = dBTool.get("select * from gps_run where  mid = '"+safeMid+"' and upload_ok = " + 0 + "");
		c.moveToFirst();
		while (!c.isAfterLast()) {
			gps_bushu = c.getInt(3);
			calorie = c.getInt(5);
			startTime = c.getString(2);
			mile = c.getInt(6);
			count = c.getInt(7);

			FILE_NAME = c.getString(11);

			c.moveToNext();
		}
		Log.e(TAG, "gps_bushu:" + gps_bushu + "calorie:" + calorie + "startTime:" + startTime 
				+ "mile:" + mile + "count:" + count);
		c.close();
		
		// Runs when no row matched or the row had no file name.
		if (FILE_NAME == null || "".equals(FILE_NAME)) {
			FILE_NAME = UUID.randomUUID() + ".gpx";
		}
		
		isStrat = true;
		
		// Example: count 3725 gives totalMinutes 62, seconds 5, hours 1, minutes 2, so shijian is
		// "01:02:05".
		int totalMinutes = (int) (count / 60);//运动总分钟数
		Log.e(TAG, "totalMinutes ="+ totalMinutes);
		int seconds = (int) (count % 60);//秒
		int hours = totalMinutes / 60;//小时
		int minutes = totalMinutes % 60;//分钟
		// 定义格式化字符串
		try {
			shijian = String.format("%1$02d:%2$02d:%3$02d", hours, minutes,
					seconds);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Restored totals are broadcast at once so the screen shows them before the next tick. The
		// BD position may still be 0,0 if AMap has not reported yet.
		Intent intent2 = new Intent();
		intent2.setAction(SEND_RECEIVER_TIME);
		Bundle bundle = new Bundle();
		bundle.putLong("count", count);
		intent2.putExtras(bundle);
		sendBroadcast(intent2);
		
		Intent intent11 = new Intent();
		intent11.setAction(SEND_RECEIVER_BD);
		Bundle bundle1 = new Bundle();
		bundle1.putFloat("radius_bd", radius_gd);
		bundle1.putDouble("latitude_bd", latitude_gd);
		bundle1.putDouble("longitude_bd", longitude_gd);
		bundle1.putInt("gps_bushu", gps_bushu);
		bundle1.putDouble("calorie", calorie);
		bundle1.putDouble("mile", mile);
		bundle1.putDouble("altitude", altitude);
		intent11.putExtras(bundle1);
		sendBroadcast(intent11);

		// isRecovery is already true, so startSport keeps the restored startTime.
		startSport();

	}
	
	private void showNotification() {
	}

	private void initLocationGps() {

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		locationListener = new LBSServiceListener();
		// The GPS provider reports at most once per 1000 ms and only after 10 m of movement.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				minTime, minDistance, locationListener);
		//minTime 更新GPS时间间隔毫秒  minDistance 更新GPS距离间隔米
		
		gpsSatelliteListener = new GpsSatelliteListener();
		locationManager.addGpsStatusListener(gpsSatelliteListener);

	}

	private void initLocationBD() {
		
		// The AMap client reports once a second in high-accuracy mode, with address information.
		mAMapLocationClient = new AMapLocationClient(getApplicationContext());
		mMyLocationListenerGD = new MyLocationListenerGD();
		mAMapLocationClient.setLocationListener(mMyLocationListenerGD);
		
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
		mOption.setInterval(1000);//设置定位间隔为1秒
		mOption.setNeedAddress(true);//返回地址信息
        
		mAMapLocationClient.setLocationOption(mOption);
		mAMapLocationClient.startLocation();//启动定位
	}

	/**
	 * Each callback stores the latest AMap coordinates. A point joins the track only while running
	 * and not paused, with at least one satellite in fix and a result of location type 1.
	 */
	public class MyLocationListenerGD implements AMapLocationListener{
	
		@Override
		public void onLocationChanged(AMapLocation location) {

			if (location != null) {
				
				latitude_gd = location.getLatitude();
				longitude_gd = location.getLongitude();
				
				int locationType = location.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
				
				if (isStrat && !isPause && Satenum > 0 && (locationType == 1)) {//1 GPS定位
					
					if (isFirstSendData) {
						doSportsDisJob();
					}

					// Local time formatted as yyyy-MM-ddTHH:mm:ssZ for the stored point.
					String ss = Utils.date2string(new Date(), "yyyy-MM-dd HH:mm:ss");
					String date = ss.replace(" ", "T") + "Z";
					
					// The first point is recorded without a distance check and carries the current
					// mile, which is 0 on a fresh run or the restored value after recovery.
					if (points.size() == 0) {
						
						LatLng first = new LatLng(latitude_gd, longitude_gd);
						points.add(first);
						LatLngBean  first_transf= new LatLngBean(latitude_gd, longitude_gd);
						points_Transfer.add(first_transf);
						
						// GpsPoint takes the platform GPS coordinates from the polling thread,
						// while the LatLng holds the AMap coordinates; both go into the stored
						// row.
						GpsPoint gpsPoint = new GpsPoint("" + currentLatitudeGPS, "" + currentLongitudeGPS, "" + mile, "" + altitude, date, ""
								+ Utils.decimalTo2(speed,2));
						gpsPoints.add(gpsPoint);
						
						recordGpsPointForDataBase(gpsPoint, first);
					}
					else {
						LatLng next = new LatLng(latitude_gd, longitude_gd);
						LatLngBean next_transf= new LatLngBean(latitude_gd, longitude_gd);
						if (points.size() != 0) {
							
							double distance = AMapUtils.calculateLineDistance(points.get(points.size() - 1), next);// 计算空间两点间的距离
							
							// The required gap is 10 m, or 5 times speed passed through
							// Utils.decimalTo2 with 0 places when that is larger. For example, if
							// that gives 4 at about 4 m/s, the gap is 20 m; at 2 m/s it stays 10
							// m.
							double jl = 10;
							double js = 5 * Utils.decimalTo2(speed,0);
							if (js > 10) {
								jl = js;
							}
							// Shorter moves are dropped without replacing the reference point, so
							// small steps add up until one distance from the last accepted point
							// crosses the gap.
							if (distance >= jl && !isPause) {
								
								points.add(next);
								points_Transfer.add(next_transf);
								mile += distance;
								
								GpsPoint gpsPoint = new GpsPoint("" + currentLatitudeGPS, "" + currentLongitudeGPS, "" + mile, "" + altitude,date, ""
										+ Utils.decimalTo2(speed,2));
								gpsPoints.add(gpsPoint);
								
								recordGpsPointForDataBase(gpsPoint, next);
								gpsPoints1.add(gpsPoint);
								
								// Defaults apply when unset; a non-numeric stored value makes
								// parseInt or parseDouble throw. Example with the defaults and
								// mile 1000.7: the cast comes first, giving 1000*100/66 = 1515 for
								// gps_bushu, and calorie is 50*1000.7*1.036/1000 ≈ 51.84.
								String feet_walk = preferences.getString("feet_walk", "66");
								String weight = preferences.getString("weight", "50");
								gps_bushu = ((int)mile * 100) / Integer.parseInt(feet_walk);//前后不能颠倒
								calorie = Double.parseDouble(weight) * mile * 1.036 / 1000;
								
							}
						}
					}

				}
			}
		}
	}

	/**
	 * Every sleep_time ms, reads the last known GPS fix and satellite status and writes the shared
	 * fields that the AMap callback and the timer's DB writes read.
	 */
	private void doGpsJob(){

		new Thread() {
			public void run() {
				while (isWook) {
					// 就是GPS相关操作
					try {
						Thread.sleep(sleep_time);
					} catch (Exception e) {
						e.printStackTrace();
					}
					 location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					// 获取到GPS
					gStatus = locationManager.getGpsStatus(null);
					int maxSatellites = gStatus.getMaxSatellites();
					Iterable<GpsSatellite> iterable = gStatus.getSatellites();
					Iterator<GpsSatellite> iterator = iterable.iterator();
					// This local count shadows the elapsed-seconds field; only Satenum receives
					// it.
					int count = 0;
					while (iterator!=null&&iterator.hasNext()&&count<=maxSatellites)
					{ 
						GpsSatellite gpsSatellite = iterator.next();
						if(gpsSatellite.usedInFix()){
						count++;}
					}  
					Satenum = count;

					// Without a last known fix, all four values drop to 0, and any track point
					// recorded then carries zeros for them.
					if (location != null) {
						
						altitude = location.getAltitude();
						// 获得纬度
						currentLatitudeGPS = Utils.decimalTo2(location.getLatitude(), 6);
						// 获得经度
						currentLongitudeGPS = Utils.decimalTo2(location.getLongitude(), 6);
						// 获取速度Meters /seconds unit
						speed = location.getSpeed();
					}else {
						// 纬度清零
						currentLatitudeGPS = 0;
						// 经度清零
						currentLongitudeGPS = 0;
						// 速度与海拔清零
						speed = 0;
						altitude = 0;
					}
					
					// GPS readings are broadcast only while running, not paused, and with at least
					// 3 satellites in fix.
					if (isStrat && !isPause && Satenum >= 3) {
						// 发广播
						Intent intent = new Intent();
						intent.setAction(SEND_RECEIVER_GPS);
						Bundle bundle = new Bundle();
						bundle.putDouble("latitude_gps", currentLatitudeGPS);
						bundle.putDouble("longitude_gps", currentLongitudeGPS);
						bundle.putFloat("speed", speed);
						bundle.putDouble("altitude", altitude);
						bundle.putInt("Satenum", Satenum);
						intent.putExtras(bundle);
						sendBroadcast(intent);

						Log.e(TAG, "发送广播:" + Satenum + " ");
						
					}

				}
			};
		}.start();

	}
	
	float radius_gd = 0;
	double latitude_gd = 0;
	double longitude_gd = 0;
	
	boolean isDir = false;

	/**
	 * Broadcasts the AMap position and totals about once a second while running and not paused;
	 * the loop keeps going through pauses until isWook is cleared.
	 */
	private void doSportsDisJob() {
		
		isFirstSendData = false;
		
		new Thread() {
			public void run() {
				while (isWook) {
					// 做相关操作
					try {
						Thread.sleep(sleep_time);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (isStrat && !isPause) {

						Intent intent1 = new Intent();
						intent1.setAction(SEND_RECEIVER_BD);
						Bundle bundle1 = new Bundle();
						bundle1.putFloat("radius_bd", radius_gd);
						bundle1.putDouble("latitude_bd", latitude_gd);
						bundle1.putDouble("longitude_bd", longitude_gd);
						bundle1.putInt("gps_bushu", gps_bushu);
						bundle1.putDouble("calorie", calorie);
						bundle1.putDouble("mile", mile);
						intent1.putExtras(bundle1);
						sendBroadcast(intent1);
						
					}

				}
			};
		}.start();

	}

	/**
	 * 开始跑步
	 */
	private void startSport() {
		
		// isStrat is persisted first so a restarted service can resume. The timer is created only
		// once per instance, so later start commands do not schedule a second task.
		isStrat = true;
		sportsPreferenceEditor.putBoolean("isStrat", true);
		sportsPreferenceEditor.commit();
		
		if (!isRecovery) {
			startTime = Utils.date2string(new Date(), "yyyy-MM-dd HH:mm:ss");
		}
		
		if (timer == null) {
			
			if (task == null) {

				// Timer runs its tasks on one thread with fixed-delay scheduling, so sleeping here
				// while isPause is set holds off later ticks and freezes count until the run
				// resumes.
				task = new TimerTask() {
					public void run() {
						// 需要做的事:发送消息
						if (msg == null) {
							msg = new Message();
						}else {
							msg = Message.obtain();
						}
						msg.what = 1;
						handler.sendMessage(msg);
						do {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
							}
						} while (isPause);// 此处加入暂停逻辑
					}
				};

			}
			
			if (timer == null) {
				timer = new Timer();
			}
			
			if (timer != null && task != null){
				timer.schedule(task, timerNuit, timerNuit);
			}
			
		}
	}
    
	/**
	 * 停止跑步
	 */
	private void endSport() {
		
		// isStrat is cleared before stopSelf so onDestroy takes the reset branch rather than
		// sending its upload broadcast. Clearing the stored id and flags keeps a later
		// onStartCommand from resuming.
		isPause = false;
		isStrat = false;
		isWook = false;

		// Passes gps_run_id to dBTool.delete for the gps_run table, keyed by the id column.
		dBTool.delete(gps_run_id, "gps_run", "id"); 

		mNM.cancel(R.string.start_lbsservice);// 关闭后台的小图标
		
		preferenceEditor.putLong("gps_run_id", 0L);
		preferenceEditor.commit();
		
		sportsPreferenceEditor.putBoolean("isStrat", false);
		sportsPreferenceEditor.putBoolean("isPause", false);
		sportsPreferenceEditor.commit();
		
		if (timer != null) {
			timer.cancel();
		}

        stopSelf();

	}


	/**
	 * 暂停跑步  
	 */
	private void pauseSprot() {
		
		// The same command both pauses and resumes.
		isPause = !isPause;//true 暂停，false 运动
		
		sportsPreferenceEditor.putBoolean("isPause", isPause);
		sportsPreferenceEditor.commit();
		
	}
	
	/**
	 * Created while the service is constructed on the main thread, so count updates and summary
	 * writes run there one at a time.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				count++;
				// 发广播
				Intent intent = new Intent();
				intent.setAction(SEND_RECEIVER_TIME);
				Bundle bundle = new Bundle();
				bundle.putLong("count", count);
				// Covers ticks that arrive before startTime was set by startSport or recovery.
				if (startTime == null) {
					startTime = Utils.date2string(new Date(), "yyyy-MM-dd HH:mm:ss");
				}
				bundle.putString("file_name", FILE_NAME);
				bundle.putString("startTime", startTime);

				intent.putExtras(bundle);
				sendBroadcast(intent);

				int totalMinutes = (int) (count / 60);//运动总分钟数
				int seconds = (int) (count % 60);//秒
				int hours = totalMinutes / 60;//小时
				int minutes = totalMinutes % 60;//分钟
				// 定义格式化字符串
				try {
					shijian = String.format("%1$02d:%2$02d:%3$02d", hours, minutes,
							seconds);
				} catch (Exception e) {
					e.printStackTrace();
				}

				recordGpsPointForDataBase();
				break;

			default:
				break;
			}
		}
	};

	boolean isFirstBacks = true;
	long gps_run_id = 0L;

	/**
	 * 将本次运动的汇总信息（时长、步数、距离、卡路里）保存到数据库
	 */
	private void recordGpsPointForDataBase() {
        
		ContentValues contentValues = new ContentValues();
		contentValues.put("mid", mMid);
		
		String[] times = shijian.split(":");
		int ms = 3600 * Integer.parseInt(times[0]) + 60 * Integer.parseInt(times[1]) + Integer.parseInt(times[2]);
		int stepnumber = gps_bushu;
		int lcnumber = (int) mile;
		int kalulinumber = (int) calorie;

		if (stepnumber >= 0) {
			contentValues.put("dateTime", startTime);
			contentValues.put("times", ms);
			contentValues.put("step", stepnumber);
			contentValues.put("mile", lcnumber);
			contentValues.put("calorie", kalulinumber);// 卡路里
			
			// The file name is stored only once at least one track point exists.
			if (points != null && points.size() > 0) {
				contentValues.put("gps_fileName", FILE_NAME);
			}
			if (isFirstBacks && gps_run_id == 0) {
				try {
					gps_run_id = dBTool.insert("gps_run", contentValues);
				} catch (Exception e) {
				}
				if (gps_run_id != -1) {
					isFirstBacks = false;
					preferenceEditor.putLong("gps_run_id", gps_run_id);
					preferenceEditor.commit();
				}
			} else {
				dBTool.update(gps_run_id, "gps_run", "id", contentValues);
			}
			
		}
	}

	/**
	 * Stores one gps_points row per accepted track point, linked to the summary by gps_runID; a
	 * null point or position is ignored.
	 */
	private void recordGpsPointForDataBase(GpsPoint gpsPoint,LatLng latLng) {
		if (latLng == null || gpsPoint == null) {
			return;
		}

		ContentValues args = new ContentValues();
		args.put("mid", mMid);
		args.put("gps_runID", gps_run_id);
		args.put("bd_lat", latLng.latitude);// 纬度
		args.put("bd_lon", latLng.longitude);// 经度
		args.put("mile", gpsPoint.mile);
		args.put("ele", gpsPoint.ele);
		args.put("speed", gpsPoint.speed);
		args.put("dateTime", gpsPoint.date);
		args.put("gps_lat", gpsPoint.lat);
		args.put("gps_lon", gpsPoint.lon);

		dBTool.insert("gps_points", args);

	}
	
	/**
	 * Unregisters the platform GPS listeners and stops the AMap client.
	 */
	public void stopService() {
		if (locationManager != null && locationListener != null
				&& gpsSatelliteListener != null) {
			locationManager.removeUpdates(locationListener);
			locationManager.removeGpsStatusListener(gpsSatelliteListener);
			Log.e(TAG, "locationManager.removeGpsStatusListener.");
		}
		
		mAMapLocationClient.stopLocation();
		
		Log.e(TAG, "in stopService method.");
	}

	/**
	 * The order matters: the receiver is unregistered and the threads are told to stop before the
	 * location sources and timer are shut down.
	 */
	public void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(cmdReceiver);
		isWook = false;

		// A run still in progress keeps its stored gps_run_id so it can be resumed, and a
		// broadcast is sent.
		if (isStrat) {//还在运动中，通知上传。
			sendBroadcast(new Intent("com.fendong.sports.service.SportsService_END"));
		} else {//未在运动中，重置gps_run_id
			preferenceEditor.putLong("gps_run_id", 0L);
			preferenceEditor.commit();
		}

		stopService();
		
		if (timer != null) {
			timer.cancel();
		}
		mNM.cancel(R.string.start_lbsservice);// 关闭后台的小图标
		wl.release();// 释放电源锁
		
		Log.e(TAG, "in onDestroy method.");
	}

	/**
	 * END starts ReportAddressService. CMD_RECEIVER dispatches on the "cmd" extra; a missing extra
	 * reads as -1 and is ignored.
	 */
	private class CommandReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null) {
				String action = intent.getAction();
				if (SEND_RECEIVER_END.equals(action)) {
					
					Intent i = new Intent(SportsService.this, ReportAddressService.class);
					SportsService.this.startService(i);
					
				}else if (CMD_RECEIVER.equals(action)) {//通过传过来的值判断进行什么操作
					int cmd = intent.getIntExtra("cmd", -1);
					switch (cmd) {
					case TrajectoryFragment.CMD_START_SPORTS:
						Log.e(TAG, "运动开始");
						startSport();
						break;
					case TrajectoryFragment.CMD_PAUSE_SPORTS:
						Log.e(TAG, "运动暂停");
						pauseSprot();
						break;
					case TrajectoryFragment.CMD_STOP_SERVICE:
						Log.e(TAG, "运动停止");
						endSport();
						break;
					default:
						break;
					}
				}
			}
		}
	}
	
	
}
