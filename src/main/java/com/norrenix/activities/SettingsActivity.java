/*
 * Shows the settings fragment and provides the actions its entries call. Privacy and terms open
 * WebviewActivity with action codes 1 and 2, and about shows a dialog with the app name and a
 * version string.
 */
package com.norrenix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.norrenix.R;
import com.norrenix.fragments.SettingsFragment;

/** The settings screen: hosts SettingsFragment and opens the pages its entries lead to. */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.profile_settings_title);
        // On recreation the fragment manager restores the fragment itself; adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, SettingsFragment.newInstance()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void startPrivacyActivity() {
        startWebviewActivity(1);
    }

    public void startTermsActivity() {
        startWebviewActivity(2);
    }

    /** The app's name and version. */
    public void startAboutActivity() {
        // The version is a literal formatted into the about_version string, not read from the
        // package.
        showAlertDialog(getString(R.string.app_name), String.format(getString(R.string.about_version), "4.2.0"));
    }

    /**
     * The codes must match the cases WebviewActivity switches on; any other code leaves it without
     * a URL, and it closes at once.
     */
    private void startWebviewActivity(int action) {
        Intent intent = new Intent(this, WebviewActivity.class);
        intent.putExtra("action", action);
        startActivity(intent);
    }
}
