/*
 * Prefills the email field from the intent extra named emali. The button sends the trimmed,
 * URL-encoded email to the reset script through HTTPController. The answer comes back to
 * handleMessage through this activity's handler: a result of "0" shows the success toast and
 * closes the screen. Anything else shows the failure toast and leaves the screen open for another
 * try.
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
 * Asks the account server to reset the password of the email LoginActivity hands over.
 */
public class FindBackPassWordActivity extends AppCompatActivity implements Handler.Callback {

	private EditText email_et;
	private HTTPController hc;
	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs
	 * there and may show toasts.
	 */
	private Handler handler = new Handler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_back_password);
		email_et = (EditText) findViewById(R.id.findpwd_email_et);
		// A missing extra gives null, which leaves the field empty.
		email_et.setText(getIntent().getStringExtra("emali"));
		hc = HTTPController.getInstance();
		hc.open(getApplicationContext());

		findViewById(R.id.findpwd_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "http://www.sportserver.example/export/findpwd.php?email="
						+ RegisteredActivity.encode(email_et.getText().toString().trim());
				hc.getNetworkData(url, handler, 0);
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (RegisteredActivity.isSuccess(msg.obj)) {
			Toast.makeText(getApplicationContext(), R.string.findpwd_success, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(getApplicationContext(), R.string.findpwd_fail, Toast.LENGTH_SHORT).show();
		}
		return true;
	}
}
