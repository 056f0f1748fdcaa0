package com.norrenix.fragments;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.Log;

class SettingsFragmentClosure3 implements Preference.OnPreferenceChangeListener {

    final SettingsFragment fragment;
    final SharedPreferences.Editor editor;

    SettingsFragmentClosure3(SettingsFragment fragment, SharedPreferences.Editor editor) {
        this.fragment = fragment;
        this.editor = editor;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (Boolean.valueOf(newValue.toString()))
        {
            editor.putBoolean("language_en", true);
            editor.commit();
            editor.apply();
        }
        else
        {
            editor.putBoolean("language_en", false);
            editor.commit();
            editor.apply();
        }
        Log.d("VESA", "CALL");
        SettingsFragment.doRestart(fragment.getActivity().getBaseContext());
        return true;
    }
}
