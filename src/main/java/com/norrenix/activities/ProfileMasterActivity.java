/*
 * Collects the card-account holder's name, e-mail and address and checks that each field is
 * filled. It then generates a 2048-bit RSA key pair on a worker thread and registers the account
 * with the public key and a fresh random device id. Control returns to the main thread for the
 * request. Only when the server answers with a true result are the private key and device id
 * written to the "KeyPair" preferences, after which done() closes the screen with RESULT_OK. The
 * form fields, save() and done() are protected so a subclass can reuse the form and its validation
 * with a different request.
 */
package com.norrenix.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norrenix.R;
import com.norrenix.fragments.MasterFragmentShowCase;
import com.norrenix.models.checkAccountMC;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.UUID;

/**
 * Opens the card account: the user's name, e-mail and address, and this device's RSA key. The key pair is made
 * here; the public key (PEM) goes to the server with a new device id, and once the account is made the private
 * key (Base64 PKCS#8, used to decrypt the CVV2) and the device id are kept in the "KeyPair" preferences.
 */
public class ProfileMasterActivity extends BaseActivity {

    private static final String TAG = "ProfileMasterActivity";

    /**
     * Protected so a subclass can fill and read the same form fields.
     */
    protected EditText firstName, lastName, email, street, place, postalCode, country;
    protected SharedPreferences SP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.master_profile);
        // Private to this app (MODE_PRIVATE); it is written only after a successful account
        // creation.
        SP = getApplicationContext().getSharedPreferences("KeyPair", MODE_PRIVATE);
        getSupportActionBar().setTitle(R.string.master_profile_title);

        firstName = (EditText) findViewById(R.id.first_name);
        lastName = (EditText) findViewById(R.id.last_name);
        email = (EditText) findViewById(R.id.email);
        street = (EditText) findViewById(R.id.street);
        place = (EditText) findViewById(R.id.place);
        postalCode = (EditText) findViewById(R.id.postal_code);
        country = (EditText) findViewById(R.id.country);
        Button save = (Button) findViewById(R.id.save_button);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the fields in form order and stops at the first blank one, where
                // whitespace alone counts as blank. So only one error shows at a time, and no
                // request is sent with a missing value.
                for (EditText field : new EditText[]{firstName, lastName, email, street, place, postalCode, country}) {
                    if (TextUtils.isEmpty(field.getText().toString().trim())) {
                        field.setError(getString(R.string.master_profile_required));
                        field.requestFocus();
                        return;
                    }
                }
                // The dialog stays up until done(), the failure handler or the key-generation
                // error handler dismisses it.
                showProgressDialog();
                save();
            }
        });
    }

    /**
     * Trimmed text, matching the blank check in the click handler, so what is sent is what passed
     * validation.
     */
    protected String text(EditText field) {
        return field.getText().toString().trim();
    }

    /** Makes the key pair (off the main thread) and the account. */
    protected void save() {
        // Generating a 2048-bit RSA key can take noticeable time, so it runs off the main thread.
        // Results and errors are handed back with runOnUiThread because views and dialogs may only
        // be touched there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                    generator.initialize(2048);
                    KeyPair keyPair = generator.generateKeyPair();
                    // The encoded private key is held only in memory until the server confirms the
                    // account.
                    final String privateKey = MasterFragmentShowCase.savePrivateKey(keyPair.getPrivate());
                    final String publicKey = MasterFragmentShowCase.x509CertificateToPem(keyPair.getPublic());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createAccount(privateKey, publicKey);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "no key pair: " + e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            showAlertDialog(getString(R.string.error), getString(R.string.something_went_wrong));
                        }
                    });
                }
            }
        }).start();
    }

    private void createAccount(final String privateKey, String publicKey) {
        // Key generation may finish after the user has left the screen; then no account is
        // requested.
        if (isFinishing()) {
            return;
        }
        // A new random id is made on every attempt, so a retried save registers under a different
        // id than a failed one.
        final String deviceId = UUID.randomUUID().toString();
        Api.getInstance().createAccountMC(deviceId, publicKey, text(firstName), text(lastName), text(email),
                text(street), text(place), text(country), text(postalCode), new RequestListener<checkAccountMC>() {
                    @Override
                    public void onRequestSuccess(checkAccountMC response) {
                        // Stored only on a true result; on any other answer the generated pair is
                        // dropped, and the next save makes a new one. commit() writes
                        // synchronously, so the values are on disk before done() finishes the
                        // activity.
                        if (response != null && Boolean.TRUE.equals(response.result)) {
                            SP.edit().putString("PrivateKey", privateKey).putString("deviceID", deviceId).commit();
                        }
                        done(response);
                    }

                    @Override
                    public void onRequestFailure(VolleyErrorPlus error) {
                        // The answer can arrive after the screen is closing; then neither the
                        // dialog nor the error is touched.
                        if (isFinishing()) {
                            return;
                        }
                        dismissProgressDialog();
                        handleError(error);
                    }
                });
    }

    /** Closes the screen if the server took the data, else says it did not. */
    protected void done(checkAccountMC response) {
        if (isFinishing()) {
            return;
        }
        dismissProgressDialog();
        if (response != null && Boolean.TRUE.equals(response.result)) {
            Toast.makeText(getApplicationContext(), getString(R.string.completed_successful), Toast.LENGTH_LONG).show();
            setResult(RESULT_OK);
            finish();
        } else {
            showAlertDialog(getString(R.string.error), getString(R.string.something_went_wrong));
        }
    }
}
