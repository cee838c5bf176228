/*
 * Sends the trimmed, URL-encoded text of the suggestion field to the feedback script through
 * HTTPController and waits for the answer on handler. handleMessage uses the shared isSuccess
 * check: a result of "0" shows the success toast and closes the screen. Anything else shows the
 * failure toast and keeps the text for another send.
 */
package com.pelrinor.funrun.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelrinor.funrun.net.HTTPController;

/**
 * Sends the user's suggestion to the account server.
 */
public class SuggestionFeedBackActivity extends AppCompatActivity implements Handler.Callback {

	private EditText content_et;
	private HTTPController hc;
	/**
	 * Created on the main thread with this activity as its callback, so answers are handled on
	 * that thread.
	 */
	private Handler handler = new Handler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion_feedback);
		content_et = (EditText) findViewById(R.id.feedback_content_et);
		hc = HTTPController.getInstance();
		hc.open(getApplicationContext());

		findViewById(R.id.feedback_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "http://www.sportserver.example/export/feedback.php?content="
						+ RegisteredActivity.encode(content_et.getText().toString().trim());
				hc.getNetworkData(url, handler, 0);
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (RegisteredActivity.isSuccess(msg.obj)) {
			Toast.makeText(getApplicationContext(), R.string.feedback_success, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(getApplicationContext(), R.string.feedback_fail, Toast.LENGTH_SHORT).show();
		}
		return true;
	}
}
