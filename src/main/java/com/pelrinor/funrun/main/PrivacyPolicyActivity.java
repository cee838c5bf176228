/*
 * Shows the privacy policy string resource in the shared text page layout and does nothing else.
 */
package com.pelrinor.funrun.main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * The privacy text.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_page);
		((TextView) findViewById(R.id.text_page_tv)).setText(R.string.privacy_policy_text);
	}
}
