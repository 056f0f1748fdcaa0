package com.norrenix.activities;

import android.os.Bundle;

import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.fragments.BuyTrialPhoneFragment;
import com.norrenix.fragments.TrialsFragment;
import com.norrenix.models.Country;
import com.norrenix.models.Trial;

/**
 * Shown after sign-in when trials are offered in more than one country: the user picks a country
 * ({@link BuyTrialPhoneFragment}), its trial is fetched, the SIP stack started and the trial shown.
 */
public class TrialCountriesActivity extends RegisterPhoneActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_phone);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, BuyTrialPhoneFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }

    public void selectCountry(Country country) {
        showProgressDialog();
        getTrialsByCountry(country);
    }

    @Override
    protected void showHomeOrWelcome() {
        dismissProgressDialog();
        Trial trial = App.getApp().getTrial();
        if (trial != null) {
            showTrialsFragment(trial, new TrialsFragment.Listener() {
                @Override
                public void onConfirmed() {
                    App.getApp().setTrial(null);
                    App.getApp().setTrialCountry(null);
                    startHomeActivity();
                }
            });
        } else {
            startHomeActivity();
        }
    }
}
