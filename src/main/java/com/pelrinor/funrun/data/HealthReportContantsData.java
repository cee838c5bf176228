package com.pelrinor.funrun.data;

/**
 * Keys of the user's health data kept through SharedPreferencesUtils.
 */
public class HealthReportContantsData {

	/** The user's sex, an int: 0 male, 1 female. */
	public static final String USER_SEX_KEY = "user_sex";

}
