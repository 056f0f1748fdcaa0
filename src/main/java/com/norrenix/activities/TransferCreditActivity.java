/*
 * Sends a credit transfer to another account once all three fields are filled, passing recipient,
 * amount and password to the transfer request while a progress dialog shows. On success the user
 * sees a toast and the screen finishes with RESULT_OK. A failure goes to handleError and leaves
 * the form open for another try.
 */
package com.norrenix.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norrenix.R;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;

/**
 * Sends part of the user's credit to another account (its e-mail), confirmed with the user's password.
 * Returns RESULT_OK once the server has made the transfer.
 */
public class TransferCreditActivity extends BaseActivity {

    private EditText recipient, amount, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_credit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.profile_transfer_credit_title);

        recipient = (EditText) findViewById(R.id.transfer_recipient);
        amount = (EditText) findViewById(R.id.transfer_amount);
        password = (EditText) findViewById(R.id.transfer_password);
        findViewById(R.id.transfer_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transfer();
            }
        });
    }

    /**
     * Fields are checked in form order, and the first blank one gets the error and focus; nothing
     * is sent until all three pass.
     */
    private void transfer() {
        for (EditText field : new EditText[]{recipient, amount, password}) {
            if (TextUtils.isEmpty(field.getText().toString().trim())) {
                field.setError(getString(R.string.master_profile_required));
                field.requestFocus();
                return;
            }
        }
        hideKeyboard(password);
        showProgressDialog();
        // Recipient and amount are trimmed, but the password is sent as typed, so spaces at its
        // ends count. The blank check trims, so a password of only spaces never gets here. The
        // amount goes as text with no number check here, e.g. "12.50" is sent unchanged.
        Api.getInstance().transferCredit(recipient.getText().toString().trim(), amount.getText().toString().trim(),
                password.getText().toString(), new RequestListener<Integer>() {
                    @Override
                    public void onRequestSuccess(Integer status) {
                        if (isFinishing()) {
                            return;
                        }
                        dismissProgressDialog();
                        Toast.makeText(TransferCreditActivity.this, R.string.transfer_credit_done, Toast.LENGTH_LONG).show();
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onRequestFailure(VolleyErrorPlus error) {
                        // The answer can arrive after the user left; then neither the dialog nor
                        // the error is touched.
                        if (isFinishing()) {
                            return;
                        }
                        dismissProgressDialog();
                        handleError(error);
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
