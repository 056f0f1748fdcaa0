/*
 * Reuses RegisterPhoneActivity's onCreate setup, then swaps the content view for the home_activity
 * layout.
 */
package com.norrenix.activities;

import android.os.Bundle;

import com.norrenix.R;

public class HomeActivity extends RegisterPhoneActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
    }
}
