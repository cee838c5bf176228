/*
 * Shows the help text by filling the one TextView of the shared single-text page layout from the
 * help string resource.
 */
package com.pelrinor.funrun.main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * The help text.
 */
public class UserHelpActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_page);
		((TextView) findViewById(R.id.text_page_tv)).setText(R.string.user_help_text);
	}
}
