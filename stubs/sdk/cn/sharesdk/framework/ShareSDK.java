package cn.sharesdk.framework;

import android.content.Context;

/** Stand-in for the ShareSDK framework: the share itself goes through Android's chooser (OnekeyShare). */
public class ShareSDK {

	/**
	 * Empty here, unlike ShareSDK's, which sets the SDK up.
	 */
	public static void initSDK(Context context) {
		// nothing to set up
	}
}
