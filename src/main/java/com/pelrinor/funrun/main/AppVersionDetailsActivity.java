/*
 * Shows the app's installed version name and code, read from the package manager at creation, plus
 * a fixed test version string, as three lines in one text view.
 */
package com.pelrinor.funrun.main;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class AppVersionDetailsActivity extends AppCompatActivity {

    private TextView txAppVersion;


    private String testVersionName = "V3.1.9.1";

    /**
     * Defaults shown when the package lookup fails.
     */
    int code = 1;

    String verNameNow = "V0.0.0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_version_details);
        txAppVersion = findViewById(R.id.id_tx_app_details);

        try {
            // Each field is read with its own lookup of the same hard-coded package name; a
            // failure is only printed, leaving the defaults.
            code = getPackageManager().getPackageInfo(
                    "com.pelrinor.funrun.main", 0).versionCode;
            verNameNow = getPackageManager().getPackageInfo(
                    "com.pelrinor.funrun.main", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        txAppVersion.setText(
                "AppVersionName：" + verNameNow +
                        " \nAppCode：" + code+
                        "\nTestVersionName："+testVersionName
        );
    }
}
