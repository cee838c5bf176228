/*
 * Builds the user's own "me" screen: avatar, nickname, today's steps, distance and calories
 * compared with yesterday, and a three-page pager showing best, last-seven-days and average
 * figures. onCreateView finds the views, registers a refresh receiver and then loads data, in that
 * order, because loading writes into views that initView must already have found. Data comes from
 * getRundata, which queries the local database and also fills the shared best, average and weekly
 * fields as a side effect. getSportData sums one day's records, and setSportData turns the sums
 * into displayed text. A "refreshHomeView" broadcast repeats the load. The receiver is registered
 * in onCreateView and removed in onDestroyView.
 */
package com.pelrinor.funrun.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarel.data.MovementDatas;
import com.pelrinor.funrun.adapter.ViewPagerAdapter;
import com.pelrinor.funrun.data.HealthReportContantsData;
import com.pelrinor.funrun.main.MainActivity;
import com.pelrinor.funrun.main.MyDataActivity;
import com.pelrinor.funrun.main.R;
import com.pelrinor.funrun.main.SettingHelpActivity;
import com.pelrinor.funrun.trajectory.Utils;
import com.pelrinor.funrun.util.FileUtils;
import com.pelrinor.funrun.util.ImageCacheUtil;
import com.pelrinor.funrun.util.SharedPreUtil;
import com.pelrinor.funrun.util.SharedPreferencesUtils;
import com.pelrinor.funrun.util.SqliteControl;
import com.pelrinor.funrun.util.UTIL;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Listens to its own pager for page changes and to its avatar, settings icon and user-info area
 * for clicks.
 */
public class MyFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private static final String ARG_SECTION_TITLE = "my_title";
	private View mainView;
	private ArrayList<View> mViews;
	private ViewPagerAdapter viewPagerAdapter;
	private ViewPager dataShow;
	private TextView lastMilesTv, lastCalorieTv,lastStepTv, averageStepTv, averageMilesTv, averageCalorieTv,
			compare_step, compare_miles, todays_me_step_tv, todays_me_miles_tv,
			todays_me_calorie_tv, fragment_my_bestme_tv, compare_calorie, bestStepTv, bestMilesTv,
			bestCalorieTv, my_nickname, bestSDateTv, bestMDateTv, bestCDateTv,
			lastSDateTv, lastMDateTv, lastCDateTv, averageSDateTv, averageMDateTv, averageCDateTv;
	private ImageView compare_step_iv, compare_miles_iv, compare_calorie_iv, my_setting_img;
	private RoundImageView iv_setting_headphoto;
	private RelativeLayout userinfo_tv;
	private LinearLayout fragment_my_main, compare_step_ll, compare_miles_ll, compare_calorie_ll;
	private List<View> dataViews;
	/**
	 * currentIndex is the selected pager page (0 to 2). allstep and yesallstep hold the step
	 * totals for today and for yesterday.
	 */
	private int currentIndex,allstep,yesallstep;
	private ImageView[] guideDots;
	private View bestI, lastWeekI, averageI;
	/**
	 * arrRunData holds every record from the last query. getRundata overwrites it on each call.
	 */
	private ArrayList<MovementDatas> arrRunData = null;
	private ArrayList<MovementDatas> arrRunDataDay = null;
	private ArrayList<MovementDatas> arrStepDataDay = null;
	private SqliteControl sc;
	private String calorie_str;
	private Calendar calendar;

	private SimpleDateFormat getDateFormat = UTIL.getFormat("yyyy-MM-dd");
	// best step by stepcount
	private int beststep = 0;
	/**
	 * Holds the normalized yyyy-MM-dd day of the record with the most steps, or "" when no record
	 * beat zero.
	 */
	private String bestDate = "";
	// average step by step count
	private int averagestep = 0;
	/**
	 * The running step sum and the record count. The average is their integer quotient, worked out
	 * in setSportData.
	 */
	private int averagestepTimes = 0;
	// last week step
	private int lastSstep = 0;
	/**
	 * Filled by getDataToShow with today and the six days before it, each formatted as yyyy-MM-dd,
	 * so that getRundata can test record days against the last week.
	 */
	private String[] lastSDate = new String[7];
	private ViewRefreshBroadcast vb;

	/**
	 * Stores the title in the arguments so it survives the fragment being recreated. onAttach
	 * reads it back.
	 */
	public static MyFragment newInstance(String title) {
		MyFragment fragment = new MyFragment();
		Bundle args = new Bundle();
		args.putString(ARG_SECTION_TITLE, title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(getArguments().getString(ARG_SECTION_TITLE));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_my, null);

		// The order matters: setSportData writes into views found in initView, and the receiver
		// must exist before the load so it can later trigger reloads.
		initView();
		regist();
		getDataToShow();
		return mainView;
	}

	/**
	 * Rebuilds the seven-day window, then loads today's and yesterday's totals and shows them. The
	 * receiver also calls this method to refresh the screen.
	 */
	private void getDataToShow() {
		calendar = Calendar.getInstance();
		// i=0 stores today, then each pass steps the calendar back one day, so slot 6 holds the
		// day six days ago.
		for (int i = 0; i < 7; i++) {
			lastSDate[i] = getDateFormat.format(calendar.getTime());
			calendar.add(Calendar.DATE, -1);
		}
		
		// Each getSportData call reruns getRundata, which resets and recomputes the best, average
		// and weekly fields over all records. The second call therefore leaves the same totals as
		// the first.
		allstep = getSportData(getDateFormat.format(System.currentTimeMillis()));
		// Yesterday is taken as now minus 86,400,000 ms rather than by calendar arithmetic.
		yesallstep=getSportData(getDateFormat.format(System.currentTimeMillis()-24*60*60*1000));

		setSportData(allstep,yesallstep);
	}

	private void initView() {
		// Style 0 selects the light default avatars. Any other stored value, including the default
		// of 1, selects the black ones.
		int currentStyle = getActivity().getSharedPreferences("style_preference", Context.MODE_APPEND).getInt("select_style", 1);

		userinfo_tv = (RelativeLayout) mainView.findViewById(R.id.userinfo_tv);
		compare_step_ll = (LinearLayout) mainView.findViewById(R.id.compare_step_ll);
		compare_miles_ll = (LinearLayout) mainView.findViewById(R.id.compare_miles_ll);
		compare_calorie_ll = (LinearLayout) mainView.findViewById(R.id.compare_calorie_ll);
		my_nickname = (TextView) mainView.findViewById(R.id.my_nickname);
		todays_me_step_tv = (TextView) mainView.findViewById(R.id.todays_me_step_tv);
		todays_me_miles_tv = (TextView) mainView.findViewById(R.id.todays_me_miles_tv);
		todays_me_calorie_tv = (TextView) mainView.findViewById(R.id.todays_me_calorie_tv);
		fragment_my_bestme_tv = (TextView) mainView.findViewById(R.id.fragment_my_bestme_tv);
		compare_step = (TextView) mainView.findViewById(R.id.compare_step);
		compare_miles = (TextView) mainView.findViewById(R.id.compare_miles);
		compare_calorie = (TextView) mainView.findViewById(R.id.compare_calorie);
		compare_step_iv = (ImageView) mainView.findViewById(R.id.compare_step_iv);
		compare_miles_iv = (ImageView) mainView.findViewById(R.id.compare_miles_iv);
		compare_calorie_iv = (ImageView) mainView.findViewById(R.id.compare_calorie_iv);
		my_setting_img = (ImageView) mainView.findViewById(R.id.my_setting_img);

		iv_setting_headphoto = (RoundImageView) mainView.findViewById(R.id.iv_setting_headphoto);
        String picName =SharedPreUtil.readPre(getActivity(), "USER", "FACE");
		// With no saved picture name, a default avatar is chosen by sex (0 gives the male image)
		// and by style. Otherwise the file is loaded from FileUtils.SDPATH plus the stored name.
		if (picName.equals(null) || picName.equals("")) {
			int mSexValue = (Integer) SharedPreferencesUtils.getParam(getActivity(), HealthReportContantsData.USER_SEX_KEY, 0);
			if (mSexValue == 0) {
				if (currentStyle == 0) {
					iv_setting_headphoto.setImageResource(R.drawable.my_head_default_male);
				} else {
					iv_setting_headphoto.setImageResource(R.drawable.my_head_default_male_black);
				}
			} else {
				if (currentStyle == 0) {
					iv_setting_headphoto.setImageResource(R.drawable.my_head_default_female);
				} else {
					iv_setting_headphoto.setImageResource(R.drawable.my_head_default_female_black);
				}
			}
		} else {
			Bitmap bitmap = ImageCacheUtil.getLoacalBitmap(FileUtils.SDPATH+picName);
			iv_setting_headphoto.setImageBitmap(bitmap);
		}

		my_setting_img.setOnClickListener(this);
		iv_setting_headphoto.setOnClickListener(this);
		userinfo_tv.setOnClickListener(this);

		// An empty stored name falls back to the placeholder nickname string.
		if (SharedPreUtil.readPre(getActivity(), "USER", "NAME").equals("") ) {
			my_nickname.setText(getString(R.string.nickname));
		} else {
			my_nickname.setText(SharedPreUtil.readPre(getActivity(), "USER", "NAME"));
		}

		fragment_my_main = (LinearLayout) mainView.findViewById(R.id.fragment_my_main);
		fragment_my_main.setOnTouchListener(new View.OnTouchListener() { // Prevent passing operation to the home page when sliding on the homepage with my page

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});

		LinearLayout ll=(LinearLayout)mainView.findViewById(R.id.textl);
		android.view.ViewGroup.LayoutParams lp= ll.getLayoutParams();
		// Sizes the header block to a third of the screen width. For example, a width of 1080 px
		// gives 360 px.
		lp.height=Utils.getScreenWidth(mainView.getContext())*1/3;


		LinearLayout my_guide_dots_ll = (LinearLayout) mainView.findViewById(R.id.my_guide_dots_ll);
		// Expects at least three ImageView children in the dots container, one per pager page. The
		// first starts selected to match page 0.
		guideDots = new ImageView[3];
		for (int i = 0; i < guideDots.length; i++) {
			guideDots[i] = (ImageView) my_guide_dots_ll.getChildAt(i);
			guideDots[i].setSelected(false);
		}
		currentIndex = 0;
		guideDots[currentIndex].setSelected(true);

		// The three pages inflate the same layout, so each is told apart only by the fields its
		// views are assigned to below.
		bestI = LayoutInflater.from(getActivity()).inflate(R.layout.view_my_best_i, null);
		lastWeekI = LayoutInflater.from(getActivity()).inflate(R.layout.view_my_best_i, null);
		averageI = LayoutInflater.from(getActivity()).inflate(R.layout.view_my_best_i, null);

		bestStepTv = (TextView) bestI.findViewById(R.id.best_i_step_tv);
		lastStepTv = (TextView) lastWeekI.findViewById(R.id.best_i_step_tv);
		averageStepTv = (TextView) averageI.findViewById(R.id.best_i_step_tv);
		bestMilesTv = (TextView) bestI.findViewById(R.id.best_i_miles_tv);
		lastMilesTv = (TextView) lastWeekI.findViewById(R.id.best_i_miles_tv);
		averageMilesTv = (TextView) averageI.findViewById(R.id.best_i_miles_tv);
		bestCalorieTv = (TextView) bestI.findViewById(R.id.best_i_calorie_tv);
		lastCalorieTv = (TextView) lastWeekI.findViewById(R.id.best_i_calorie_tv);
		averageCalorieTv = (TextView) averageI.findViewById(R.id.best_i_calorie_tv);
		bestSDateTv = (TextView) bestI.findViewById(R.id.best_i_step_date_tv);
		lastSDateTv = (TextView) lastWeekI.findViewById(R.id.best_i_step_date_tv);
		averageSDateTv = (TextView) averageI.findViewById(R.id.best_i_step_date_tv);
		bestMDateTv = (TextView) bestI.findViewById(R.id.best_i_miles_date_tv);
		lastMDateTv = (TextView) lastWeekI.findViewById(R.id.best_i_miles_date_tv);
		averageMDateTv = (TextView) averageI.findViewById(R.id.best_i_miles_date_tv);
		bestCDateTv = (TextView) bestI.findViewById(R.id.best_i_calorie_date_tv);
		lastCDateTv = (TextView) lastWeekI.findViewById(R.id.best_i_calorie_date_tv);
		averageCDateTv = (TextView) averageI.findViewById(R.id.best_i_calorie_date_tv);

		// The list order fixes the page order, and setCurSelect's titles rely on it: 0 is best, 1
		// is last week, 2 is average.
		dataViews = new ArrayList<View>();
		dataViews.add(bestI);
		dataViews.add(lastWeekI);
		dataViews.add(averageI);

		viewPagerAdapter = new ViewPagerAdapter(dataViews);

		dataShow = (ViewPager) mainView.findViewById(R.id.my_data_show);
		dataShow.setAdapter(viewPagerAdapter);
		dataShow.setOnPageChangeListener(this);
	}

	/**
	 * Every figure derives from steps. Distance in km is steps × 0.6 / 1000, and calories are km ×
	 * weight × 1.036, with weight read from preferences or 60 if unset. For example, 1000 steps at
	 * 60 kg give 0.6 km and (int) 37.296 = 37 calories.
	 */
	private void setSportData(int allstep,int yesallstep) {
		compare_step_iv.setVisibility(View.VISIBLE);
		compare_miles_iv.setVisibility(View.VISIBLE);
		compare_calorie_iv.setVisibility(View.VISIBLE);

		// Distances are rounded to one decimal before being parsed back. The mileage comparison
		// below therefore uses the displayed values, so 1000 steps (0.6) and 1040 steps (0.624,
		// shown 0.6) count as unchanged.
		String toMiles=String.format(Locale.ENGLISH,"%.1f",allstep * 0.6 / 1000);
		String yesMiles=String.format(Locale.ENGLISH,"%.1f",yesallstep * 0.6 / 1000);
		double toMiles_d=Double.parseDouble(toMiles);
		double yesMiles_d=Double.parseDouble(yesMiles);

		todays_me_step_tv.setText(allstep+"");
		todays_me_miles_tv.setText(String.valueOf(toMiles)+"");
		int toCalorie;
		int yesCalorie;
		String w = SharedPreUtil.readPre(getActivity().getApplicationContext(), "user", "weight");
		if (!w.equals("")) {
			double weight = Double.valueOf(w);
			toCalorie=(int) (allstep * 0.6 / 1000 * weight * 1.036);
			yesCalorie=(int) (yesallstep * 0.6 / 1000 * weight * 1.036);
			todays_me_calorie_tv.setText((toCalorie)+"");
		} else {
			double weight = 60.0;
			toCalorie=(int) (allstep * 0.6 / 1000 * weight * 1.036);
			yesCalorie=(int) (yesallstep * 0.6 / 1000 * weight * 1.036);
			todays_me_calorie_tv.setText(toCalorie+"");
		}

		// The percentage is the change relative to yesterday, in integer arithmetic. For example,
		// 1200 against 1000 gives 200*100/1000 = 20%.
		if(allstep>yesallstep){
			// With nothing yesterday, any rise is shown as 100%.
			if(yesallstep==0){
				compare_step.setText(""+100+"%");
			}else{
				compare_step.setText(""+((allstep-yesallstep)*100/yesallstep)+"%");
			}
			
			compare_step.setTextColor(getResources().getColor(R.color.my_up_green));
			compare_step_iv.setImageResource(R.drawable.compare_up);
		}else if(allstep<yesallstep){
			// The else-if above means allstep < yesallstep here, and counts are non-negative, so
			// yesallstep is never 0 in this branch and the guard never fires.
			if(yesallstep==0){
				compare_step.setText(""+100+"%");
			}else{
			compare_step.setText(""+((yesallstep-allstep)*100/yesallstep)+"%");
			}
			compare_step.setTextColor(getResources().getColor(R.color.my_down_red));
			compare_step_iv.setImageResource(R.drawable.compare_down);
		}else{
			compare_step.setText(getString(R.string.constant));
			compare_step.setTextColor(getResources().getColor(R.color.my_no_change));
			compare_step_iv.setImageResource(R.drawable.compare_no_change);
		}
		
		// Same rule as steps, applied to the rounded kilometre values. The difference is cast to
		// int, so 0.6 against 0.5 gives (int) 20.0 = 20%.
		if(toMiles_d>yesMiles_d){
			if(yesMiles_d==0){
				compare_miles.setText(""+100+"%");
			}else{
				compare_miles.setText(""+(int)((toMiles_d-yesMiles_d)*100/yesMiles_d)+"%");
			}
			compare_miles.setTextColor(getResources().getColor(R.color.my_up_green));
			compare_miles_iv.setImageResource(R.drawable.compare_up);
		}else if(toMiles_d<yesMiles_d){
			if(yesMiles_d==0){
				compare_miles.setText(""+100+"%");
			}else{
			compare_miles.setText(""+(int)((yesMiles_d-toMiles_d)*100/yesMiles_d)+"%");
			}
			compare_miles.setTextColor(getResources().getColor(R.color.my_down_red));
			compare_miles_iv.setImageResource(R.drawable.compare_down);
		}else{
			compare_miles.setText(getString(R.string.constant));
			compare_miles.setTextColor(getResources().getColor(R.color.my_no_change));
			compare_miles_iv.setImageResource(R.drawable.compare_no_change);
		}
		
		
		// Same comparison on the truncated calorie integers, so small step differences can show as
		// "constant" once truncated.
		if(toCalorie>yesCalorie){
			if(yesCalorie==0){
				compare_calorie.setText(""+100+"%");
			}else{
				compare_calorie.setText(""+((toCalorie-yesCalorie)*100/yesCalorie)+"%");
			}
			
			compare_calorie.setTextColor(getResources().getColor(R.color.my_up_green));
			compare_calorie_iv.setImageResource(R.drawable.compare_up);
		}else if(toCalorie<yesCalorie){
			if(yesCalorie==0){
				compare_calorie.setText(""+100+"%");
			}else{
				compare_calorie.setText(""+((yesCalorie-toCalorie)*100/yesCalorie)+"%");
			}
			compare_calorie.setTextColor(getResources().getColor(R.color.my_down_red));
			compare_calorie_iv.setImageResource(R.drawable.compare_down);
		}else{
			compare_calorie.setText(getString(R.string.constant));
			compare_calorie.setTextColor(getResources().getColor(R.color.my_no_change));
			compare_calorie_iv.setImageResource(R.drawable.compare_no_change);
		}


		// today's date
		String today = getDateFormat.format(System.currentTimeMillis());

		// best step
		bestStepTv.setText(beststep + "");
		bestMilesTv.setText(String.format(Locale.ENGLISH, "%.1f", beststep * 0.6 / 1000));
		if (!w.equals("")) {
			double weight_ = Double.valueOf(w);
			bestCalorieTv.setText((int) (beststep * 0.6 / 1000 * weight_ * 1.036) + "");
		} else {
			double weight_ = 60.0;
			bestCalorieTv.setText((int) (beststep * 0.6 / 1000 * weight_ * 1.036) + "");
		}
		
		// With no best record found, today's date stands in for all three best-day labels.
		if(bestDate.equals("")||bestDate.equals(null)){
			bestSDateTv.setText(today);
			bestMDateTv.setText(today);
			bestCDateTv.setText(today);
		}else{
			bestSDateTv.setText(bestDate);
			bestMDateTv.setText(bestDate);
			bestCDateTv.setText(bestDate);
		}



		// The integer division runs before the cast to double, so the fraction is dropped. For
		// example, 2500 steps over 2 records shows 1250 and then 0.8 km. A zero count shows zeros
		// instead of dividing.
		if(averagestepTimes!=0){
			averageStepTv.setText(averagestep/averagestepTimes+"");
			averageMilesTv.setText(String.format(Locale.ENGLISH, "%.1f", (double)(averagestep/averagestepTimes)* 0.6 / 1000));
			if (!w.equals("")) {
				double weight_a = Double.valueOf(w);
				averageCalorieTv.setText((int) ((double)(averagestep/averagestepTimes)* 0.6 / 1000 * weight_a * 1.036) + "");
			} else {
				double weight_a = 60.0;
				averageCalorieTv.setText((int) ((double)(averagestep/averagestepTimes)* 0.6 / 1000 * weight_a * 1.036) + "");
			}
		}else{
			averageStepTv.setText("0");
			averageMilesTv.setText("0.0");
			averageCalorieTv.setText("0");
		}
	
		// averageDate
		averageSDateTv.setText("");
		averageMDateTv.setText("");
		averageCDateTv.setText("");


		// auto set last week
		lastStepTv.setText(lastSstep + "");
		lastMilesTv.setText(String.format(Locale.ENGLISH, "%.1f", lastSstep * 0.6 / 1000));
		
		
		if (!w.equals("")) {
			double weight_l = Double.valueOf(w);
			lastCalorieTv.setText((int) (lastSstep * 0.6 / 1000 * weight_l * 1.036) + "");
		} else {
			double weight_l = 60.0;
			lastCalorieTv.setText((int) (lastSstep * 0.6 / 1000 * weight_l * 1.036) + "");
		}
		lastSDateTv.setText("");
		lastMDateTv.setText("");
		lastCDateTv.setText("");
	}
	
	/**
	 * Returns the records whose normalized day equals date, or null when no "mid" user preference
	 * is stored. As a side effect it resets and recomputes beststep, bestDate, averagestep,
	 * averagestepTimes and lastSstep over every record of the queried kind, whatever date is
	 * passed.
	 */
	public ArrayList<MovementDatas> getRundata(String date,int type){
		ArrayList<MovementDatas> dayRunData=null;
			String str = SharedPreUtil.readPre(getActivity(), "user", "mid");
			if (str.equals("")) {
				dayRunData=null;
			} else {
				// The SqliteControl instance is fetched once and then reused on later calls.
				if (sc == null) {
					sc = SqliteControl.getInstence(getActivity());
				}
				sc.openDB();
				switch (type) {
				case 0:
					// For types 0 and 1, the stored type value to match depends on the device
					// "automatic" preference. Types 2 to 4 match directly.
					if (SharedPreUtil.readPre(getActivity(), "device", "automatic").equals("true"))
						arrRunData = sc.selectMessage("MovementDatas", "type=" + "'" + 10 + "'", null);
					else
						arrRunData = sc.selectMessage("MovementDatas", "type=" + "'" + 0 + "'", null);
					break;
				case 1:
					if (SharedPreUtil.readPre(getActivity(), "device", "automatic").equals("true"))
						arrRunData = sc.selectMessage("MovementDatas", "type=" + "'" + 20 + "'", null);
					else
						arrRunData = sc.selectMessage("MovementDatas", "type=" + "'" + 1 + "'", null);

					break;
				case 2:
					arrRunData = sc.selectMessage("MovementDatas", "type=" + "'" + 2 + "'", null);
					break;
				case 3:
					arrRunData = sc.selectMessage("MovementDatas", "type=" + "'" + 3 + "'", null);
					break;
				case 4:
					arrRunData = sc.selectMessage("MovementDatas", "type=" + "'" + 4 + "'", null);
					break;
				}
				
				dayRunData = new ArrayList<MovementDatas>();
				
				// Daily Data Out
				
				beststep = 0;
				bestDate = "";
				averagestep = 0;
				averagestepTimes = 0;
				lastSstep = 0;
				
				
				
				if (arrRunData != null) {
					for (int i = 0; i < arrRunData.size(); i++) {
						MovementDatas mb = arrRunData.get(i);
						// 取出本年及本月
						String[] _dateData;
					// Non-automatic records take their day from binTime, and automatic ones from
					// times. Either way the text before the first space must be year-month-day
					// separated by dashes.
					if (!SharedPreUtil.readPre(getActivity(), "device", "automatic").equals("true"))
							_dateData = mb.getBinTime().split(" ");
					else
							_dateData = mb.getTimes().split(" ");
						String[] _strData = _dateData[0].split("-");
						String _strMonth = "", _strDay = "";
						// One-digit months and days get a leading zero, so 3 becomes 03. This lets
						// the result match the yyyy-MM-dd strings in date and lastSDate.
						if (_strData[1].length() == 1) {
							_strMonth = "-0" + _strData[1];
						} else {
							_strMonth = "-" + _strData[1];
						}
						if (_strData[2].length() == 1) {
							_strDay = "-0" + _strData[2];
						} else {
							_strDay = "-" + _strData[2];
						}
						String strDateData = _strData[0] + _strMonth + _strDay;
						
						// Each record's getDate() value is parsed as an integer step count. It
						// feeds the best, the average and, for days in the last week, the weekly
						// sum.
						if(Integer.valueOf(mb.getDate())>beststep){
							beststep=Integer.valueOf(mb.getDate());
							bestDate=strDateData;
						}
						
						averagestep+=Integer.valueOf(mb.getDate()).intValue();
						averagestepTimes++;
						
						// check if this data is in last Sdate
						if(Arrays.asList(lastSDate).contains(strDateData)){
							lastSstep+=Integer.valueOf(mb.getDate()).intValue();
						}
						
						// Matching records get their binTime rewritten to the normalized day plus
						// the original time part, so callers see a consistent format.
						if (date.equals(strDateData)) {
							mb.setBinTime(strDateData + " " + _dateData[1]);
							dayRunData.add(mb);
						}
					}
				}
			}
		return dayRunData;
	}

	/**
	 * Always queries type 0 and sums the step counts of the day's records. It returns 0 when
	 * getRundata yields null.
	 */
	private int getSportData(String select_date) {
		int allstep=0;
		arrStepDataDay = getRundata(
				select_date, 0);
		if(arrStepDataDay!=null){
			for(int i=0;i<arrStepDataDay.size();i++){
				allstep+=Integer.valueOf(arrStepDataDay.get(i).getDate()).intValue();
				}
			return allstep;
		}else{
			return 0;
		}
	}
	
	
	/**
	 * The receiver is bound to the activity and must be unregistered in onDestroyView, or it would
	 * keep a reference to the fragment after its views are gone.
	 */
	private void regist() {
		vb = new ViewRefreshBroadcast();
		IntentFilter viewFilter = new IntentFilter();
		viewFilter.addAction("refreshHomeView");
		getActivity().registerReceiver(vb, viewFilter);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		setCurSelect(position);
	}

	private void setCurSelect(int position) {
		// Ignores out-of-range pages and reselecting the current page. The second check keeps the
		// dot toggling below from deselecting the page just selected.
		if (position < 0 || position > 2 || currentIndex == position) {
			return;
		}
		if (position == 0) {
			fragment_my_bestme_tv.setText(getString(R.string.my_best_i));
		} else if (position == 1) {
			fragment_my_bestme_tv.setText(getString(R.string.my_lastweek_i));
		} else {
			fragment_my_bestme_tv.setText(getString(R.string.my_average_i));
		}
		// The new dot is selected before the old one is cleared, and the index is updated last.
		guideDots[position].setSelected(true);
		guideDots[currentIndex].setSelected(false);
		currentIndex = position;
	}
	
	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(vb);
		super.onDestroyView();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.my_setting_img:
			intent = new Intent(getActivity(), SettingHelpActivity.class);
			// Request code 0 marks a return from the settings screen. Code 1, used below for both
			// the user-info area and the avatar, marks a return from the profile screen.
			startActivityForResult(intent, 0);

			break;
		case R.id.userinfo_tv:
			intent = new Intent(getActivity(), MyDataActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.iv_setting_headphoto:
			intent = new Intent(getActivity(), MyDataActivity.class);
			startActivityForResult(intent, 1);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			// A settings result code of 1, 2 or 3 is passed on as style 0, 1 or 2 in a broadcast.
			// Other codes send nothing.
			if (resultCode == 1 || resultCode == 2 || resultCode == 3) {
				Intent intent = new Intent();
				intent.setAction("KCT_STYLE_SWITCH_ACTION");
				intent.putExtra("select_style", resultCode - 1);
				getActivity().sendBroadcast(intent);
			}
		}

		// After the profile screen, the avatar and nickname are reloaded with the same rules
		// initView uses, since either may have changed.
		if (requestCode == 1) {
			int currentStyle = getActivity().getSharedPreferences("style_preference", Context.MODE_APPEND).getInt(
					"select_style", 1);
			String picName = SharedPreUtil.readPre(getActivity(), "USER", "FACE");
			if (picName.equals(null) || picName.equals("")) {
				int mSexValue = (Integer) SharedPreferencesUtils.getParam(getActivity(), HealthReportContantsData.USER_SEX_KEY, 0);
				if (mSexValue == 0) {
					if (currentStyle == 0) {
						iv_setting_headphoto.setImageResource(R.drawable.my_head_default_male);
					} else {
						iv_setting_headphoto.setImageResource(R.drawable.my_head_default_male_black);
					}
				} else {
					if (currentStyle == 0) {
						iv_setting_headphoto.setImageResource(R.drawable.my_head_default_female);
					} else {
						iv_setting_headphoto.setImageResource(R.drawable.my_head_default_female_black);
					}
				}
			} else {
				Bitmap bitmap = ImageCacheUtil.getLoacalBitmap(FileUtils.SDPATH+picName);
				iv_setting_headphoto.setImageBitmap(bitmap);
			}
			if ((SharedPreUtil.readPre(getActivity(), "USER", "NAME").equals(""))) {
				my_nickname.setText(getString(R.string.nickname));
			} else {
				my_nickname.setText(SharedPreUtil.readPre(getActivity(), "USER", "NAME"));
			}
		}
	}
	
	/**
	 * Inner receiver, so it reaches the fragment's fields. It only reloads for the
	 * "refreshHomeView" action it is registered for.
	 */
	class ViewRefreshBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("refreshHomeView")) {
				getDataToShow();
			}
		}
	}

}
