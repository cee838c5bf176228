/*
 * Builds a dialog without a title in code: a vertical column of title, message and a horizontal
 * button row, padded by 16 dp. The constructor already calls show(), so the setters change a
 * dialog that is already visible. Buttons share the row width equally, and each setter inserts at
 * an index, so the final order depends on the order of the calls.
 */
package com.pelrinor.funrun.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog of a title, a message and a row of buttons. It shows itself when made and the setters
 * fill it in; each button only calls its listener, which dismisses the dialog itself.
 */
public class MyAlertDialog extends Dialog {

	private TextView titleTv;
	private TextView messageTv;
	private LinearLayout buttonRow;

	public MyAlertDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Converts 16 dp to pixels, e.g. 32 at density 2.0. Half of it pads the bottom and
		// separates the icon from the title.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad / 2);
		titleTv = new TextView(context);
		titleTv.setTextSize(18);
		titleTv.setCompoundDrawablePadding(pad / 2);
		messageTv = new TextView(context);
		messageTv.setPadding(0, pad, 0, pad);
		buttonRow = new LinearLayout(context);
		root.addView(titleTv);
		root.addView(messageTv);
		root.addView(buttonRow);
		setContentView(root);
		show();
	}

	/**
	 * Sets the title text and an icon drawn left of it; 0 means no icon.
	 */
	public void setTitle(int titleId, int iconId) {
		titleTv.setText(titleId);
		titleTv.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
	}

	public void setMessage(int messageId) {
		messageTv.setText(messageId);
	}

	/** The positive button goes to the right end of the row. */
	public void setPositiveButton(int textId, View.OnClickListener listener) {
		// Inserting at the current child count appends, so the button stays rightmost only while
		// nothing is later added at the end.
		addButton(textId, listener, buttonRow.getChildCount());
	}

	/** The negative button goes to the left end of the row. */
	public void setNegativeButton(int textId, View.OnClickListener listener) {
		// Index 0 pushes existing buttons right; for example, positive then negative gives
		// [negative, positive].
		addButton(textId, listener, 0);
	}

	/**
	 * Adds a button at the given place of the row (0 first); 1 puts it between the negative and
	 * the positive button.
	 */
	public void setCenterButton(int textId, View.OnClickListener listener, int position) {
		// position must lie between 0 and the current button count, or addView throws; with two
		// buttons present, 0 to 2 are valid.
		addButton(textId, listener, position);
	}

	private void addButton(int textId, View.OnClickListener listener, int index) {
		Button button = new Button(getContext());
		button.setText(textId);
		button.setOnClickListener(listener);
		// Width 0 with weight 1 splits the row evenly, so three buttons get a third each.
		buttonRow.addView(button, index, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
	}
}
