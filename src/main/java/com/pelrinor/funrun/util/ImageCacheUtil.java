/*
 * Decodes a local image file into a full-size Bitmap, with no scaling options and no caching.
 */
package com.pelrinor.funrun.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageCacheUtil {

	/** The bitmap of the file at path, null when it is missing. */
	public static Bitmap getLoacalBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
