/*
 * Lists every activity that answers the launcher intent and shows each as a check box row. Each
 * row's state is read from, and written straight back to, the default shared preferences. The flag
 * is stored under the package name, so an app with several launcher activities shows several rows
 * that share one flag.
 */
package com.pelrinor.funrun.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.List;

/**
 * The launchable apps of the phone, each with a check box saved in the preferences under its
 * package name.
 */
public class SelectNotifiActivity extends AppCompatActivity {

	private PackageManager pm;
	private List<ResolveInfo> apps;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_notifi);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		pm = getPackageManager();
		Intent launcher = new Intent(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		apps = pm.queryIntentActivities(launcher, 0);
		((ListView) findViewById(R.id.select_notifi_lv)).setAdapter(new AppAdapter());
	}

	private class AppAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is always a CheckBox, because this adapter makes no other kind of
			// view.
			CheckBox box = (CheckBox) convertView;
			if (box == null) {
				box = new CheckBox(SelectNotifiActivity.this);
				// The row's package name is its tag
				box.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag is read at click time, so a recycled box writes under the
						// package it currently shows, not the one it was first made for.
						preferences.edit().putBoolean((String) v.getTag(), ((CheckBox) v).isChecked()).commit();
					}
				});
			}
			ResolveInfo app = apps.get(position);
			box.setTag(app.activityInfo.packageName);
			box.setText(app.loadLabel(pm));
			// setChecked does not fire the click listener, so restoring the state writes nothing;
			// packages never set show unchecked.
			box.setChecked(preferences.getBoolean(app.activityInfo.packageName, false));
			return box;
		}
	}
}
