/*
 * Inflates the welcome layout, shows or hides the logo according to the boolean argument
 * "show_logo", and reports a screen view on every resume.
 */
package com.norrenix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrenix.R;

/** First page of the welcome pager: the logo (argument "show_logo") and a short greeting. */
public class WelcomeFragment extends BaseFragment {

    public static WelcomeFragment newInstance(Bundle bundle) {
        WelcomeFragment fragment = new WelcomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_welcome, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no arguments, or no "show_logo" key, the value is false and the logo is GONE.
        boolean showLogo = getArguments() != null && getArguments().getBoolean("show_logo");
        view.findViewById(R.id.welcome_logo).setVisibility(showLogo ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on each resume, so coming back to the page reports it again.
        sendScreenView("WelcomeFragment");
    }
}
