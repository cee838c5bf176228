/*
 * Captures an activity's window as a bitmap and writes bitmaps to PNG files. The two are separate
 * steps, so a capture is stored by passing its result to savePicture.
 */
package com.pelrinor.funrun.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenshotsShare {

	/** The bitmap of the activity's window. */
	public static Bitmap takeScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// The window must already be laid out, because a width or height of 0 makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Saves bitmap as the PNG dir/name, making dir when missing. */
	public static void savePicture(Bitmap bitmap, String dir, String name) {
		// The result of mkdirs is not checked; a folder that cannot be made shows up as the
		// IOException below.
		new File(dir).mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
