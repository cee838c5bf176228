/*
 * Reads and writes single strings in any named private preference file; a missing key reads back
 * as "".
 */
package com.pelrinor.funrun.util;

import android.content.Context;

/** String values kept in the named preference file. */
public class SharedPreUtil {

	public static String readPre(Context context, String file, String key) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void savePre(Context context, String file, String key, String value) {
		// commit writes synchronously, so this call blocks until the file is saved.
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
