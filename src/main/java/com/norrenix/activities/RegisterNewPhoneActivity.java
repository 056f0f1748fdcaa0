/*
 * Phone registration screen that hosts RegisterPhoneFragmentDigits, passing on the launching
 * intent's extras. After registration it opens home, and it starts phone validation with skipping
 * turned off.
 */
package com.norrenix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.norrenix.R;
import com.norrenix.fragments.RegisterPhoneFragmentDigits;

public class RegisterNewPhoneActivity extends RegisterPhoneActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_phone);
        // The can_skip extra (default true) decides whether the Up button is shown; pressing it
        // just finishes.
        getSupportActionBar().setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra("can_skip", true));
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would create a duplicate.
        if (savedInstanceState == null) {
            // During initial setup, plug in the details fragment.
            Bundle extras = getIntent().getExtras();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, RegisterPhoneFragmentDigits.newInstance(extras))
                    .commit();
        }
    }

    @Override
    protected void showHomeOrWelcome() {
        startHomeActivity();
    }

    @Override
    protected void startValidatePhoneActivity(String username) {
        // Validation starts with can_skip false, and this activity stays on the back stack beneath
        // it.
        Intent changePassIntent = new Intent(this, ValidatePhoneActivity.class);
        changePassIntent.putExtra("can_skip", false);
        startActivity(changePassIntent);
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
