/*
 * Builds one button per trial country from the app's cached list, each showing the country name
 * and a network-loaded icon; tapping a button passes that country to the host
 * TrialCountriesActivity. The button container is found in onViewCreated, and the buttons are
 * inflated in onActivityCreated, which runs later, so the container already exists when buttons
 * are added. A screen view is sent on each resume.
 */
package com.norrenix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ui.NetworkImageViewPlus;
import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.activities.TrialCountriesActivity;
import com.norrenix.models.Country;
import com.norrenix.network.Api;

import java.util.List;

public class BuyTrialPhoneFragment extends BaseFragment {

    private LinearLayout trial_phone_button_holder;
    /**
     * Taken from the host activity in onActivityCreated and used to inflate every country button.
     */
    private LayoutInflater layoutInflater;


    public static BuyTrialPhoneFragment newInstance(Bundle data) {
        BuyTrialPhoneFragment fragment = new BuyTrialPhoneFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_buy_trial, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        trial_phone_button_holder = (LinearLayout) v.findViewById(R.id.trial_phone_button_holder);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        layoutInflater = getActivity().getLayoutInflater();
        // Runs after layoutInflater is set; reversing these two lines would make the first inflate
        // fail.
        getTrialCountries();
    }

    @Override
    public void onResume() {
        super.onResume();
        sendScreenView("BuyTrialPhoneFragment");
    }

    private void getTrialCountries() {
        // A null list adds no buttons, and so does an empty one; the container then stays empty.
        List<Country> listCountries = App.getApp().getTrialCountries();
        if(listCountries != null) {
            // The loop variable is final so that each click listener captures its own country
            // rather than a shared one.
            for(final Country currCountry : listCountries) {
                View buttonLayout = layoutInflater.inflate(R.layout.trial_button_item, null, false);
                TextView buttonText = (TextView) buttonLayout.findViewById(R.id.trial_button_text);
                buttonText.setText(currCountry.name);
                NetworkImageViewPlus buttonIcon = (NetworkImageViewPlus) buttonLayout.findViewById(R.id.trial_button_icon);
                // The icon is fetched through the shared image loader from Api, using the URL the
                // country carries.
                buttonIcon.setImageUrl(currCountry.url, Api.getInstance().getImageLoader());
                View buttonListener = buttonLayout.findViewById(R.id.trial_country_button);
                buttonListener.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getCountryTrial(currCountry);
                    }
                });
                // Buttons are appended in list order, so the container shows them in the same
                // order as the app's list.
                trial_phone_button_holder.addView(buttonLayout);
            }
        }
    }

    /**
     * The selection is forwarded only when the host is a TrialCountriesActivity; otherwise the tap
     * is ignored.
     */
    private void getCountryTrial(Country country) {
        if (getActivity() instanceof TrialCountriesActivity) {
            ((TrialCountriesActivity) getActivity()).selectCountry(country);
        }
    }
}
