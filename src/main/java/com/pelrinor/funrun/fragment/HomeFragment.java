/*
 * Makes the home tab a TrajectoryFragment with its own title key, and gives it the same
 * dateSlected entry point the other tabs have, passed on to TrajectoryFragment's reload.
 */
package com.pelrinor.funrun.fragment;

import android.os.Bundle;

/**
 * The home tab: the run screen of TrajectoryFragment.
 */
public class HomeFragment extends TrajectoryFragment {

	private static final String ARG_SECTION_TITLE = "home_title";

	/**
	 * The title travels in the arguments bundle, which Android keeps when it recreates the
	 * fragment.
	 */
	public static HomeFragment newInstance(String title) {
		HomeFragment fragment = new HomeFragment();
		Bundle args = new Bundle();
		args.putString(ARG_SECTION_TITLE, title);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Reloads the recorded track from the database and redraws it, as the TIME broadcast does:
	 * only when no reload is already running.
	 */
	public void dateSlected() {
		if (isFristGet) {
			doSportsDisJob();
		}
	}
}
