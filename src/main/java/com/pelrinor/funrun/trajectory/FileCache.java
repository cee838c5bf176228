/*
 * Maps file names to files in one folder under external storage. The path is fixed at
 * construction, and the folder is created on the first getFile.
 */
package com.pelrinor.funrun.trajectory;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * A folder of external storage, e.g. the track files of the runs.
 */
public class FileCache {

	private File cacheDir;

	public FileCache(Context context, String dir) {
		cacheDir = new File(Environment.getExternalStorageDirectory(), dir);
	}

	// The file of that name in the folder; the folder is made when missing
	public File getFile(String name) {
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return new File(cacheDir, name);
	}
}
