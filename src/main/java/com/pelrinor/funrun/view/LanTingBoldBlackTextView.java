/*
 * Sets a typeface held by the BTNotificationApplication instance when the view is created. Only
 * the two-argument constructor exists, so the view can be inflated from layout XML but not built
 * with a single context argument.
 */
package com.pelrinor.funrun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalrarel.service.BTNotificationApplication;

/**
 * A TextView in the app's LanTing bold black font, which the application loads at start.
 */
public class LanTingBoldBlackTextView extends TextView {

	public LanTingBoldBlackTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(BTNotificationApplication.getInstance().lanTingBoldBlackTypeface);
	}
}
