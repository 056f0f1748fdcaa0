/*
 * Creates a framework PreferenceManager in onCreate through its non-public (Activity, int)
 * constructor. Subclasses then inflate XML into one growing PreferenceScreen through the manager's
 * non-public inflateFromResource. The screen is bound to a ListView built in code, at view
 * creation or when preferences are added, whichever comes later. Stop and destroy are forwarded to
 * the manager's dispatch methods by name. Failures there only log a warning, but failing to create
 * the manager or to inflate throws IllegalStateException. addPreferencesFromResource must come
 * after onCreate, because preferenceManager is null until then.
 */
package com.norrenix.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * The androidx-Fragment counterpart of the framework's PreferenceFragment: shows framework
 * (android.preference) preferences, inflated from an XML resource, in a list. The framework's
 * PreferenceManager has no public constructor or inflater, so those are reached by reflection.
 */
public class PreferenceCompatFragment extends Fragment {
    private static final String TAG = "PreferenceCompatFragment";
    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager preferenceManager;
    /**
     * Null until the first addPreferencesFromResource; until then findPreference returns null.
     */
    private PreferenceScreen preferenceScreen;
    /**
     * Null between onDestroyView and the next onCreateView, so addPreferencesFromResource does not
     * bind a list that is no longer shown.
     */
    private ListView list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Constructor<PreferenceManager> constructor =
                    PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            constructor.setAccessible(true);
            preferenceManager = constructor.newInstance(requireActivity(), FIRST_REQUEST_CODE);
        } catch (Exception e) {
            // Any reflection failure stops the fragment here, rather than leaving it without a
            // manager.
            throw new IllegalStateException("no PreferenceManager", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(inflater.getContext());
        list.setId(android.R.id.list);
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers preferences added in onCreate, before the list existed.
        if (preferenceScreen != null) {
            preferenceScreen.bind(list);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        callManager("dispatchActivityStop");
    }

    @Override
    public void onDestroyView() {
        list = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        callManager("dispatchActivityDestroy");
    }

    public PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }

    public PreferenceScreen getPreferenceScreen() {
        return preferenceScreen;
    }

    /** Inflates the preferences of the XML resource and adds them to the ones shown. */
    public void addPreferencesFromResource(int preferencesResId) {
        try {
            Method inflate = PreferenceManager.class.getDeclaredMethod("inflateFromResource",
                    Context.class, int.class, PreferenceScreen.class);
            inflate.setAccessible(true);
            // The current screen is passed as the root, so the framework adds the new preferences
            // to it and several calls build up one screen. On the first call the root is null and
            // a new screen is returned.
            preferenceScreen = (PreferenceScreen) inflate.invoke(preferenceManager, requireActivity(),
                    preferencesResId, preferenceScreen);
        } catch (Exception e) {
            throw new IllegalStateException("preferences not inflated", e);
        }
        // If the view already exists, the list is bound now; otherwise onViewCreated binds it
        // later.
        if (list != null) {
            preferenceScreen.bind(list);
        }
    }

    public Preference findPreference(CharSequence key) {
        return preferenceScreen == null ? null : preferenceScreen.findPreference(key);
    }

    private void callManager(String methodName) {
        try {
            // Only a method with no parameters is looked up. If it is missing, the exception is
            // logged and the lifecycle goes on.
            Method method = PreferenceManager.class.getDeclaredMethod(methodName);
            method.setAccessible(true);
            method.invoke(preferenceManager);
        } catch (Exception e) {
            Log.w(TAG, methodName + " failed: " + e);
        }
    }
}
