/*
 * Logs a KlikTVView into the user's TV account. onCreate binds the view and asks Api for the
 * account; on success, the returned user name and password are passed to KlikTVView.login. A
 * network failure in either step and rejected credentials each show a short toast, and the up
 * button closes the screen.
 */
package com.norrenix.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import com.norrenix.R;
import com.norrenix.models.TvAccount;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;

import rs.pink.kliktvlib.KlikTVErrorListener;
import rs.pink.kliktvlib.KlikTVView;

public class KlikPinkActivity extends PayableActivity {
    private KlikTVView kliktv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.klikpinkactivity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        kliktv = findViewById(R.id.kliktv);
        getTvData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getTvData() {
        Api.getInstance().getTVdata(new RequestListener<TvAccount>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus e) {
                Toast.makeText(KlikPinkActivity.this, getResources().getText(R.string.error_network_unreachable), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestSuccess(final TvAccount res) {
                // The request can finish after the screen has been closed, so login is skipped
                // once the activity is finishing.
                if (isFinishing()) {
                    return;
                }
                // Login errors come back through KlikTVErrorListener: networkError reuses the
                // network-unreachable message, and authenticationError shows the pink_user_pass
                // text.
                kliktv.login(res.user_name, res.password, new KlikTVErrorListener() {
                    @Override
                    public void networkError() {
                        Toast.makeText(KlikPinkActivity.this, getResources().getText(R.string.error_network_unreachable), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void authenticationError() {
                        Toast.makeText(KlikPinkActivity.this, getResources().getText(R.string.pink_user_pass), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }


}
