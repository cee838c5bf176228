/*
 * Checks whether a package is installed: getPackageInfo succeeds for an installed package and
 * throws NameNotFoundException for any other.
 */
package com.pelrinor.funrun.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.openapi.IWXAPI;

public class WXShearedUtil {
	private Context context;

	public WXShearedUtil(Context context, IWXAPI api) {
		this.context = context;
	}

	/** Whether the app of packageName is installed. */
	public boolean isInstallWx(String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
