/*
 * Builds a seven-row list of daily step totals using HealthFragment's day query, once on view
 * creation and again whenever the handler receives message 0. Each day sums the step counts of its
 * records. The result goes into weekData as a point and into the list adapter as text.
 */
package com.pelrinor.funrun.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalrarel.data.MovementDatas;
import com.pelrinor.funrun.data.ChartViewCoordinateData;
import com.pelrinor.funrun.main.R;
import com.pelrinor.funrun.util.UTIL;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The step totals of the last seven days, oldest first, today last.
 */
public class AnalysisFragment extends Fragment {

	private static final String ARG_SECTION_TITLE = "analysis_title";

	/** x is the day of the month, value the steps of that day. */
	private List<ChartViewCoordinateData> weekData = new ArrayList<ChartViewCoordinateData>();
	private ArrayAdapter<String> adapter;

	/** what 0 reloads the totals. */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// dateSlected uses adapter, so this message has an effect only after onCreateView
				// has run.
				dateSlected();
			}
		}
	};

	public static AnalysisFragment newInstance(String title) {
		AnalysisFragment fragment = new AnalysisFragment();
		Bundle args = new Bundle();
		args.putString(ARG_SECTION_TITLE, title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_analysis, container, false);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		((ListView) view.findViewById(R.id.analysis_list)).setAdapter(adapter);
		dateSlected();
		return view;
	}

	/**
	 * Sums the step records of each of the last seven days again.
	 */
	public void dateSlected() {
		SimpleDateFormat format = UTIL.getFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		// Starting six days back and adding one day per pass reaches today on the seventh pass. If
		// today is the 10th, x runs 4, 5, … 10; across a month's end it drops back, as in 30, 31,
		// 1.
		calendar.add(Calendar.DATE, -6);
		// Both lists are cleared first, so a reload replaces the seven rows instead of appending
		// seven more.
		weekData.clear();
		adapter.clear();
		for (int i = 0; i < 7; i++) {
			ChartViewCoordinateData data = new ChartViewCoordinateData();
			data.x = calendar.get(Calendar.DAY_OF_MONTH);
			for (MovementDatas mb : HealthFragment.getDayRecords(getActivity(), format.format(calendar.getTime()))) {
				// A day with no records keeps the value 0. Step text that is not a number throws
				// NumberFormatException.
				data.value += Integer.valueOf(mb.getDate());
			}
			weekData.add(data);
			adapter.add(getString(R.string.analysis_day_steps, data.x, data.value));
			calendar.add(Calendar.DATE, 1);
		}
	}
}
