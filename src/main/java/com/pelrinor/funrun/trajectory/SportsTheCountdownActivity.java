/*
 * Runs a three-step countdown on the main thread. onCreate shows 3 and posts tick. Each second,
 * tick decrements count and either shows the new number or, at zero, sets RESULT_OK and finishes.
 */
package com.pelrinor.funrun.trajectory;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.pelrinor.funrun.main.R;

/**
 * Counts 3, 2, 1 before a run, then returns RESULT_OK; TrajectoryFragment starts the run.
 */
public class SportsTheCountdownActivity extends AppCompatActivity {

	private TextView countdown_tv;
	private int count = 3;
	private Handler handler = new Handler();

	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			count--;
			if (count > 0) {
				countdown_tv.setText("" + count);
				// Reposting the same runnable keeps the chain going: 3 is shown at once, 2 after 1
				// s, 1 after 2 s, and the activity finishes after 3 s.
				handler.postDelayed(this, 1000);
			} else {
				setResult(RESULT_OK);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sports_countdown);
		countdown_tv = (TextView) findViewById(R.id.countdown_tv);
		countdown_tv.setText("" + count);
		handler.postDelayed(tick, 1000);
	}
}
