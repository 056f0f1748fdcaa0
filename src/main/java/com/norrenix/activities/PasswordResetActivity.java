/*
 * Completes a password reset for the email passed in the launch intent. The user enters a code and
 * a new password twice; the submit button runs validateUser and only on success sends
 * resetPassword. A successful response marks the app as authorized and returns RESULT_OK to the
 * caller; a failure shows the server's message for status 400 or a generic error otherwise.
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
import com.norrenix.utils.StringHelper;

public class PasswordResetActivity extends BaseActivity {

    private EditText code_input;
    private EditText password_input;
    private EditText password_confirm_input;
    private Button submit_btn;

    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);

        email = getIntent().getStringExtra("email");

        code_input = (EditText) findViewById(R.id.code_input);
        password_input = (EditText) findViewById(R.id.password_input);
        password_confirm_input = (EditText) findViewById(R.id.password_confirm_input);
        submit_btn = (Button) findViewById(R.id.submit_btn);

        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateUser()) {
                    resetPassword();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up button closes the screen but the item is still passed to the superclass
            // handler.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Collects every failed check into one newline-separated message, so a bad code and mismatched
     * passwords give code_error, a line break, then password_match_error. It returns true only
     * when no check failed.
     */
    private boolean validateUser() {

        boolean validCode = StringHelper.isValidCode(code_input.getText());
        String error = "";

        if (!validCode) {
            error += getString(R.string.code_error);
        }
        if (!StringHelper.isValidPassword(password_input.getText())) {
            if (!TextUtils.isEmpty(error)) {
                error += "\n";
            }
            error += getString(R.string.password_error);
        }
        if (!StringHelper.isPasswordMatch(password_input.getText(), password_confirm_input.getText())) {
            if (!TextUtils.isEmpty(error)) {
                error += "\n";
            }
            error += getString(R.string.password_match_error);
        }
        if (!TextUtils.isEmpty(error)) {
            showAlertDialog(getString(R.string.error_title), error);
        }
        return TextUtils.isEmpty(error);
    }

    private void resetPassword() {
        showProgressDialog();
        Api.getInstance().resetPassword(email, code_input.getText().toString(), password_input.getText().toString(), new RequestListener<Integer>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                // checkAuthorization runs before the error text is picked, so it sees every
                // failure response.
                checkAuthorization(error);
                String errorMsg = "";
                // Only a 400 with a message uses the server text; any other status, or a missing
                // or empty message, falls back to the common error string.
                if (error.getStatusCode() == 400 && error.getMessage() != null) {
                    errorMsg = error.getMessage();
                }
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = getString(R.string.common_error);
                }
                showAlertDialog(getString(R.string.error_title), errorMsg);
            }

            @Override
            public void onRequestSuccess(Integer respData) {
                App.getApp().setIsAuthorized(true);
                PasswordResetActivity.this.setResult(RESULT_OK);
                PasswordResetActivity.this.finish();
            }
        });
    }
}
