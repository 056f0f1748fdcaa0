/*
 * Requests a password reset for the email address passed in the intent. The address is shown at
 * once. The reset button shows a progress dialog and calls Api.forgotPassword. An "OK" status
 * hides the button and prompt, shows a confirmation and reveals a Next button that closes the
 * screen; any other outcome shows an error dialog.
 */
package com.norrenix.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norrenix.R;
import com.norrenix.models.ForgotPasswordResponse;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;

public class ForgotPasswordActivity extends BaseActivity {

    /**
     * Stays empty when the intent has no extras, and the request is then sent with an empty
     * address.
     */
    private String email = "";
    private TextView forgot_password_email;
    private TextView forgot_password_text;
    private TextView message;
    private Button next_button;
    private Button reset_password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            email = extras.getString("email");
        setContentView(R.layout.activity_forgot_password);

        message = (TextView) findViewById(R.id.forgot_password_text);
        forgot_password_email = (TextView) findViewById(R.id.forgot_password_email);
        // The label text is prefixed directly to the address, with no separator added.
        forgot_password_email.setText(getString(R.string.forgot_password_email) + email);
        forgot_password_text = (TextView) findViewById(R.id.forgot_password_text);
        next_button = (Button) findViewById(R.id.button_next);
        // Hidden until the reset email has been sent; after that it only closes the screen.
        next_button.setVisibility(View.GONE);
        next_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        reset_password = (Button) findViewById(R.id.button);
        reset_password.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showProgressDialog();
                Api.getInstance().forgotPassword(email, new RequestListener<ForgotPasswordResponse>() {
                    @Override
                    public void onRequestFailure(VolleyErrorPlus error) {
                        dismissProgressDialog();
                        checkAuthorization(error);
                        // Chooses the message to show. For example, status 500 with no message
                        // gives "", which falls back below to common_error, while a 400 carries
                        // its server message through. TextUtils.isEmpty also catches null.
                        String errorMessage = (error.getStatusCode() != 400 && error.getMessage() == null) ? "" : error.getMessage();

                        if (TextUtils.isEmpty(errorMessage)) {
                            errorMessage = getString(R.string.common_error);
                        }
                        showAlertDialog(getString(R.string.error_title), errorMessage);
                    }

                    @Override
                    public void onRequestSuccess(ForgotPasswordResponse payload) {
                        // The response may arrive after the user has left; returning early avoids
                        // touching dialogs and views of a finishing activity.
                        if (isFinishing()) {
                            return;
                        }

                        dismissProgressDialog();
                        // The status is compared to "OK" ignoring case, and a null payload counts
                        // as a failure.
                        if (payload != null && "OK".equalsIgnoreCase(payload.status)) {
                            next_button.setVisibility(View.VISIBLE);
                            reset_password.setVisibility(View.GONE);
                            forgot_password_text.setVisibility(View.GONE);
                            forgot_password_email.setText(String.format(getString(R.string.reset_email_sent), email));
                        } else {
                            String errorMessage = getString(R.string.common_error);
                            showAlertDialog(getString(R.string.error_title), errorMessage);
                        }

                    }
                });
            }
        });

    }

}
