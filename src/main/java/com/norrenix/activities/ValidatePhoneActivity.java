/*
 * Lets the user enter the code from a verification call and sends it for checking. On success the
 * number, if one was passed in, becomes the user's phone number, and the screen finishes with
 * RESULT_OK. A resend button, shown only when a number was passed, asks the server to call again.
 * Leaving with Up finishes without a result, which the caller receives as RESULT_CANCELED. The Up
 * button shows unless "can_skip" is false.
 */
package com.norrenix.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;

/**
 * Code entry for a phone number the signed-in user added (extra "number", sent with
 * savemobileandcall.php): the code from the verification call is checked by verifymobile.php.
 * Extra "can_skip" (default true): the user may leave with Up without verifying.
 */
public class ValidatePhoneActivity extends RegisterPhoneActivity {

    private EditText code_input;
    private String number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after the parent's onCreate, so this layout is the one in use and the lookups below
        // read from it.
        setContentView(R.layout.activity_validate_phone_missed);
        number = getIntent().getStringExtra("number");
        // The action bar can be absent, depending on the theme; the check skips the Up setup then.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra("can_skip", true));
        }

        code_input = (EditText) findViewById(R.id.code_input);
        Button resend = (Button) findViewById(R.id.submit_number_btn_sms);
        // Without a number there is nothing to call again, so the resend button is hidden.
        resend.setVisibility(TextUtils.isEmpty(number) ? View.GONE : View.VISIBLE);
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendCode();
            }
        });
        findViewById(R.id.submit_number_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateCode(code_input.getText().toString().trim());
            }
        });
    }

    private void validateCode(String code) {
        hideKeyboard(code_input);
        // Only blank and too-long codes are refused here; shorter codes are sent. For example,
        // with a limit of 6, "12345" is sent and "1234567" is refused before any request.
        if (TextUtils.isEmpty(code) || code.length() > getResources().getInteger(R.integer.code_input_length)) {
            showAlertDialog(getString(R.string.error_title), getString(R.string.code_error));
            return;
        }
        showProgressDialog();
        Api.getInstance().validatePhone(code, new RequestListener<Integer>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                handleError(error);
            }

            @Override
            public void onRequestSuccess(Integer status) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                // The number is stored only if the extra carried one; otherwise the user's number
                // is left unchanged.
                if (!TextUtils.isEmpty(number)) {
                    App.getApp().setUserPhoneNumber(number);
                }
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /** Asks for a new verification call to the same number. */
    private void resendCode() {
        showProgressDialog();
        Api.getInstance().saveNumberWithCall(number, new RequestListener<Integer>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                handleError(error);
            }

            @Override
            public void onRequestSuccess(Integer status) {
                // Success just closes the dialog; the user then types the code from the new call.
                if (!isFinishing()) {
                    dismissProgressDialog();
                }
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
