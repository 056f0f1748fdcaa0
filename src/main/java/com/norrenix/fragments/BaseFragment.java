/*
 * Base class for screen fragments: it switches between a content view and a progress view looked
 * up by fixed ids, and reports screen views to the app's analytics tracker. It also hands error
 * handling and confirm dialogs to the host activity when that host is a BaseActivity. Subclasses
 * must call super.onViewCreated so that both holders are found before showContent is used.
 */
package com.norrenix.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.ObjectAnimator;
import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.activities.BaseActivity;
import com.norrenix.network.VolleyErrorPlus;
import com.norrenix.ui.ConfirmDialogListener;

public class BaseFragment extends Fragment {

    /**
     * Looked up in onViewCreated and null when the inflated layout has no view with the matching
     * id, which turns showContent into a no-op.
     */
    protected View content_holder;
    protected View progress_holder;

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // getView() here returns the same view passed in as v, because onViewCreated runs after
        // onCreateView has returned it.
        content_holder = getView().findViewById(R.id.content_holder);
        progress_holder = getView().findViewById(R.id.progress_holder);
    }

    /**
     * Defaults to animating the switch.
     */
    protected void showContent(boolean show) {
        showContent(show, true);
    }

    protected void showContent(boolean show, boolean animate) {
        // Both views must exist; if either is missing the call does nothing rather than showing
        // half of the pair.
        if (content_holder != null && progress_holder != null) {
            if (show) {
                content_holder.setVisibility(View.VISIBLE);
                if (animate) {
                    // Each animator drives the view's alpha, so a shown view ends at alpha 1 even
                    // if an earlier hide animation left it at 0.
                    ObjectAnimator.ofFloat(progress_holder, "alpha", 1f, 0f).start();
                    ObjectAnimator.ofFloat(content_holder, "alpha", 0f, 1f).start();
                }
                // The outgoing view is set GONE in the same call that starts its fade, so only the
                // incoming view's fade from 0 to 1 is seen.
                progress_holder.setVisibility(View.GONE);
            } else {
                progress_holder.setVisibility(View.VISIBLE);
                if (animate) {
                    ObjectAnimator.ofFloat(progress_holder, "alpha", 0f, 1f).start();
                    ObjectAnimator.ofFloat(content_holder, "alpha", 1f, 0f).start();
                }
                content_holder.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The cast requires the host to be an AppCompatActivity; any other host throws
     * ClassCastException.
     */
    protected ActionBar getSupportActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    protected void invalidateOptionsMenu() {
        getActivity().supportInvalidateOptionsMenu();
    }

    protected void supportInvalidateOptionsMenu() {
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Sets the screen name on the app tracker and then sends a screen-view hit, so the hit is
     * recorded under that name.
     */
    protected void sendScreenView(String name) {
        try {
            Tracker t = App.getApp().getTracker(App.TrackerName.APP_TRACKER);
            t.setScreenName(name);
            t.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The error is dropped without notice when the host is not a BaseActivity.
     */
    protected void handleError(VolleyErrorPlus e) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).handleError(e);
        }
    }

    /**
     * Builds the dialog with no title and with OK and Cancel labels from string resources; nothing
     * is shown outside a BaseActivity host.
     */
    protected void showConfirmDialog(String message, ConfirmDialogListener listener) {
        if (getActivity() instanceof BaseActivity)
            ((BaseActivity)getActivity()).showConfirmDialog(null,
                    message,
                    getString(R.string.ok),
                    getString(R.string.cancel),
                    listener);
    }
}
