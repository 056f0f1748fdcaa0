package com.norrenix.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.models.ProfileData;

/**
 * The user's name as the profile tab and messages show it (App.getProfileData()). The app has no call that
 * sends it to the server, so it is kept on the device; the profile tab replaces it with the server's copy
 * (getprofiledata.php) when it loads one.
 */
public class ProfileActivity extends BaseActivity {

    private EditText firstName, lastName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.Profile);

        firstName = (EditText) findViewById(R.id.first_name);
        lastName = (EditText) findViewById(R.id.last_name);
        ProfileData profile = App.getApp().getProfileData();
        if (savedInstanceState == null && profile != null) {
            firstName.setText(profile.first_name);
            lastName.setText(profile.last_name);
        }
        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        if (TextUtils.isEmpty(firstName.getText().toString().trim())) {
            firstName.setError(getString(R.string.master_profile_required));
            firstName.requestFocus();
            return;
        }
        ProfileData old = App.getApp().getProfileData();
        ProfileData profile = new ProfileData();
        profile.first_name = firstName.getText().toString().trim();
        profile.last_name = lastName.getText().toString().trim();
        profile.url_image = old != null ? old.url_image : null;
        App.getApp().setProfileData(profile);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
