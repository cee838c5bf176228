/*
 * Holds the photo folder path with a trailing separator, computed once at class load from the
 * external storage root.
 */
package com.pelrinor.funrun.util;

import android.os.Environment;

import java.io.File;

public class FileUtils {
	// folder of the user's photo files
	public static final String SDPATH = Environment.getExternalStorageDirectory() + "/com.pelrinor.funrun.main/photo" + File.separator;
}
