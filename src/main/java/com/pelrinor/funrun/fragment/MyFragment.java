/*
 * Shows the user's profile header and today's step, distance and calorie totals compared with
 * yesterday. It also shows a three-page pager for the best day, the previous week and the
 * per-record average. onCreateView binds the views, registers a receiver for the "refreshHomeView"
 * broadcast and then loads data; that broadcast reruns the same load. Loading computes the
 * previous Monday-to-Sunday dates, then sums today's and yesterday's steps through getRundata,
 * which also rescans every stored record and resets the shared best, average and last-week fields.
 * setSportData must run after those scans, because it only reads those fields to fill the pager
 * pages.
 */
package com.pelrinor.funrun.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import com.pelrinor.funrun.view.RoundImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own pager listener and click listener; among the pager callbacks only onPageSelected
 * does any work.
 */
public class MyFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener{
	
	/**
	 * Receiver created in regist during onCreateView and unregistered in onDestroyView; each view
	 * creation registers a new one, so the two calls must stay paired.
	 */
	private ViewRefreshBroadcast vb;
	
	private static final String ARG_SECTION_TITLE = "my_title";
	private LinearLayout fragment_my_main;
	private RelativeLayout userinfo_tv;
	private TextView todays_me_calorie_tv,todays_me_step_tv,todays_me_miles_tv,fragment_my_bestme_tv,my_nickname,compare_step,compare_miles,compare_calorie;
	private LinearLayout compare_step_ll,compare_miles_ll,compare_calorie_ll;
	private ViewPager dataShow;
	private View bestI, lastWeekI, averageI, mainView;
	private ViewPagerAdapter viewPagerAdapter;
	private List<View> dataViews;
	private TextView bestStepTv, lastStepTv, averageStepTv, bestMilesTv, lastMilesTv, averageMilesTv, bestCalorieTv, lastCalorieTv, averageCalorieTv,
					bestSDateTv, lastSDateTv, averageSDateTv, bestMDateTv, lastMDateTv, averageMDateTv, bestCDateTv, lastCDateTv, averageCDateTv;
	/**
	 * Full result of the type query in getRundata, reassigned on every call, so it holds the
	 * records of the most recent scan.
	 */
	private ArrayList<MovementDatas> arrRunData = null;
	private ArrayList<MovementDatas> arrRunDataDay = null;
	private ArrayList<MovementDatas> arrStepDataDay = null;
	private SqliteControl sc;
	/**
	 * Pager position whose guide dot is selected; starts at 0 in initView and changes only in
	 * setCurSelect.
	 */
	private int currentIndex;
	private ArrayList<View> mViews;
	private Calendar calendar;
	private SimpleDateFormat getDateFormat = UTIL.getFormat("yyyy-MM-dd");
	/**
	 * Totals that getRundata resets and refills on each scan: beststep is the largest single
	 * record, averagestep and averagestepTimes are the sum and count of all records, and lastSstep
	 * is the sum of records dated within lastSDate.
	 */
	private int beststep = 0, allstep, yesallstep, averagestep = 0, averagestepTimes = 0, lastSstep = 0;
	/**
	 * bestDate holds the zero-padded date of the beststep record, or stays empty when no record
	 * has more than zero steps.
	 */
	private String calorie_str, bestDate = "";
	/**
	 * Seven "yyyy-MM-dd" strings; getLastTimeInterval replaces the array with the previous week's
	 * dates, and getRundata matches record dates against them as exact strings, so both must share
	 * the padded format.
	 */
	private String[] lastSDate = new String[7];
	/**
	 * Three dots, one per pager page, in the same order as the pages.
	 */
	private ImageView[] guideDots;
	private ImageView compare_step_iv,compare_miles_iv,compare_calorie_iv;
	private ImageView my_setting_img;
	private RoundImageView iv_setting_headphoto;

	/**
	 * 返回此类的实例
	 * 
	 * @param title
	 */
	public static MyFragment newInstance(String title) {
		// The title goes into the arguments so onAttach can read it back and report it to the
		// host.
		MyFragment fragment = new MyFragment();
		Bundle args = new Bundle();
		args.putString(ARG_SECTION_TITLE, title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		// The next line needs the host to be MainActivity and the arguments set by newInstance;
		// any other host fails the cast, and a fragment built without newInstance has no arguments
		// to read.
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(getArguments().getString(ARG_SECTION_TITLE));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_my, null);
		// initView must bind every view before getDataToShow writes to them, and regist runs in
		// between so later refresh broadcasts reach this instance.
		initView();
		regist();
		getDataToShow();
		return mainView;
	}
	
		private void getDataToShow() { 
		
		calendar = Calendar.getInstance();
		for (int i = 0; i < lastSDate.length; i++) {
			lastSDate[i] = getDateFormat.format(calendar.getTime());
			calendar.add(Calendar.DATE, -1);
		}
		// Replaces lastSDate with the previous Monday-to-Sunday dates before any scan, since
		// getRundata sums lastSstep against that array.
		getLastTimeInterval();
		// Each getSportData call rescans all records, so the shared best, average and last-week
		// fields left for setSportData come from the last of these scans.
		allstep = getSportData(getDateFormat.format(System.currentTimeMillis()));
		// Yesterday is the current time minus 86,400,000 ms, formatted the same "yyyy-MM-dd" way
		// as today.
		yesallstep = getSportData(getDateFormat.format(System.currentTimeMillis()-24*60*60*1000)); 
		
		setSportData(allstep, yesallstep);
	}

	private void initView() {
		// Style 0 selects the light default avatars; any other value, including the default of 1
		// when nothing is saved, selects the black variants.
		SharedPreferences sp=getActivity().getSharedPreferences("style_preference", Context.MODE_APPEND);
		int currentStyle=sp.getInt("select_style", 1);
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
		my_setting_img = (ImageView)mainView.findViewById(R.id.my_setting_img);
		iv_setting_headphoto = (RoundImageView)mainView.findViewById(R.id.iv_setting_headphoto);
		 
		// An empty saved picture name falls back to a default avatar chosen by sex (0 picks the
		// male image, any other value the female one); otherwise the name is appended to
		// FileUtils.SDPATH and loaded as a bitmap.
		String picName = SharedPreUtil.readPre(getActivity(), "USER", "FACE");
		if (picName.equals(null) || picName.equals("")) {
			int mSexValue = (Integer) SharedPreferencesUtils.getParam(getActivity(), HealthReportContantsData.USER_SEX_KEY, 0);
			if (mSexValue == 0) {
				if (currentStyle==0) {
					iv_setting_headphoto.setImageResource(R.drawable.my_head_default_male);
				}else{
					iv_setting_headphoto.setImageResource(R.drawable.my_head_default_male_black);
				}
			}else{
				if (currentStyle==0) {
					iv_setting_headphoto.setImageResource(R.drawable.my_head_default_female);
				}else{
					iv_setting_headphoto.setImageResource(R.drawable.my_head_default_female_black);
				}
			}
		}else{
			Bitmap bitmap = ImageCacheUtil.getLoacalBitmap(FileUtils.SDPATH + picName);
			iv_setting_headphoto.setImageBitmap(bitmap);
		}
		
		my_setting_img.setOnClickListener(this);
		iv_setting_headphoto.setOnClickListener(this);
		userinfo_tv.setOnClickListener(this);
 		// An empty saved name shows the placeholder nickname string instead.
 		if(SharedPreUtil.readPre(getActivity(), "USER", "NAME").equals("")){
			my_nickname.setText(getString(R.string.nickname));
		}else{
			my_nickname.setText(SharedPreUtil.readPre(getActivity(), "USER", "NAME"));
		}
		
		fragment_my_main = (LinearLayout) mainView.findViewById(R.id.fragment_my_main);
		// Returning true consumes every touch that reaches the root layout, so it stops here
		// instead of being passed on.
		fragment_my_main.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		LinearLayout ll = (LinearLayout) mainView.findViewById(R.id.textl);
		ViewGroup.LayoutParams lp = ll.getLayoutParams();
		// The text block's height becomes one third of the screen width, for example 360 px on a
		// 1080 px wide screen; the params object is changed in place before layout.
		lp.height = Utils.getScreenWidth(mainView.getContext()) * 1 / 3;
		
		LinearLayout my_guide_dots_ll = (LinearLayout) mainView.findViewById(R.id.my_guide_dots_ll);
	
		// The first three children of the dot container are taken as the dots and all cleared,
		// then dot 0 is selected to match the pager's first page.
		guideDots = new ImageView[3];
		for (int i = 0; i < 3; i++) {

			guideDots[i] = (ImageView) my_guide_dots_ll.getChildAt(i);
			guideDots[i].setSelected(false);
		}
		currentIndex = 0;
		guideDots[currentIndex].setSelected(true);

		// All three pages inflate the same layout, so every field below is looked up separately
		// inside its own page.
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

		// The order added here fixes the positions setCurSelect uses: 0 best, 1 last week, 2
		// average.
		dataViews = new ArrayList<View>();
		dataViews.add(bestI);
		dataViews.add(lastWeekI);
		dataViews.add(averageI);
		viewPagerAdapter = new ViewPagerAdapter(dataViews);
		dataShow = (ViewPager) mainView.findViewById(R.id.my_data_show);
		dataShow.setAdapter(viewPagerAdapter);
		dataShow.setOnPageChangeListener(this);
	}

	private void setSportData(double allstep, double yesallstep) {
			
		compare_step_iv.setVisibility(View.VISIBLE);
		compare_miles_iv.setVisibility(View.VISIBLE);
		compare_calorie_iv.setVisibility(View.VISIBLE);
		 
		// Distance assumes 0.6 m per step and is shown in km to one decimal, so 5000 steps give
		// 3.0.
		String toMiles = String.format(Locale.ENGLISH, "%.1f", 0.6 * allstep / 1000);
		String yesMiles = String.format(Locale.ENGLISH, "%.1f", 0.6 * yesallstep / 1000);
	
		 // The distance comparison below uses these rounded values, so 1000 and 1050 steps both
		 // become 0.6 and show as unchanged even though the step comparison shows a rise.
		 double toMiles_d = Double.parseDouble(toMiles);
		 double yesMiles_d = Double.parseDouble(yesMiles);
		
		todays_me_step_tv.setText("" + (int) allstep);
		todays_me_miles_tv.setText("" + toMiles);
		
		// Weight is read as text; when it is empty, every calorie formula below uses 60 instead.
		String w = SharedPreUtil.readPre(getActivity().getApplicationContext(), "user", "weight");
		double toCalorie,yesCalorie;
		if (!w.equals("")) {
			double weight = Double.valueOf(w);
			// With the 60 fallback, 10000 steps give 170*10000/800 = 2125, times 4.5 = 9562.5,
			// times 60 / 1800 = 318.75, shown as "318.8".
			toCalorie = 170 * allstep / 800 * 4.5 * weight / 1800;
			yesCalorie = 170 * yesallstep / 800 * 4.5 * weight / 1800;
		}else{
			toCalorie = 170 * allstep / 800 * 4.5 * 60 / 1800;
			yesCalorie = 170 * yesallstep / 800 * 4.5 * 60 / 1800;
		}		
		todays_me_calorie_tv.setText(String.format(Locale.ENGLISH, "%.1f", toCalorie));
		
		// The change is a truncated percent of yesterday's value: 1500 against 1000 shows 50% with
		// the up icon, and 500 against 1000 shows 50% with the down icon. A rise from 0 shows a
		// fixed "100%", and equal values show the unchanged text and icon.
		if (allstep > yesallstep) {
			if (yesallstep == 0) {
				compare_step.setText("100%");
			}else{
				compare_step.setText((int) ((allstep - yesallstep) / yesallstep * 100) + "%");
			}
			compare_step.setTextColor(this.getResources().getColor(R.color.my_up_green));
			compare_step_iv.setImageResource(R.drawable.compare_up);
		} else if (allstep < yesallstep) {
			if (yesallstep == 0) {
				compare_step.setText("100%");
			}else{
				compare_step.setText((int) ((yesallstep - allstep) / yesallstep * 100) + "%");
			}
			compare_step.setTextColor(this.getResources().getColor(R.color.my_down_red));
			compare_step_iv.setImageResource(R.drawable.compare_down);
		} else {
			compare_step.setText(getString(R.string.constant));
			compare_step.setTextColor(this.getResources().getColor(R.color.my_no_change));
			compare_step_iv.setImageResource(R.drawable.compare_no_change);
		}
		
		if (toMiles_d > yesMiles_d) {
			if (yesMiles_d == 0) {
				compare_miles.setText("100%");
			}else{
				compare_miles.setText((int) ((toMiles_d - yesMiles_d) / yesMiles_d * 100) + "%");
			}
			compare_miles.setTextColor(this.getResources().getColor(R.color.my_up_green));
			compare_miles_iv.setImageResource(R.drawable.compare_up);
		} else if (toMiles_d < yesMiles_d) {
			if (yesMiles_d == 0) {
				compare_miles.setText("100%");
			}else{
				compare_miles.setText((int) ((yesMiles_d - toMiles_d) / yesMiles_d * 100) + "%");
			}
			compare_miles.setTextColor(this.getResources().getColor(R.color.my_down_red));
			compare_miles_iv.setImageResource(R.drawable.compare_down);
		}else{
			compare_miles.setText(getString(R.string.constant));
			compare_miles.setTextColor(this.getResources().getColor(R.color.my_no_change));
			compare_miles_iv.setImageResource(R.drawable.compare_no_change);
		}
		
		// Calories are compared unrounded, unlike distance.
		if (toCalorie > yesCalorie) {
			if (yesCalorie == 0) {
				compare_calorie.setText("100%");
			}else{
				compare_calorie.setText((int) ((toCalorie - yesCalorie) / yesCalorie * 100) + "%");
			}
			compare_calorie.setTextColor(this.getResources().getColor(R.color.my_up_green));
			compare_calorie_iv.setImageResource(R.drawable.compare_up);
		} else if (toCalorie < yesCalorie) {
			if (yesCalorie == 0) {
				compare_calorie.setText("100%");
			}else{
				compare_calorie.setText((int) ((yesCalorie - toCalorie) / yesCalorie * 100) + "%");
			}
			compare_calorie.setTextColor(this.getResources().getColor(R.color.my_down_red));
			compare_calorie_iv.setImageResource(R.drawable.compare_down);
		}else{
			compare_calorie.setText(getString(R.string.constant));
			compare_calorie.setTextColor(this.getResources().getColor(R.color.my_no_change));
			compare_calorie_iv.setImageResource(R.drawable.compare_no_change);
		}
		
		
		
		// Today's date is used only as the fallback date on the best page.
		String today = getDateFormat.format(System.currentTimeMillis());
		bestStepTv.setText("" + beststep);
		bestMilesTv.setText(String.format(Locale.ENGLISH, "%.1f", beststep * 0.6 / 1000));
		
		if (!w.equals("")) {
			double weight = Double.valueOf(w);
			// Pager calories use km times weight times 1.036, truncated: 10000 steps with the 60
			// fallback give 6.0*60*1.036 = 372.96, shown as 372.
			bestCalorieTv.setText((int) (beststep * 0.6 / 1000 * weight * 1.036) + "");
		}else{
			bestCalorieTv.setText((int) ((beststep * 0.6 / 1000) * 60 * 1.036) + "");
		}
		// With no best record, all three date labels on the best page show today's date.
		if (bestDate.equals("") || bestDate.equals(null)) {
			bestSDateTv.setText(today);
			bestMDateTv.setText(today);
			bestCDateTv.setText(today);
		}else{
			bestSDateTv.setText(bestDate);
			bestMDateTv.setText(bestDate);
			bestCDateTv.setText(bestDate);
		}

		// The average is integer division over every scanned record, so a total of 45005 over 10
		// records gives 4500; with no records the page shows zeros.
		if (averagestepTimes != 0) {
			averageStepTv.setText((averagestep / averagestepTimes) + "");
			averageMilesTv.setText(String.format(Locale.ENGLISH, "%.1f", (averagestep / averagestepTimes) * 0.6 / 1000));
			if (!w.equals("")) {
				double weight = Double.valueOf(w);
				averageCalorieTv.setText((int) ((averagestep / averagestepTimes) * 0.6 / 1000 * weight * 1.036) + "");
			}else{
				averageCalorieTv.setText((int) (((averagestep / averagestepTimes) * 0.6 / 1000 * 60) * 1.036) + "");
			}
		}else{
			averageStepTv.setText("0");
			averageMilesTv.setText("0.0");
			averageCalorieTv.setText("0");
		}
		// The average and last-week pages carry no dates, so their date labels are cleared.
		averageSDateTv.setText("");
		averageMDateTv.setText("");
		averageCDateTv.setText("");

		// lastSstep is the sum of records dated within lastSDate from the latest scan.
		lastStepTv.setText("" + lastSstep);
		lastMilesTv.setText(String.format(Locale.ENGLISH, "%.1f", lastSstep * 0.6 / 1000));
		if (!w.equals("")) {
			double weight = Double.valueOf(w);
			lastCalorieTv.setText((int) (lastSstep * 0.6 / 1000 * weight * 1.036) + "");
		}else{
			lastCalorieTv.setText((int) ((lastSstep * 0.6 / 1000 * 60) * 1.036) + "");
		}
		lastSDateTv.setText("");
		lastMDateTv.setText("");
		lastCDateTv.setText("");
		
	}

	public ArrayList<MovementDatas> getRundata(String date, int type) {
		ArrayList<MovementDatas> dayRunData;

		// With no saved "mid" the database is not touched and null is returned; otherwise the
		// database helper is created once and opened on every call.
		if (!SharedPreUtil.readPre(getActivity(), "user", "mid").equals("")) {

			if (sc == null) {
				sc = SqliteControl.getInstence(getActivity());
			}
			sc.openDB();

			// The type chooses which records are queried; for types 0 and 1, a device "automatic"
			// setting of "true" switches the query to type codes 10 and 20.
			switch (type) {
			case 0:
				if (SharedPreUtil.readPre(getActivity(), "device", "automatic").equals("true")) {
					arrRunData = sc.selectMessage("MovementDatas", "type='10'", null);
				}else{
					arrRunData = sc.selectMessage("MovementDatas", "type='0'", null);
				}
				break;
			case 1:
				if (SharedPreUtil.readPre(getActivity(), "device", "automatic").equals("true")) {
					arrRunData = sc.selectMessage("MovementDatas", "type='20'", null);
				}else{
					arrRunData = sc.selectMessage("MovementDatas", "type='1'", null);
				}
				break;
			case 2:
				arrRunData = sc.selectMessage("MovementDatas", "type='2'", null);
				break;
			case 3:
				arrRunData = sc.selectMessage("MovementDatas", "type='3'", null);
				break;
			case 4:
				arrRunData = sc.selectMessage("MovementDatas", "type='4'", null);
				break;
			}
			dayRunData = new ArrayList<MovementDatas>();

			// The shared totals are reset before each scan, so each call recomputes them from all
			// records of the chosen type, not only those on the given date.
			beststep = 0;
			bestDate = "";
			averagestep = 0;
			averagestepTimes = 0;
			lastSstep = 0;
			String[] dateData;
			String[] strData;
			String strDateData, month, day;
			MovementDatas mb;
			if (arrRunData != null) {
				for (int i = 0; i < arrRunData.size(); i++) {
					mb = arrRunData.get(i);
					// With the automatic setting the timestamp comes from getTimes, otherwise from
					// getBinTime; it is split on spaces into a date part and a time part.
					if (!SharedPreUtil.readPre(getActivity(), "device", "automatic").equals("true")) {
						dateData = mb.getBinTime().split(" ");
					}else{
						dateData = mb.getTimes().split(" ");
					}
					// Month and day are zero-padded to match the "yyyy-MM-dd" strings, so a date
					// written as year-5-7 becomes year-05-07.
					strData = dateData[0].split("-");
					if (strData[1].length() == 1) {
						month = "-0" + strData[1];
					} else {
						month = "-" + strData[1];
					}
					if (strData[2].length() == 1) {
						day = "-0" + strData[2];
					} else {
						day = "-" + strData[2];
					}
					strDateData = strData[0] + month + day;
					// getDate is parsed as the record's step count; the strict comparison keeps
					// the earliest record in query order when two share the highest count.
					if (Integer.valueOf(mb.getDate()) > beststep) {
						beststep = Integer.valueOf(mb.getDate());
						bestDate = strDateData;
					}
					averagestep = averagestep + Integer.valueOf(mb.getDate());
					averagestepTimes++;
					// Only an exact string match against one of the seven lastSDate entries adds
					// the record to lastSstep.
					if (Arrays.asList(lastSDate).contains(strDateData)) {
						lastSstep = lastSstep + Integer.valueOf(mb.getDate());
					}
					// Records on the requested date get their bin time rewritten to the padded
					// date plus the original time part, which changes the record object itself,
					// and then go into the returned list.
					if (date.equals(strDateData)) {
						mb.setBinTime(strDateData + " " + dateData[1]);
						dayRunData.add(mb);
					}
				}
			}

		} else {
			dayRunData = null;
		}
		return dayRunData;
	}
	public String[] getLastTimeInterval() {
		 // Each of the seven calendars below starts at now and is moved by its own offset; the
		 // formatted dates are stored in lastSDate and also returned.
		 SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
		 int INTERVAL;
		 Calendar calendar = Calendar.getInstance();
		 Calendar calendar2 = Calendar.getInstance();
		 Calendar calendar3 = Calendar.getInstance();
		 Calendar calendar4 = Calendar.getInstance();
		 Calendar calendar5 = Calendar.getInstance();
		 Calendar calendar6 = Calendar.getInstance();
		 Calendar calendar7 = Calendar.getInstance();
		 int mondayPlus;
		 // The window is the Monday-to-Sunday week before the current one. On a Wednesday
		 // (DAY_OF_WEEK 4, so dayMonth 3) the offsets run from 1-3-7 = -9 to 7-3-7 = -3, which is
		 // last Monday to last Sunday. A Sunday counts as day 7 of its week, so the offsets run
		 // from -13 to -7, the Monday to Sunday before the week that ends today.
		 int dayMonth = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		 if (dayMonth == 0) {
			 dayMonth = 7;
		 }
		 INTERVAL = 1 - dayMonth - 7;
         mondayPlus = 2 - dayMonth - 7;
         int mondayPlus3 = 3 - dayMonth - 7;
         int mondayPlus4 = 4 - dayMonth - 7;
         int mondayPlus5 = 5 - dayMonth - 7;
         int mondayPlus6 = 6 - dayMonth - 7;
         int mondayPlus7 = 7 - dayMonth - 7;
		 
		 calendar.add(Calendar.DATE,INTERVAL);
		 calendar2.add(Calendar.DATE,mondayPlus);
		 calendar3.add(Calendar.DATE,mondayPlus3);
		 calendar4.add(Calendar.DATE,mondayPlus4);
		 calendar5.add(Calendar.DATE,mondayPlus5);
		 calendar6.add(Calendar.DATE,mondayPlus6);
		 calendar7.add(Calendar.DATE,mondayPlus7);

		 String Day1 = sdf.format(calendar.getTime());
		 String Day2 = sdf.format(calendar2.getTime());
		 String Day3 = sdf.format(calendar3.getTime());
		 String Day4 = sdf.format(calendar4.getTime());
		 String Day5 = sdf.format(calendar5.getTime());
		 String Day6 = sdf.format(calendar6.getTime());
		 String Day7 = sdf.format(calendar7.getTime());
		 String[] days = new String[7];
		 days[0] = Day1;
		 days[1] = Day2;
		 days[2] = Day3;
		 days[3] = Day4;
		 days[4] = Day5;
		 days[5] = Day6;
		 days[6] = Day7;
		 lastSDate=days;
		
		return lastSDate;
	}

	private int getSportData(String select_date) {
		// Sums the step values of every type-0 record on the given date; with no saved "mid" the
		// list is null and the total stays 0.
		int allstep = 0;
		arrStepDataDay = getRundata(select_date, 0);
		if (arrStepDataDay != null) {
			for (int i = 0; i < arrStepDataDay.size(); i++) {
				allstep = allstep + Integer.valueOf(arrStepDataDay.get(i).getDate());
			}
		}
		return allstep;
	}

	private void regist() {
		// The receiver listens only for "refreshHomeView", and each call registers a new one that
		// onDestroyView removes.
		vb=new ViewRefreshBroadcast();
		IntentFilter viewFilter=new IntentFilter();
		viewFilter.addAction("refreshHomeView");
		getActivity().registerReceiver(vb, viewFilter);
	}
	class ViewRefreshBroadcast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads all data and rewrites every view, running on the main thread as receivers
			// registered this way do.
			if (intent.getAction().equals("refreshHomeView")) {
				getDataToShow();//取最新数据
			}
		}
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
		// Out-of-range positions and the already selected page are ignored, so the title and dots
		// change only on a real page switch.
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
		// The new dot is selected before the old one is cleared, and currentIndex is updated last
		// because clearing uses the old index.
		guideDots[position].setSelected(true);
		guideDots[currentIndex].setSelected(false);
		currentIndex = position;
	}

	@Override
	public void onDestroyView() {
		// Unregisters the receiver from onCreateView before the view goes away, so a refresh
		// broadcast can no longer write to views that are being destroyed.
		getActivity().unregisterReceiver(vb);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// Settings opens with request code 0; the name area and the avatar both open the profile
		// screen with request code 1, which onActivityResult uses to pick its reaction.
		switch(v.getId()){
		case R.id.my_setting_img:
			Intent setting = new Intent(getActivity(),SettingHelpActivity.class);
			startActivityForResult(setting, 0);
			break;
		case R.id.userinfo_tv:
			Intent mydata1 = new Intent(getActivity(),MyDataActivity.class);
			startActivityForResult(mydata1, 1);
			break;
		case R.id.iv_setting_headphoto:
			Intent mydata = new Intent(getActivity(),MyDataActivity.class);
			startActivityForResult(mydata, 1);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes 1 to 3 from settings are broadcast as style 0 to 2 under "select_style";
		// any other result code sends nothing.
		if (requestCode==0){
			if(resultCode==1 || resultCode==2 || resultCode==3){
				Intent intent=new Intent();
				intent.setAction("KCT_STYLE_SWITCH_ACTION");
				intent.putExtra("select_style",resultCode-1);
				getActivity().sendBroadcast(intent);
			}
		}
		// Returning from the profile screen repeats initView's avatar and nickname logic, so
		// changes show without rebuilding the view.
		if (requestCode==1){
			SharedPreferences sp=getActivity().getSharedPreferences("style_preference", Context.MODE_APPEND);
			int currentStyle=sp.getInt("select_style", 1);
			String picName = SharedPreUtil.readPre(getActivity(), "USER", "FACE");
			if (picName.equals(null) || picName.equals("")) {
				int mSexValue = (Integer) SharedPreferencesUtils.getParam(getActivity(), HealthReportContantsData.USER_SEX_KEY, 0);
				if (mSexValue == 0) {
					if (currentStyle==0) {
						iv_setting_headphoto.setImageResource(R.drawable.my_head_default_male);
					}else{
						iv_setting_headphoto.setImageResource(R.drawable.my_head_default_male_black);
					}
				}else{
					if (currentStyle==0) {
						iv_setting_headphoto.setImageResource(R.drawable.my_head_default_female);
					}else{
						iv_setting_headphoto.setImageResource(R.drawable.my_head_default_female_black);
					}
				}
			}else{
				Bitmap bitmap = ImageCacheUtil.getLoacalBitmap(FileUtils.SDPATH + picName);
				iv_setting_headphoto.setImageBitmap(bitmap);
			}
			if(SharedPreUtil.readPre(getActivity(), "USER", "NAME").equals("")){
				my_nickname.setText(getString(R.string.nickname));
			}else{
				my_nickname.setText(SharedPreUtil.readPre(getActivity(), "USER", "NAME"));
			}
		}
	}
	
}
