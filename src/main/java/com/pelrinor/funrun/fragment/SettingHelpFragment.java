/*
 * Shows the three theme names as a single-choice list and reads and writes select_style in the
 * private style_preference file. A tap ends the hosting activity, not only this fragment.
 */
package com.pelrinor.funrun.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelrinor.funrun.main.R;

/**
 * The theme choice: white, black or automatic by the hour (select_style 0, 1, 2). A choice is
 * saved, returned to the caller as result choice + 1, and closes the screen.
 */
public class SettingHelpFragment extends Fragment {

	private static final String ARG_SECTION_TITLE = "setting_help_title";

	public static SettingHelpFragment newInstance(String title) {
		SettingHelpFragment fragment = new SettingHelpFragment();
		Bundle args = new Bundle();
		args.putString(ARG_SECTION_TITLE, title);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Android needs a public no-argument constructor to recreate the fragment.
	 */
	public SettingHelpFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting_help, container, false);
		ListView list = (ListView) view.findViewById(R.id.setting_help_theme_list);
		// The row position is the stored value, as in the theme wheel of BluetoothServiceFragment.
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice,
				new String[]{getString(R.string.theme_white), getString(R.string.theme_black), getString(R.string.theme_auto)}));
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// With nothing saved yet, select_style reads as 1, so the black row starts checked.
		list.setItemChecked(getActivity().getSharedPreferences("style_preference", Context.MODE_PRIVATE).getInt("select_style", 1), true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// commit writes synchronously, so the value is stored before the activity
				// finishes.
				getActivity().getSharedPreferences("style_preference", Context.MODE_PRIVATE).edit().putInt("select_style", position).commit();
				// Adding 1 keeps every choice away from 0, the result a back press gives
				// (RESULT_CANCELED). White gives 1, black 2 and automatic 3.
				getActivity().setResult(position + 1);
				getActivity().finish();
			}
		});
		return view;
	}
}
