/*
 * Shows the heart detail layout and closes the screen when its back button is tapped, with the
 * activity itself acting as the click listener.
 */
package com.pelrinor.funrun.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class HeartDetailActivity extends Activity implements View.OnClickListener{

	private ImageButton ib_heart_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_heart_detail);
		initWidget();

	}

	private void initWidget() {
		ib_heart_back = (ImageButton)findViewById(R.id.ib_heart_back);
		ib_heart_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks from any view other than the back button fall through and do nothing.
		switch (v.getId()) {
		case R.id.ib_heart_back:
			finish();
			break;

		default:
			break;
		}

	}

}
