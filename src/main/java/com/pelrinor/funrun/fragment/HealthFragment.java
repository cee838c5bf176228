/*
 * Fills today's list with one row map per step record: a label, the clock time, the step text, the
 * calorie text and a dot image. It then tells the adapter the data changed. getDayRecords is also
 * the day query that AnalysisFragment runs once for each day of its week. In both places, the
 * device's automatic flag decides whether a record is judged by times or by binTime.
 */
package com.pelrinor.funrun.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalrarel.data.MovementDatas;
import com.pelrinor.funrun.adapter.TimelineAdapter;
import com.pelrinor.funrun.main.R;
import com.pelrinor.funrun.util.SharedPreUtil;
import com.pelrinor.funrun.util.SqliteControl;
import com.pelrinor.funrun.util.UTIL;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The day's activity: one row per step record of today, with its time, steps and calories.
 */
public class HealthFragment extends Fragment {

	private static final String ARG_SECTION_TITLE = "health_title";

	private List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
	private TimelineAdapter adapter;

	public static HealthFragment newInstance(String title) {
		HealthFragment fragment = new HealthFragment();
		Bundle args = new Bundle();
		args.putString(ARG_SECTION_TITLE, title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_health, container, false);
		adapter = new TimelineAdapter(getActivity(), rows);
		((ListView) view.findViewById(R.id.health_list)).setAdapter(adapter);
		dateSlected();
		return view;
	}

	/**
	 * Reads today's records again.
	 */
	public void dateSlected() {
		// The flag counts as on only when the stored text is exactly "true".
		boolean automatic = SharedPreUtil.readPre(getActivity(), "device", "automatic").equals("true");
		String w = SharedPreUtil.readPre(getActivity().getApplicationContext(), "user", "weight");
		// An empty stored weight falls back to 60, which is used in the calorie formula below.
		double weight = w.equals("") ? 60 : Double.valueOf(w);
		rows.clear();
		for (MovementDatas mb : getDayRecords(getActivity(), UTIL.getFormat("yyyy-MM-dd").format(new Date()))) {
			// For 800 steps and weight 60, the formula gives 170 * 800 / 800 = 170, then × 4.5 =
			// 765, × 60 = 45900, ÷ 1800 = 25.5, shown as "25.5". Locale.ENGLISH keeps the decimal
			// point a dot.
			int steps = Integer.valueOf(mb.getDate());
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("step_sleep", getString(R.string.health_step));
			// Keeps the part after the first space of the timestamp, the clock time, such as
			// "8:00:00".
			row.put("time", (automatic ? mb.getTimes() : mb.getBinTime()).split(" ")[1]);
			row.put("status", getString(R.string.health_step_count, steps));
			// MyFragment's calorie formula, weight 60 when none is stored.
			row.put("drain", getString(R.string.health_kcal, String.format(Locale.ENGLISH, "%.1f", 170.0 * steps / 800 * 4.5 * weight / 1800)));
			row.put("img", R.drawable.health_step_dot);
			rows.add(row);
		}
		// The adapter holds this same rows list, so refilling it in place and then notifying is
		// enough.
		adapter.notifyDataSetChanged();
	}

	/**
	 * The step records of a day (yyyy-MM-dd) read as MyFragment reads them: type '0', or '10' with
	 * the date in getTimes() when the device is in automatic mode.
	 */
	static List<MovementDatas> getDayRecords(Context context, String day) {
		boolean automatic = SharedPreUtil.readPre(context, "device", "automatic").equals("true");
		SqliteControl sc = SqliteControl.getInstence(context);
		sc.openDB();
		// Every record of the mode's type is loaded, and the day filter runs here in Java rather
		// than in the query.
		List<MovementDatas> all = sc.selectMessage("MovementDatas", automatic ? "type='10'" : "type='0'", null);
		List<MovementDatas> dayRecords = new ArrayList<MovementDatas>();
		for (MovementDatas mb : all) {
			// Stored dates may lack zero padding ("2016-3-5 8:00:00"): month and day are padded.
			String[] d = (automatic ? mb.getTimes() : mb.getBinTime()).split(" ")[0].split("-");
			// A month of 3 and a day of 5 become "03" and "05" before the string is compared with
			// day, so day must be zero-padded; the year is used as stored.
			if (day.equals(d[0] + (d[1].length() == 1 ? "-0" : "-") + d[1] + (d[2].length() == 1 ? "-0" : "-") + d[2])) {
				dayRecords.add(mb);
			}
		}
		return dayRecords;
	}
}
