/*
 * Fetches registration overview content from Api and fills a title, a description and five bullet
 * lines with it. After a successful response the next button fades in over two seconds, and
 * tapping it opens ProfileMasterActivity and closes this screen. On a failed request a common
 * error toast is shown and the screen closes. The x button closes the screen at any time.
 */
package com.norrenix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.norrenix.R;
import com.norrenix.models.registrationOverview;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;

public class MasterRegistrationOverviewActivity extends FragmentActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.master_registration_overview);

        // Declared final so the anonymous RequestListener below can set them once the response
        // arrives.
        final TextView title = (TextView) findViewById(R.id.textViewHeadTitle);
        final TextView mainText = (TextView) findViewById(R.id.textViewHead);
        final Button master_next_button = (Button) findViewById(R.id.master_next_button);
        final TextView bullet1 = (TextView) findViewById(R.id.textView);
        final TextView bullet2 = (TextView) findViewById(R.id.textView2);
        final TextView bullet3 = (TextView) findViewById(R.id.textView3);
        final TextView bullet4 = (TextView) findViewById(R.id.textView4);
        final TextView bullet5 = (TextView) findViewById(R.id.textView5);
        ImageButton x_button = (ImageButton) findViewById(R.id.x_button);
        x_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        Api.getInstance().getRegistrationOverwie(new RequestListener<registrationOverview>() {
            @Override
            public void onRequestSuccess(registrationOverview response) {


                // Runs on the callback with the parsed response; the views, the fade-in and the
                // next button's listener are all set up only here.
                title.setText(response.title);
                mainText.setText(response.description);
                // Alpha is dropped to 0 before the 2000 ms animation to 1, so the button fades in
                // from fully transparent.
                master_next_button.setAlpha(0.0f);
                master_next_button.animate().alpha(1.0f).setDuration(2000).start();
                master_next_button.setVisibility(View.VISIBLE);
                // Expects response.list to hold at least five entries; entries 0 to 4 fill the
                // five bullet views in order, each prefixed with "- ".
                bullet1.setText("- " +response.list.get(0).bullet);
                bullet2.setText("- " +response.list.get(1).bullet);
                bullet3.setText("- " +response.list.get(2).bullet);
                bullet4.setText("- " +response.list.get(3).bullet);
                bullet5.setText("- " +response.list.get(4).bullet);

                // Until this listener is attached on success, tapping the next button does
                // nothing.
                master_next_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        startProfileActivity();
                        // Finishing right after starting the profile screen takes this overview
                        // off the back stack, so Back from the profile does not return here.
                        finish();
                    }
                });



            }

            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                // A failed request closes the screen instead of leaving empty placeholders.
                Toast.makeText(MasterRegistrationOverviewActivity.this, R.string.common_error, Toast.LENGTH_LONG).show();
                finish();
            }
        });

    }
    private void startProfileActivity() {

        Intent pathActivity = new Intent(this, ProfileMasterActivity.class);
        startActivity(pathActivity);

    }

}
