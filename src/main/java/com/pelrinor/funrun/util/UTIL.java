/*
 * Two locale helpers: a date format in the device's default locale and the language code of that
 * locale.
 */
package com.pelrinor.funrun.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class UTIL {

	public static SimpleDateFormat getFormat(String pattern) {
		return new SimpleDateFormat(pattern);
	}

	/** The default locale's language, e.g. "zh" or "en". */
	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}
}
