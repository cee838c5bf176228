/*
 * Holds the sports server endpoints as fixed strings; the search and data endpoints already carry
 * a type=0 query.
 */
package com.pelrinor.funrun.util;

public class Constants {
	// the sports data server; callers append "&mid=..." and more
	public static final String GPX_UPLOAD = "http://www.sportsync.example/export/gpx_upload.php";
	public static final String SEACH_RUN = "http://www.sportsync.example/export/search_run.php?type=0";
	public static final String USERSPORT_DATAS = "http://www.sportsync.example/export/usersport_datas.php?type=0";
}
