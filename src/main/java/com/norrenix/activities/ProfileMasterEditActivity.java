/*
 * Reuses the parent form to edit an existing card account, prefilling the fields from the passed
 * account. Its save() sends the trimmed values straight to the update request without generating
 * keys or a device id, so the stored key pair is left as it is. The parent's blank-field check and
 * progress dialog still run before save(), and both success and a false result go through done().
 */
package com.norrenix.activities;

import android.os.Bundle;

import com.norrenix.R;
import com.norrenix.models.checkAccountMC;
import com.norrenix.models.getAccountMC;
import com.norrenix.models.getAccountProfileMC;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;

/** Changes the card account's name, e-mail and address (extra "accountMC": the account as shown). */
public class ProfileMasterEditActivity extends ProfileMasterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.master_profile_edit_title);
        getAccountMC account = getIntent().getParcelableExtra("accountMC");
        // Prefilled only on a fresh start; after recreation the EditTexts restore what the user
        // typed, which this would otherwise overwrite. A missing extra or profile leaves the form
        // empty.
        if (savedInstanceState == null && account != null && account.profile != null) {
            getAccountProfileMC profile = account.profile;
            firstName.setText(profile.first_name);
            lastName.setText(profile.last_name);
            email.setText(profile.globaltel_email);
            street.setText(profile.address_street_address);
            place.setText(profile.address_place);
            postalCode.setText(profile.address_postal_code);
            country.setText(profile.address_country);
        }
    }

    @Override
    protected void save() {
        // Same argument order as the parent's create request without the device id and public key,
        // so country comes before postal code.
        Api.getInstance().updateAccountMC(text(firstName), text(lastName), text(email), text(street), text(place),
                text(country), text(postalCode), new RequestListener<checkAccountMC>() {
                    @Override
                    public void onRequestSuccess(checkAccountMC response) {
                        done(response);
                    }

                    @Override
                    public void onRequestFailure(VolleyErrorPlus error) {
                        if (isFinishing()) {
                            return;
                        }
                        dismissProgressDialog();
                        handleError(error);
                    }
                });
    }
}
