/*
 * Shows an info text and a next button. Tapping next hides the text, sends an analytics screen
 * view named InviteContactsActivity_NEXT1 through the app tracker, and adds a
 * ContactsListFragment, built from an empty bundle and true, into the container view. The up
 * button acts as back.
 */
package com.norrenix.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.fragments.ContactsListFragment;

public class InviteContactsActivity extends BaseActivity{

    Button next_btn;
    TextView tw;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_contacts);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        next_btn = (Button) findViewById(R.id.next_btn);
        tw = (TextView)  findViewById(R.id.info_text);

        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tw.setVisibility(View.GONE);
                analyticsSend();
                // commitAllowingStateLoss lets the transaction go through even after the activity
                // state has been saved, at the cost of losing it if that state is later restored.
                getSupportFragmentManager().beginTransaction().add(R.id.container, ContactsListFragment.newInstance(new Bundle(), true)).commitAllowingStateLoss();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    private void analyticsSend() {
        Tracker t = App.getApp().getTracker(App.TrackerName.APP_TRACKER);
        t.setScreenName("InviteContactsActivity_NEXT1");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

}
