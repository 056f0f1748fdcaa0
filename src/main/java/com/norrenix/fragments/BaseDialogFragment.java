package com.norrenix.fragments;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norrenix.App;

/** Base of the app's dialog fragments: reports the screen to analytics like {@link BaseFragment}. */
public class BaseDialogFragment extends DialogFragment {

    protected void sendScreenView(String name) {
        try {
            Tracker t = App.getApp().getTracker(App.TrackerName.APP_TRACKER);
            t.setScreenName(name);
            t.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
