/*
 * Shows the two answers of a version check as alert dialogs that appear at once. One offers the
 * update, and its OK starts a view intent on HttpToService.updateUrl. The other only confirms the
 * current version.
 */
package com.pelrinor.funrun.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.pelrinor.funrun.main.R;
import com.pelrinor.funrun.net.HttpToService;

public class DailogUtils {

	/** Offers the new version; OK opens its download address. */
	public static void doNewVersionUpdate(final Context context) {
		new AlertDialog.Builder(context)
				.setMessage(R.string.util_new_version)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// updateUrl is read when OK is tapped, not when the dialog is built, so it
						// must be set by then; ACTION_VIEW lets the system choose the app that
						// opens it.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(HttpToService.updateUrl)));
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	/** Says this is the latest version. */
	public static void notNewVersionUpdate(Context context) {
		new AlertDialog.Builder(context)
				.setMessage(R.string.util_latest_version)
				.setPositiveButton(R.string.ok, null)
				.show();
	}
}
