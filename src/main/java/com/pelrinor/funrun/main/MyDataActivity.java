/*
 * Loads the saved nickname and sex into the form; the save button writes both back and closes the
 * screen. The two values live in different stores: the name in SharedPreUtil under USER and NAME,
 * the sex in SharedPreferencesUtils under the sex key.
 */
package com.pelrinor.funrun.main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.pelrinor.funrun.data.HealthReportContantsData;
import com.pelrinor.funrun.util.SharedPreUtil;
import com.pelrinor.funrun.util.SharedPreferencesUtils;

/**
 * The user's nickname and sex (0 male, 1 female), saved where MyFragment reads them.
 */
public class MyDataActivity extends AppCompatActivity {

	private EditText name_et;
	private RadioGroup sex_rg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_data);
		name_et = (EditText) findViewById(R.id.mydata_name_et);
		sex_rg = (RadioGroup) findViewById(R.id.mydata_sex_rg);

		name_et.setText(SharedPreUtil.readPre(this, "USER", "NAME"));
		// With no stored sex, the default 0 applies and the male button is checked.
		int sex = (Integer) SharedPreferencesUtils.getParam(this, HealthReportContantsData.USER_SEX_KEY, 0);
		sex_rg.check(sex == 0 ? R.id.mydata_male_rb : R.id.mydata_female_rb);

		findViewById(R.id.mydata_save_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreUtil.savePre(MyDataActivity.this, "USER", "NAME", name_et.getText().toString().trim());
				// Any checked button other than male is saved as 1.
				int sex = sex_rg.getCheckedRadioButtonId() == R.id.mydata_male_rb ? 0 : 1;
				SharedPreferencesUtils.setParam(MyDataActivity.this, HealthReportContantsData.USER_SEX_KEY, sex);
				finish();
			}
		});
	}
}
