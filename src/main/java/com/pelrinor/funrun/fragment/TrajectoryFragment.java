/*
 * Shows a run's track on an AMap map and controls the run from the phone screen, while the
 * commands go to a service that startService launches. Start, pause and stop go out as broadcasts
 * with a cmd extra. The started and paused flags are kept in the sportsinfo preferences so that
 * onResume can rebuild the button layout. Three broadcast actions come back: TIME with elapsed
 * seconds, file name and start time, BD with steps, distance and calories, and GPS with speed,
 * satellites and altitude. A TIME broadcast can make a worker thread reload the gps_points table,
 * and the handler then redraws the polyline on the main thread. Ending a run stores a sport row
 * through DBTool, and updateYundong can also send the totals to the server with Volley.
 */
package com.pelrinor.funrun.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Rect;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jalrarel.service.BTNotificationApplication;
import com.pelrinor.funrun.main.MainActivity;
import com.pelrinor.funrun.main.R;
import com.pelrinor.funrun.net.NetWorkUtils;
import com.pelrinor.funrun.trajectory.DBTool;
import com.pelrinor.funrun.trajectory.FileCache;
import com.pelrinor.funrun.trajectory.GpsPoint;
import com.pelrinor.funrun.trajectory.LatLngBean;
import com.pelrinor.funrun.trajectory.ReportAddressService;
import com.pelrinor.funrun.trajectory.SportsService;
import com.pelrinor.funrun.trajectory.SportsTheCountdownActivity;
import com.pelrinor.funrun.trajectory.Utils;
import com.pelrinor.funrun.util.Constants;
import com.pelrinor.funrun.util.SharedPreUtil;
import com.pelrinor.funrun.util.UTIL;
import com.pelrinor.funrun.view.MyAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a LocationSource the fragment feeds the map from its own AMapLocationClient. The fixes come
 * back through the AMapLocationListener side, in onLocationChanged.
 */
public class TrajectoryFragment extends Fragment implements OnClickListener, OnTouchListener, LocationSource, AMapLocationListener {
	public static final String TAG = "TrajectoryFragment";
	/**
	 * Values of the cmd extra in broadcasts to the action
	 * com.pelrinor.funrun.trajectory.SportsService. startSport sends 1, both pause paths send 2
	 * and stopService sends 3.
	 */
	public static final int CMD_START_SPORTS = 1;
	public static final int CMD_PAUSE_SPORTS = 2;
	public static final int CMD_STOP_SERVICE = 3;
	private View homeView;
	private MapView mMapView = null;
	private AMap mAmap = null;
	MainActivity mainActivity;

	private RelativeLayout titlelayout;
	private TextView title_txt;
	private TextView shijian;
	private TextView tv_altitude;
	private TextView shudu_txt;
	private TextView step;
	private TextView lc;
	private TextView lc_1;
	private TextView kaluli;
	private ImageView gps_signal;
	private LinearLayout showLayout;
	private ImageView showImg;
	private LinearLayout layout;
	private LinearLayout layout2;
	private LinearLayout altitudelayout;
	private LinearLayout speedlayout;
	private LinearLayout kll_layout;
	private LinearLayout lc_layout;
	private ImageView sportTimeImg;
	
	private TextView start;
	private Button stop;
	private TextView pause;
	private Button restore;

	private String url;
	private SharedPreferences preferences;
	private Editor preferenceEditor;
	private SharedPreferences sportsPreferences;
	private Editor sportsPreferenceEditor;
	private String mid;
	private String rid;
	private String mUrl;
	private String mGetHealthDataUrl;
	private String GetHealthDataUrl;
	
	/**
	 * onResume loads this flag from sportsinfo. The drag gesture and endSport set it true; the
	 * restore button and startSport set it false.
	 */
	private boolean isPause = false;
	private boolean ONSHARE=false;
	
	
	private LinearLayout layout_start;
	private LinearLayout layout_pause;
	private FrameLayout layout_lock;
	
	BitmapDescriptor mCurrentMarker;
	Marker mMarkerStart;
	Marker mMarkerEnd;

	private FrameLayout runshare_layout;
	String mMid;
	String endTime;
	String startTime;
	public BitmapDescriptor bdSt = null;
	public BitmapDescriptor bdEn = null;
	//跑步成绩上传接口
	String run_url;
	String gpx_uplod_url; //轨迹上传的接口
	String gpx_uplod_result = null;//轨迹上传的接口返回的结果
	/**
	 * Raw screen coordinates of the last touch event in onTouch, used to work out each move's
	 * delta.
	 */
	int lastX;
	int lastY;
	/**
	 * Display size read in initcontrol. It bounds how far the pause button can be dragged.
	 */
	int screenWidth;
	int screenHeight;
	DataReceiver dataReceiver;
	FileCache fileCache;
	private DBTool dBTool = null;

	/**
	 * Elapsed seconds as last sent in a TIME broadcast. complete stores it as the times column.
	 */
	private long Count = 0;
	public static boolean isSportStart=false;
	public static boolean isSportPause=false;
	/**
	 * True while a run is started. startSport writes it, and onResume reloads it from sportsinfo.
	 */
	private boolean isStrat = false;
	private ProgressDialog progressDialog;
	RelativeLayout layout_fudong;
	/**
	 * Layout bounds of the pause button, captured on the first ACTION_DOWN while the rect is still
	 * empty. The button snaps back to them when a drag ends.
	 */
	private Rect normal = new Rect();
	private AMapLocationClientOption mLocationOption = null;
	private AMapLocationClient mLocationClient = null;
	private OnLocationChangedListener mListener = null;
	private PolylineOptions mPolylineOptions = null;
	boolean isFirstLoc = true;// 是否首次定位
	/**
	 * Track in map coordinates. Each getDatasForLine run replaces the whole list from a worker
	 * thread, and updataUI reads it.
	 */
	private ArrayList<LatLng> points = new ArrayList<LatLng>();
	private ArrayList<LatLngBean> points_Transfer = new ArrayList<LatLngBean>();
	/**
	 * One GpsPoint per gps_points row, used for the GPX text. gpsPoints1 gets a copy after each
	 * reload.
	 */
	private ArrayList<GpsPoint> gpsPoints = new ArrayList<GpsPoint>();
	private ArrayList<GpsPoint> gpsPoints1 = new ArrayList<GpsPoint>();

	private LinearLayout mLinearLayout;

	/****************************************** 轨迹需要的数据 *****************************/
	String FILE_NAME = "x";
	long gps_run_id = 0;
	double calorie = 0; // 总得卡路里
	/**
	 * Distance in metres as sent in the BD broadcast. The labels show it divided by 1000.
	 */
	double mile = 0; //总得路程
	int gps_bushu = 0; //总得步数
	int satenum = 0;   // 卫星数，用于显示GPS信号强度
	double currentLatitude; //当前的纬度
	double currentLongitude; // 当前的经度
	double altitude;
	float radius_bd;// 百度查到的精准度
	float speed;  // 当前的速度

	boolean stopIsFrist = true;
	/**
	 * Whether the stats panel is collapsed. Each click on showLayout flips it.
	 */
	boolean isUp = false;
	/**
	 * True when no track reload is running. doSportsDisJob clears it and handler message 0 sets it
	 * again, so TIME broadcasts start at most one reload at a time.
	 */
	boolean isFristGet = true;
	/**
	 * Message 0 means a reload of the track points has finished. Message 1 carries the
	 * PolylineOptions of one line to add.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0: // 数据读取完毕，刷新轨迹
					// Cleared before drawing so that the next TIME broadcast can start another
					// reload.
					isFristGet = true;
					if (points != null && points.size() > 0) {
						updataUI();
					}
					break;

				case 1:
					// The handler is bound to the looper of the thread that constructed this
					// fragment. addTrackLines posts here, with the options of one line,
					// instead of touching the map from its worker thread.
					polyline=mAmap.addPolyline((PolylineOptions) msg.obj);
					break;
				default:
					break;
			}
		}

		;
	};
	MarkerOptions ooA = new MarkerOptions();
	PolylineOptions mLineOptions = null;
	Polyline polyline=null;


	boolean isFristUpload = true;
	/**
	 * The value -2 means updateYundong has not inserted a sport row yet. After that, the field
	 * holds whatever dBTool.insert returned.
	 */
	long sportRowId = -2;
	public static TrajectoryFragment newInstance(String title) {
		TrajectoryFragment fragment = new TrajectoryFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		homeView = inflater.inflate(R.layout.fragment_trajectory_phone, container, false);
		bdSt = BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
		bdEn = BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
		mainActivity = MainActivity.getInstance();
		mLinearLayout = (LinearLayout) homeView.findViewById(R.id.liner_navigation);
		// Returning true consumes every touch on this bar, so touches do not fall through to views
		// behind it.
		mLinearLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// initcontrol assigns mMapView, so it has to run first. The map view also gets its
		// onCreate before initMapLocation reads its map.
		initcontrol();
		mMapView.onCreate(savedInstanceState);
		initMapLocation();
		
		return homeView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initcontrol() {
		mMapView = (MapView) homeView.findViewById(R.id.map);
		layout_fudong = (RelativeLayout) homeView.findViewById(R.id.layout_fudong);
		start = (TextView) homeView.findViewById(R.id.start);
		stop = (Button) homeView.findViewById(R.id.stop);
		pause = (TextView) homeView.findViewById(R.id.pause);
		restore = (Button) homeView.findViewById(R.id.restore);
		layout_start = (LinearLayout) homeView.findViewById(R.id.layout_start);
		layout_lock = (FrameLayout) homeView.findViewById(R.id.layout_lock);
		layout_pause = (LinearLayout) homeView.findViewById(R.id.layout_pause);
		runshare_layout = (FrameLayout) homeView.findViewById(R.id.run_share_layout);
		titlelayout = (RelativeLayout) homeView.findViewById(R.id.title_layout);
		titlelayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		shijian = (TextView) homeView.findViewById(R.id.shijian);
		tv_altitude = (TextView) homeView.findViewById(R.id.altitude);
		shudu_txt = (TextView) homeView.findViewById(R.id.shudu);

		step = (TextView) homeView.findViewById(R.id.step);
		lc = (TextView) homeView.findViewById(R.id.lc);
		lc_1 = (TextView) homeView.findViewById(R.id.lc_1);
		kaluli = (TextView) homeView.findViewById(R.id.kll);
		gps_signal = (ImageView) homeView.findViewById(R.id.gps_signal);
		showLayout = (LinearLayout) homeView.findViewById(R.id.showLayout);
		layout = (LinearLayout) homeView.findViewById(R.id.shijian_d);
		altitudelayout = (LinearLayout)homeView.findViewById(R.id.altitude_layout);
		speedlayout = (LinearLayout)homeView.findViewById(R.id.speed_layout);
		kll_layout = (LinearLayout)homeView.findViewById(R.id.kll_layout);
		lc_layout = (LinearLayout)homeView.findViewById(R.id.lc_layout);
		showImg = (ImageView)homeView.findViewById(R.id.showImg);
		sportTimeImg = (ImageView)homeView.findViewById(R.id.sport_time_iv);
		showLayout.setOnClickListener(this);

		title_txt = (TextView) homeView.findViewById(R.id.title_txt);

		start.setOnClickListener(this);
		stop.setOnClickListener(this);
		restore.setOnClickListener(this);
		// Both files are opened with MODE_MULTI_PROCESS. sportsinfo holds isStrat and isPause, and
		// userinfo holds gps_run_id.
		preferences = getActivity().getSharedPreferences("userinfo", Activity.MODE_MULTI_PROCESS);
		preferenceEditor = preferences.edit();
		sportsPreferences = getActivity().getSharedPreferences("sportsinfo", Activity.MODE_MULTI_PROCESS);
		sportsPreferenceEditor = sportsPreferences.edit();
		mid = SharedPreUtil.readPre(getActivity().getApplicationContext(), "user", "mid");
		// run_url and gpx_uplod_url are set only when a member id is stored.
		if (!"".equals(mid)) {
			mMid = mid;
			run_url = "http://www.sportsync.example/export/run_upload.php?mid=" + mMid;
			gpx_uplod_url = Constants.GPX_UPLOAD;
		}
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// The pause button is dragged rather than clicked, so this fragment's onTouch handles it.
		pause.setOnTouchListener(this);
		fileCache = new FileCache(getActivity(), "fundowear/DownloadWay");
		dBTool = new DBTool(getActivity().getApplicationContext());
		// The database stays open for getDatasForLine, updateYundong and complete.
		dBTool.open();

		// isStrat is still false on a fresh instance, so the title shows sport_trajectory until
		// onResume reads the saved flag.
		if (isStrat) {
			title_txt.setText(getString(R.string.is_sporting));
		} else {
			title_txt.setText(getString(R.string.sport_trajectory));
		}
	}

	private void initMapLocation() {
		mAmap = mMapView.getMap();
		// The map language follows UTIL.getLanguage. "zh" gives zh_cn and any other value gives
		// en.
		if (UTIL.getLanguage().equals("zh")) {
			// 语言选择
			mAmap.setMapLanguage("zh_cn");
		} else {
			mAmap.setMapLanguage("en");
		}
		UiSettings mUinSettings = mAmap.getUiSettings();
		// The map calls activate and deactivate on this fragment, which sets or clears mListener.
		mAmap.setLocationSource(TrajectoryFragment.this);// 设置定位监听
		mUinSettings.setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		mUinSettings.setZoomControlsEnabled(false); // 设置是否可放大缩小
		// Turning on the my-location layer makes the map call activate with the listener that
		// onLocationChanged feeds.
		mAmap.setMyLocationEnabled(true);
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.icon_cursor));// 设置小蓝点的图标
		myLocationStyle.radiusFillColor(android.R.color.transparent);// 设置圆形的填充颜色
		myLocationStyle.strokeColor(android.R.color.transparent);// 设置圆形的边框颜色
		mAmap.setMyLocationStyle(myLocationStyle);
		
		// A resume sets up the map again; the client of the last setup is stopped first.
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
		}
		//(1)声明定位
		mLocationClient = new AMapLocationClient(getActivity());
		//(2)初始配对象
		mLocationOption = new AMapLocationClientOption();
		//设置定位监听
		mLocationClient.setLocationListener(this);
		//设置为高精度定位模式
		mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
		// A fix is requested every 1000 ms in high-accuracy mode.
		mLocationOption.setInterval(1000);
		//设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
		//(3) 启动定位
		mLocationClient.startLocation();
		// The receiver is registered once on the application context and stays registered until
		// stopService unregisters it and sets the field back to null.
		if (dataReceiver == null) {
			dataReceiver = new DataReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.pelrinor.funrun.trajectory.TIME");
			filter.addAction("com.pelrinor.funrun.trajectory.GPS");
			filter.addAction("com.pelrinor.funrun.trajectory.BD");
			getActivity().getApplicationContext().registerReceiver(dataReceiver, filter);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.start:
				start();
				break;

			case R.id.stop:
				end();
				break;

			// Hides the lock panel and shows the pause panel again. It sends the same
			// CMD_PAUSE_SPORTS broadcast as the drag gesture; only the isPause value saved with it
			// differs.
			case R.id.restore:
				layout_lock.setVisibility(View.GONE);
				layout_pause.setVisibility(View.VISIBLE);
				layout_start.setVisibility(View.GONE);
				isPause = false;
				pause();
				break;

			case R.id.showLayout:
				// Index 0 of attrs is the up-button drawable and index 1 is the down-button
				// drawable.
				TypedArray attrs = getActivity().obtainStyledAttributes(new int[]{
						R.attr.trajectory_fragment_up_button, R.attr.trajectory_fragment_down_button});
				// When isUp is false the panel collapses to the distance row alone. When it is
				// true, time, altitude, speed and calories come back and lc_layout is hidden.
				if (!isUp) {
					showImg.setImageDrawable(attrs.getDrawable(1));
					layout.setVisibility(View.GONE);
					altitudelayout.setVisibility(View.GONE);
					speedlayout.setVisibility(View.GONE);
					sportTimeImg.setVisibility(View.GONE);
					kll_layout.setVisibility(View.GONE);
					lc_layout.setVisibility(View.VISIBLE);
				} else {
					showImg.setImageDrawable(attrs.getDrawable(0));
					layout.setVisibility(View.VISIBLE);
					altitudelayout.setVisibility(View.VISIBLE);
					speedlayout.setVisibility(View.VISIBLE);
					sportTimeImg.setVisibility(View.VISIBLE);
					lc_layout.setVisibility(View.GONE);
					kll_layout.setVisibility(View.VISIBLE);
				}
				isUp = !isUp;
				// The TypedArray is recycled after each click because a new one is obtained on
				// every click.
				attrs.recycle();
				break;
		}
	}

	/**
	 * 开始跑步
	 */
	private void start() {
		
		LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		boolean isGps = Utils.isGpsEnabled(locationManager);
		// If the GPS provider is off, the dialog's OK button opens the location settings screen,
		// and the run does not start.
		if (!isGps) {
			final MyAlertDialog dialog = new MyAlertDialog(getActivity());
			dialog.setTitle(R.string.sweet_warn, 0);
			dialog.setMessage(R.string.gps_open);
			dialog.setPositiveButton(R.string.ok, new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent callGPSSettingIntent = new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(callGPSSettingIntent);
				}
			});
			dialog.setNegativeButton(R.string.cancel, new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {

			// satenum stays 0 until a GPS broadcast reports satellites, so this warning also shows
			// before the first broadcast. Go on still opens the countdown.
			if (satenum == 0) {
				final MyAlertDialog dialog = new MyAlertDialog(getActivity());
				dialog.setTitle(R.string.weak_gps, 0);
				dialog.setMessage(R.string.gps_sign_warn);
				dialog.setPositiveButton(R.string.go_on, new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

						Intent as = new Intent(getActivity(), SportsTheCountdownActivity.class);
						startActivityForResult(as, 1);
						getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}
				});
				dialog.setNegativeButton(R.string.cancel, new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			} else {

				Intent as = new Intent(getActivity(), SportsTheCountdownActivity.class);
				// Request code 1 is the code onActivityResult waits for before it calls
				// startSport.
				startActivityForResult(as, 1);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		}
	}

	private void end() {
		// The dialog has three buttons. Save stops everything and stores the run through complete.
		// Delete stops everything and only tells MainActivity through message 0. Cancel leaves the
		// run going.
		final MyAlertDialog dialog = new MyAlertDialog(getActivity());
		dialog.setTitle(R.string.sweet_warn, 0);
		dialog.setMessage(R.string.trajectory_sava);
		dialog.setPositiveButton(R.string.button_save, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// destroy clears the sportsinfo flags, stops the service and the location client,
				// and destroys the map view before the row is written.
				destroy();
				isStrat = false;
				endTime = Utils.date2string(new Date(), "yyyy-MM-dd HH:mm:ss");
				dialog.dismiss();
				progressDialog = ProgressDialog.show(getActivity(), "",
						getResources().getString(R.string.saving_data));
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				complete();
			}
		});

		dialog.setNegativeButton(R.string.delete_data, new OnClickListener() {

			@Override
			public void onClick(View v) {
				destroy();
				dialog.dismiss();
				Message message = new Message();
				message.what = 0;
				mainActivity.myHandler.sendMessage(message);
			}
		});

		dialog.setCenterButton(R.string.cancel, new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		}, 1);
	}

	/**
	 * Ends the run after the user confirms. The flags are cleared at once, and the file write and
	 * the upload happen only when gpsPoints holds at least one point.
	 */
	private void endSport() {
		final MyAlertDialog dialog = new MyAlertDialog(getActivity());
		dialog.setTitle(R.string.sweet_warn, 0);
		dialog.setMessage(R.string.save_sports_data);
		dialog.setPositiveButton(R.string.ok, new OnClickListener() {

			@Override
			public void onClick(View v) {
				sportsPreferenceEditor.putBoolean("isStrat", false);
				sportsPreferenceEditor.putBoolean("isPause", false);
				sportsPreferenceEditor.commit();
				dialog.dismiss();
				isPause = true;
				endTime = Utils.date2string(new Date(), "yyyy-MM-dd HH:mm:ss");

				if (gpsPoints.size() != 0) {
					// The GPX file is written on its own thread as three appends in order: the
					// Utils.start header, the track segment, then the closing tags. updateYundong
					// runs on the calling thread without waiting for the file.
					new Thread() {
						public void run() {
							super.run();
							String fileString = getContent(gpsPoints);
							writeFileToSD(Utils.start);
							writeFileToSD(fileString);
							writeFileToSD("</trk></gpx>");
						};
					}.start();

					if (points != null && points.size() != 0) {
					}

					updateYundong();
				}
			}
		});
		dialog.setNegativeButton(R.string.cancel, new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 写入文件到sd卡
	 *
	 * @param content
	 */
	private void writeFileToSD(String content) {
		// The stream opens in append mode, so each call adds to the end of the file. A failure is
		// printed and shown as a toast instead of being thrown.
		File fileName = fileCache.getFile(FILE_NAME);
		try {
			FileOutputStream fout = new FileOutputStream(fileName, true);
			byte[] bytes = content.getBytes();
			fout.write(bytes);
			fout.close();

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(
					getActivity().getApplicationContext(),
					"写文件出错:" + e.toString(),
					Toast.LENGTH_SHORT).show();
		}
	}

	//文件名只能是缓存目录下的单个文件名
	private static boolean isPlainFileName(String name) {
		// True only for a bare name with no directory part. For example, "run1.gpx" passes, while
		// "a/run1.gpx" fails because getName returns "run1.gpx", and "." and ".." fail explicitly.
		return name.equals(new File(name).getName())
				&& !".".equals(name) && !"..".equals(name);
	}

	//获取需要写入文件中的字符串
	private String getContent(ArrayList<GpsPoint> trackPoints) {
		// Builds one trkseg with a trkpt per point, with time, ele, mile and speed as child
		// elements. For example: <trkpt lat="1.5"
		// lon="2.5"><time>t</time><ele>e</ele><mile>m</mile><speed>s</speed></trkpt>.
		StringBuffer sb = new StringBuffer();
		sb.append("<trkseg>");
		for (int i = 0; i < trackPoints.size(); i++) {
			sb.append("<trkpt lat=\"" + trackPoints.get(i).lat + "\" lon=\""
					+ trackPoints.get(i).lon + "\"><time>"
					+ trackPoints.get(i).date + "</time><ele>"
					+ trackPoints.get(i).ele + "</ele><mile>"
					+ trackPoints.get(i).mile + "</mile><speed>"
					+ trackPoints.get(i).speed + "</speed></trkpt>");
		}
		sb.append("</trkseg>");
		return sb.toString().trim();
	}

	/**
	 * The broadcast carries no flag, so only the isPause value saved here tells a paused run from
	 * a resumed one.
	 */
	private void pause() {
		Intent i = new Intent("com.pelrinor.funrun.trajectory.SportsService");
		i.putExtra("cmd", CMD_PAUSE_SPORTS);
		getActivity().sendBroadcast(i);
		sportsPreferenceEditor.putBoolean("isPause", isPause);
		sportsPreferenceEditor.commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the countdown (request 1) run to its end (RESULT_OK) starts the run; backing out
		// of it starts nothing.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			startSport();
		}
	}

	/**
	 * 启动跑步，更新UI
	 */
	private void startSport() {
		// The flags are committed before the start broadcast, so a later onResume sees the run as
		// started.
		isStrat = true;
		isPause = false;
		title_txt.setText(getString(R.string.is_sporting));
		sportsPreferenceEditor.putBoolean("isStrat", true);
		sportsPreferenceEditor.putBoolean("isPause", false);
		sportsPreferenceEditor.commit();

		layout_pause.setVisibility(View.VISIBLE);
		layout_start.setVisibility(View.GONE);
		layout_lock.setVisibility(View.GONE);

		Intent i = new Intent("com.pelrinor.funrun.trajectory.SportsService");
		i.putExtra("cmd", CMD_START_SPORTS);
		getActivity().sendBroadcast(i);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
			// Every resume runs initMapLocation again. It replaces the location client, and it
			// registers the receiver if stopService had removed it.
			initMapLocation();
		}
		mid = SharedPreUtil.readPre(getActivity().getApplicationContext(), "user",
				"mid");
		if (!mid.equals("")) {
			// The sports and address services are started on every resume while a member id is
			// stored.
			startService();
			
		}
		gps_run_id = preferences.getLong("gps_run_id", 0);
		// Rebuilds the buttons from the saved flags. A started run shows the pause panel, and a
		// started and paused run shows the lock panel instead.
		isStrat = sportsPreferences.getBoolean("isStrat", false);
		isPause = sportsPreferences.getBoolean("isPause", false);
		if (isStrat) {
			title_txt.setText(getString(R.string.is_sporting));
			layout_pause.setVisibility(View.VISIBLE);
			layout_start.setVisibility(View.GONE);
			layout_lock.setVisibility(View.GONE);
			if (isPause == true) {
				layout_pause.setVisibility(View.GONE);
				layout_start.setVisibility(View.GONE);
				layout_lock.setVisibility(View.VISIBLE);
			}
		}
		// When the panel is expanded, the calorie row is shown and the distance-only row is
		// hidden.
		if (!isUp) {
			lc_layout.setVisibility(View.GONE);
			kll_layout.setVisibility(View.VISIBLE);
		}
		
		
		if (ONSHARE) {
			layout_lock.setVisibility(View.VISIBLE);
			ONSHARE = false;
		}
	}

	private void startService() {
		Intent i = new Intent(getActivity(), SportsService.class);
		getActivity().startService(i);
		getActivity().startService(new Intent(getActivity(), ReportAddressService.class));
	}

	/**
	 * 处理跑步时的数据
	 */
	void doSportsDisJob() {
		// The flag is cleared on the calling thread before the worker starts. A second TIME
		// broadcast that arrives during the reload therefore starts nothing.
		isFristGet = false;
		new Thread() {
			public void run() {
				getDatasForLine();
			}
		}.start();
	}

	/**
	 * 获取数据库中的点
	 */
	private void getDatasForLine() {

		// Runs on a worker thread. It reads every row of gps_points in table order and rebuilds
		// points, points_Transfer, gpsPoints and gpsPoints1 from them.
		final String sql_points = "select bd_lat,bd_lon,mile,dateTime,speed,gps_lat,gps_lon,ele"
				+ " from gps_points";
		Cursor c_points = dBTool.get(sql_points);

		points = new ArrayList<LatLng>();
		gpsPoints.clear();
		gpsPoints1.clear();
		points_Transfer.clear();
		if (!c_points.isClosed()) {
			c_points.moveToFirst();
			while (!c_points.isAfterLast()) {

				// bd_lat and bd_lon are stored as text and parsed with Double.parseDouble, which
				// throws on text that is not a number.
				LatLng point = new LatLng(Double.parseDouble(c_points
						.getString(c_points.getColumnIndex("bd_lat"))), Double
						.parseDouble(c_points.getString(c_points
								.getColumnIndex("bd_lon"))));
				points.add(point);
				LatLngBean point_transfer = new LatLngBean(Double.parseDouble(c_points
						.getString(c_points.getColumnIndex("bd_lat"))), Double
						.parseDouble(c_points.getString(c_points
								.getColumnIndex("bd_lon"))));
				points_Transfer.add(point_transfer);
				GpsPoint gpsPoint = new GpsPoint("" + c_points.getString(c_points.getColumnIndex("gps_lat")), "" + c_points.getString(c_points.getColumnIndex("gps_lon")), ""
						+ c_points.getInt(c_points.getColumnIndex("mile")), c_points.getString(c_points.getColumnIndex("ele")), c_points.getString(c_points.getColumnIndex("dateTime")),
						"" + c_points.getString(c_points.getColumnIndex("speed")));


				// altitude ends up as the ele of the last row whose ele is not empty.
				if (!"".equals(c_points.getString(c_points.getColumnIndex("ele")))) {
					altitude = Double
							.parseDouble(c_points.getString(c_points
									.getColumnIndex("ele")));
				}
				gpsPoints.add(gpsPoint);
				c_points.moveToNext();
			}
			// points is rebuilt from points_Transfer, which holds the same coordinates in the same
			// order.
			if (points_Transfer != null && points_Transfer.size() > 0) {
				points = latLngBeanToLatLng(points_Transfer);
			} else {
				points_Transfer = new ArrayList<LatLngBean>();
			}
			if (gpsPoints != null && gpsPoints.size() > 0) {
				gpsPoints1.clear();
				for (int i = 0; i < gpsPoints.size(); i++) {
					gpsPoints1.add(gpsPoints.get(i));
				}
			} else {
				gpsPoints = new ArrayList<GpsPoint>();
			}

			c_points.close();

			// Message 0 is sent only after the cursor has been read and closed. The handler then
			// sets isFristGet and redraws.
			handler.sendEmptyMessage(0);
		}
	}
	
    /**
     * Returns a new list with one LatLng per bean, in the same order. An empty input gives an
     * empty list.
     */
    private ArrayList<LatLng> latLngBeanToLatLng(ArrayList<LatLngBean> beans){

    	ArrayList<LatLng> points = new ArrayList<LatLng>();
		for(int i=0;i<beans.size();i++){
			LatLng s = new LatLng(beans.get(i).lat, beans.get(i).lon);
			points.add(s);
		}
    	
    	return points;
    }

	/**
	 * 请求UI更新画面
	 */
	private void updataUI() {
		if (mMapView != null) {
			// The real satellite count is shown only while a run is started. Otherwise the
			// weakest-signal icon is shown.
			if (satenum != 0 && isStrat == true) {
				upedateGps_signal(satenum);
			} else {
				upedateGps_signal(0);
			}
			// The polylines are built on another thread. addTrackLines hands each line back to the
			// handler.
			new Thread() {
				@Override
				public void run() {
					addTrackLines(points);
				}
			}.start();

		}

	}


	/**
	 * Runs on the worker thread started by updataUI. Polylines are added to the map through
	 * handler message 1, each message carrying the options of its own line.
	 */
	public void addTrackLines(ArrayList<LatLng> points) {
		
		// Only the line last stored in polyline is removed here before the new lines are added.
		if(polyline!=null){
			polyline.remove();
		}
		
		if (mMarkerStart != null) {
		
			mMarkerStart = null;
		}
		
		// 添加线段信息
		if (points.size() > 2&& points.size() < 10000) {
			mLineOptions = new PolylineOptions();
			mLineOptions.width(9);
			mLineOptions.color(0xFF31C621);
			mLineOptions.addAll(points);
			handler.obtainMessage(1, mLineOptions).sendToTarget();
			
		} else if (points.size() >= 10000) {
			
			// Larger tracks are cut into slices of 9999 points. For 25000 points, line_number is 2
			// and i runs 0 to 3, giving slices 0–9998, 9999–19997 and 19998–24999. The slice for i
			// = 3 is empty and is skipped.
			int line_number = points.size() / 10000;
			
			for (int i = 0; i < line_number * 2; i++) {
				
				List<LatLng> points_simp = new ArrayList<LatLng>();
				int x;
				if (points.size() < i * 9999 + 9999) {
					x = points.size();
				} else {
					x = (i * 9999 + 9999);
				}
				for (int j = i * 9999; j < x; j++) {
					points_simp.add(points.get(j));
				}
				
				// A slice of two points or fewer is skipped. Every slice is logged with its size.
				if (points_simp.size() > 2) {
					mLineOptions = new PolylineOptions();
					mLineOptions.width(9);
					mLineOptions.color(0xFF31C621);
					mLineOptions.addAll(points_simp);
					handler.obtainMessage(1, mLineOptions).sendToTarget();
				}
				
				Log.e(TAG, " " + points_simp.size());
			}
		}
	}

	/**
	 * Maps the satellite count to an icon: 0 gives one bar, 1–2 give two, 3–5 give three, 6–8 give
	 * four, and any other value, 9 and above included, gives full power.
	 */
	private void upedateGps_signal(int satenum) {

		switch (satenum) {
			case 0:
				gps_signal.setBackgroundResource(R.drawable.ic_gps_1power);
				break;
			case 1:
			case 2:
				gps_signal.setBackgroundResource(R.drawable.ic_gps_2power);
				break;
			case 3:
			case 4:
			case 5:
				gps_signal.setBackgroundResource(R.drawable.ic_gps_3power);
				break;
			case 6:
			case 7:
			case 8:
				gps_signal.setBackgroundResource(R.drawable.ic_gps_4power);
				break;
			default:
				gps_signal.setBackgroundResource(R.drawable.ic_gps_full_power);
				break;
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标

				lastY = (int) event.getRawY();

				// normal is captured from the first touch only, so later drags start from the
				// button's original rect.
				if (normal.isEmpty()) {
					normal.set(pause.getLeft(), pause.getTop(), pause.getRight(), pause.getBottom());
				}

				pause.layout(normal.left, normal.top, normal.right, normal.bottom);

				break;
			case MotionEvent.ACTION_MOVE:

				int dx = (int) event.getRawX() - lastX;
				int dy = (int) event.getRawY() - lastY;
				// Upward moves are clamped to zero, so the button only moves down.
				if (dy < 0) {
					dy = 0;
				}
				int t = v.getTop() + dy;
				int l = v.getLeft() + dx;
				if (t <= 0) {
					t = 0;
				}
				// The top is kept between 0 and screenHeight minus the button's height.
				if (t >= screenHeight - pause.getHeight()) {
					t = screenHeight - pause.getHeight();
				}

				if (l >= screenWidth - pause.getWidth()) {
					l = screenWidth - pause.getWidth();
				}

				// The button keeps normal's left and right edges, so it moves only vertically.
				v.layout(normal.left, t, normal.right, t + pause.getHeight());

				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();

				// When the finger comes within 100 px of the bottom of the screen, the run pauses
				// once and the lock panel is shown. A repeat is blocked while isPause is already
				// true.
				if (screenHeight - lastY < 100) {
					if (isPause == false) {
						isPause = true;
						pause();

						layout_lock.setVisibility(View.VISIBLE);
						layout_pause.setVisibility(View.GONE);
						layout_start.setVisibility(View.GONE);
					}
				}

				break;
			case MotionEvent.ACTION_UP:

				animation();
				break;
			default:
				break;
		}

		// Returning false leaves the event unconsumed.
		return false;
	}

	public void animation() {
		// The translation has zero distance. The visible effect is the layout call that puts the
		// button back at normal.
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, 0);
		ta.setDuration(500);
		ta.setInterpolator(AnimationUtils.loadInterpolator(
				getActivity(),
				android.R.anim.decelerate_interpolator));
		pause.startAnimation(ta);
		pause.layout(normal.left, normal.top, normal.right, normal.bottom);
	}

	private void stopService() {
		// Besides the stop command, this removes the data receiver, so no further TIME, BD or GPS
		// broadcasts update this fragment.
		Intent i = new Intent("com.pelrinor.funrun.trajectory.SportsService");
		i.putExtra("cmd", CMD_STOP_SERVICE);
		getActivity().sendBroadcast(i);
		if (dataReceiver != null) {
			getActivity().getApplicationContext()
					.unregisterReceiver(dataReceiver);
			dataReceiver = null;
		}
	}

	/**
	 * Clears the run flags, stops the service, destroys the map view and the location client,
	 * recycles both marker icons and cancels the queued Volley requests tagged with this fragment.
	 */
	private void destroy() {
		sportsPreferenceEditor.putBoolean("isStrat", false);
		sportsPreferenceEditor.putBoolean("isPause", false);
		sportsPreferenceEditor.commit();
		stopService();
		if (mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}
		mLocationClient.stopLocation();//停止定位
		mLocationClient.onDestroy();//销毁定位客户端。
	
		if (bdSt != null && bdEn != null) {
			bdSt.recycle();
			bdEn.recycle();
		}
		BTNotificationApplication.requestQueue.cancelAll(this);
	}

	@Override
	public void onDestroyView() {
		destroy();
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mMapView != null) {
			mMapView.onPause();
		}
		
	}

	/**
	 * Stores the run in the sport table and, once the row has an id, sends the totals to the
	 * server. The values are parsed back from the on-screen labels, so those labels must hold
	 * numbers.
	 */
	private void updateYundong() {
		//上传至服务器
		ContentValues args = new ContentValues();
		if (!"".equals(mMid)) {  // mid不为空

			Log.e(TAG, "mMid不为空！！");
			String time = shijian.getText().toString().trim();

			// The time label must be HH:MM:SS. For "01:02:05", ms = 3600 + 120 + 5 = 3725.
			String time_s[] = time.split(":");
			//获取时间，用秒数来计
			int ms = Integer.parseInt(time_s[0]) * 60 * 60 + Integer.parseInt(time_s[1]) * 60 + Integer.parseInt(time_s[2]);

			String s_bushu = step.getText().toString().trim();  //获取步数
			double d_bushu = Double.parseDouble(s_bushu);    //转换成double型数字
			int bs = (int) d_bushu;   //再转换成整形数字

			//公里数     变   米
			String s_mile = lc.getText().toString().trim();
			double d_mile = Double.parseDouble(s_mile);
			// The distance label is in kilometres. For "2.35", mile = 2350 metres. Calories are
			// scaled the same way: "12.5" becomes 12500.
			int mile = (int) (d_mile * 1000);

			//卡路里    变  厘卡
			String s_calorie = kaluli.getText().toString().trim();
			double d_calorie = Double.parseDouble(s_calorie);
			int calorie = (int) (d_calorie * 1000);

			args.put("mid", mMid);
			args.put("dateTime", startTime);
			args.put("type", 0);
			args.put("times", ms);
			args.put("step", bs);
			args.put("mile", mile);
			args.put("calorie", calorie);
			args.put("upload_ok", 0);
			args.put("app_w", 1);

			if (points != null && points.size() > 0) {
				// The GPX file name is stored only when track points were loaded.
				args.put("gps_fileName", FILE_NAME);
			}

			// The sport row is inserted only once per fragment instance. Later calls reuse the id
			// kept in sportRowId.
			if (isFristUpload) {
				sportRowId = dBTool.insert("sport", args);
				isFristUpload = false;
			}

			// The upload runs only when an insert has returned an id. Both -1 and the initial -2
			// lead to the timeout toast instead.
			if (sportRowId != -1 && sportRowId != -2) {

				// The start time's space is replaced with %20 so that it can sit in the query
				// string.
				String upLoad_URL_NEW = run_url + "&step=" + bs + "&cal=" + calorie + "&times="
						+ ms + "&mile=" + mile + "&bin_time="
						+ startTime.replace(" ", "%20") + "&type=0&style=0";

				if (!NetWorkUtils.isConnect(getActivity())) {
					Toast.makeText(getActivity().getApplicationContext(), getString(R.string.my_network_disconnected), Toast.LENGTH_SHORT).show();
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				} else {
					JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, upLoad_URL_NEW, null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							analyzeResult(jsonObject);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							Toast.makeText(getActivity(), getString(R.string.my_network_disconnected), Toast.LENGTH_SHORT).show();
							System.out.println("doJob()sorry,Error：" + error);
						}
					});
					BTNotificationApplication.requestQueue.add(jsonObjectRequest);
				}

			} else {
				Toast.makeText(getActivity().getApplicationContext(), getString(R.string.shebei_is_timeout), Toast.LENGTH_SHORT).show();
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		}
	}

	private void testUpLoadData() {
		SimpleDateFormat sd1 = UTIL.getFormat("yyyy/M/d");
		String jint = sd1.format(new Date());
		Log.e("test", " jint =" + jint);
		String date1 = "2015/8/11";
		String date2 = "2015/8/11";
		url = Constants.SEACH_RUN + "&mid=" + mMid;
		mGetHealthDataUrl = Constants.USERSPORT_DATAS + "&mid=" + mMid;
		mUrl = mGetHealthDataUrl + "&bin_time=" + date1
				+ "&end_time=" + date2 + "&page=";
		// When the two dates are equal, they are widened to the whole day by adding start and end
		// clock times, with the space written as %20.
		if (date1.equals(date2)) {
			date1 = date1 + "%2000:00:00";
			date2 = date2 + "%2023:59:59";
		}
		String s = url + "&bin_time=" + date1
				+ "&end_time=" + date2;
		getmoremessages();
	}

	/**
	 * A response whose result field is "0" has its datas array logged. Other results and JSON
	 * errors change nothing.
	 */
	private void getmoremessages() {
		GetHealthDataUrl = mUrl;
		if (NetWorkUtils.isConnect(getActivity().getApplicationContext())) {
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.GET, GetHealthDataUrl, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(final JSONObject response) {
							try {
								String result = response.getString("result");
								if ("0".equals(result)) {
									Log.e("test", "获取的轨迹数据 ：" + response);
									final JSONArray weatherArray = response
											.getJSONArray("datas");
									if (weatherArray.length() > 0) {
										Log.e("test", "获取的轨迹数据 ：" + weatherArray);
									}
								}
							} catch (JSONException e) {
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(getActivity(), "获取失败", Toast.LENGTH_SHORT)
							.show();
				}
			});
			BTNotificationApplication.requestQueue.add(jsonObjectRequest);
		} else {
			Toast.makeText(getActivity(), "网络错误！", Toast.LENGTH_SHORT).show();
		}

	}

	private void analyzeResult(JSONObject result_run) {
	}

	@SuppressLint("SimpleDateFormat")
	private void complete() {

		ContentValues args = new ContentValues();
		DateFormat d1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String t1 = d1.format(new Date());

		// A run with no loaded track points is marked as already uploaded.
		if (points_Transfer.size()==0) {
			args.put("upload_ok",1);
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		args.put("time_upload", t1);
		args.put("upload_id", rid);
		// The run as the service last reported it, in updateYundong's units (metres, calories x 1000).
		args.put("mid", mMid);
		args.put("dateTime", startTime);
		args.put("times", Count);
		args.put("step", gps_bushu);
		// mile is truncated to whole metres, so 1234.9 becomes 1234. Calories are scaled by 1000,
		// so 12.5 becomes 12500.
		args.put("mile", (int) mile);
		args.put("calorie", (int) (calorie * 1000));
		// The row is inserted and then updated by its new id with the same values.
		sportRowId = dBTool.insert("sport", args);
		dBTool.update((int)sportRowId,"sport","id",args);
		preferenceEditor.putLong("gps_run_id", 0);
		preferenceEditor.commit();

		Message message = new Message();
		message.what = 0;
		mainActivity.myHandler.sendMessage(message);
	}
	/**
	 * Registered without a handler, so onReceive runs on the main thread and can set the labels
	 * directly.
	 */
	private class DataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if ("com.pelrinor.funrun.trajectory.TIME".equals(action)) {
					Bundle bundledata = intent.getExtras();
					if (bundledata != null) {
						Count = bundledata.getLong("count");
						String fileName = bundledata.getString("file_name");
						// A name that is neither null nor a bare file name is ignored, and the
						// previous FILE_NAME is kept.
						if (fileName == null || isPlainFileName(fileName)) {
							FILE_NAME = fileName;
						}
						startTime = bundledata.getString("startTime");
						// Count is split into three two-digit fields, printed as
						// hours:minutes:seconds. For Count = 3725: totalMinutes = 62, seconds = 5,
						// hours = 1 and minutes = 2, so the label shows "01:02:05".
						int totalMinutes = (int) (Count / 60);
						int seconds = (int) (Count % 60);
						int hours = totalMinutes / 60;
						int minutes = totalMinutes % 60;
						try {
							shijian.setText(String.format("%1$02d:%2$02d:%3$02d", hours, minutes, seconds));
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A reload of the track starts only when none is running.
						if (isFristGet) {
							doSportsDisJob();
						}
					}
				} else if ("com.pelrinor.funrun.trajectory.BD".equals(action)) {
					Bundle bundledata = intent.getExtras();
					if (bundledata != null) {
						currentLatitude = bundledata.getDouble("latitude_bd");
						currentLongitude = bundledata.getDouble("longitude_bd");
						radius_bd = bundledata.getFloat("radius_bd");
						gps_bushu = bundledata.getInt("gps_bushu");
						mile = bundledata.getDouble("mile");
						calorie = bundledata.getDouble("calorie");
						step.setText(String.valueOf(gps_bushu));
						// Distance arrives in metres and is shown in kilometres with two decimals
						// in both distance labels.
						lc.setText("" + Utils.decimalTo2(mile / 1000, 2));
						lc_1.setText("" + Utils.decimalTo2(mile / 1000, 2));
						kaluli.setText("" + Utils.decimalTo2((float) (calorie), 1));
					}
				} else if ("com.pelrinor.funrun.trajectory.GPS".equals(action)) {
					Bundle bundledata = intent.getExtras();
					if (bundledata != null) {
						speed = bundledata.getFloat("speed");
						satenum = bundledata.getInt("Satenum");
						altitude= bundledata.getDouble("altitude");
						// A non-zero altitude is printed with Locale.ENGLISH, so the decimal point
						// is always "." whatever the device language. For example, 123.456 becomes
						// "123.5". Zero shows "0".
						if(altitude!=0){
							String alString =String.format(Locale.ENGLISH, "%.1f",altitude);
							tv_altitude.setText("" + alString);
						}else{
							tv_altitude.setText("0");
						}
						// Speed is multiplied by 3.6 before display, so 2.5 becomes 9.0.
						shudu_txt.setText("" + Utils.decimalTo2(speed*3.6, 2));
					}
				}
			}
		}
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// A fix that comes after the map deactivated the location source (mListener null) is dropped.
		if (mListener != null && aMapLocation != null) {
			if (aMapLocation.getErrorCode() == 0) {
				//可在其中解析amapLocation获取相应内容。
				aMapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
				aMapLocation.getLatitude();//获取纬度
				aMapLocation.getLongitude();//获取经度
				aMapLocation.getAccuracy();//获取精度信息
				SimpleDateFormat df = UTIL.getFormat("yyyy-MM-dd HH:mm:ss");
				Date date = new Date(aMapLocation.getTime());
				df.format(date);//定位时间			
				mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
				// Only the first good fix zooms to level 17 and centres the map. Later fixes just
				// move the location dot.
				if (isFirstLoc) {
					
					mAmap.moveCamera(CameraUpdateFactory.zoomTo(17));
					mAmap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude())));
					mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
					isFirstLoc = false;
				}
			} else {
				//显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
				Log.e("AmapError", "location Error, ErrCode:"
						+ aMapLocation.getErrorCode() + ", errInfo:"
						+ aMapLocation.getErrorInfo());

			}
		}
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
	}

	@Override
	public void deactivate() {
		mListener = null;
	}
}
