/*
 * Declares an empty fragment-hosting activity whose onCreate only calls the superclass, setting no
 * layout or views.
 */
package com.pelrinor.funrun.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

public class BluetoothServiceFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
