/*
 * A standalone screen that shows a SettingHelpFragment under the same stored-style theme rule as
 * the main screen. It reports page start and end to the analytics agent on resume and pause.
 */
package com.pelrinor.funrun.main;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.pelrinor.funrun.fragment.SettingHelpFragment;
import com.pelrinor.funrun.util.UTIL;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;

public class SettingHelpActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The theme must be set before setContentView. Style 1 or an unset value gives black, 0
        // gives white, and other values choose by hour.
        SharedPreferences preferences = getSharedPreferences("style_preference", Context.MODE_APPEND);
        int currentStyle = preferences.getInt("select_style", 1);
        if (currentStyle == 1) {
            this.setTheme(R.style.KCTStyleBlack);
        } else if (currentStyle == 0) {
            this.setTheme(R.style.KCTStyleWhite);
        } else {
            SimpleDateFormat todayHour = UTIL.getFormat("HH");
            int todayH = Integer.parseInt(todayHour.format(System.currentTimeMillis()));
            // 早上6点到下午5点使用白色主题
            if ((todayH >= 6 && todayH <= 17)) {
                this.setTheme(R.style.KCTStyleWhite);
            } else {
                this.setTheme(R.style.KCTStyleBlack);
            }
        }

        setContentView(R.layout.activity_fragment_content_layout);
        SettingHelpFragment settingHelpFragment = new SettingHelpFragment();
        FragmentTransaction fragmentTransaction = getFragmentManager()
                .beginTransaction();
        // replace removes any fragment already in the container, such as one restored after
        // recreation, so only one copy is shown.
        fragmentTransaction.replace(R.id.fl_activity_fragment_content, settingHelpFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, marking the span while the page is in front.
        MobclickAgent.onPageStart("SettingHelpActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SettingHelpActivity");
    }

}
