/*
 * Empty FragmentActivity that only passes onCreate to its superclass and sets no content view.
 */
package com.pelrinor.funrun.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

public class BluetoothServiceFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
