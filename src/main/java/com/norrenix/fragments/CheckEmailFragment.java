/*
 * Email entry step of the welcome flow: the input is prefilled from a device account whose name
 * has the shape of an email address, and the button passes the typed text to the host
 * WelcomeActivity's checkEmail. Focus is given back to the input on every resume. Screen views are
 * reported under the name "CheckEmailActivity".
 */
package com.norrenix.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.text.Selection;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrenix.R;
import com.norrenix.activities.WelcomeActivity;

import java.util.regex.Pattern;

public class CheckEmailFragment extends BaseFragment {

    private EditText email_input;
    private Button next_button;
    private TextView message;

    public static CheckEmailFragment newInstance(Bundle data) {
        CheckEmailFragment fragment = new CheckEmailFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_check_email, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        email_input = (EditText) getView().findViewById(R.id.email_input);
        // The next button uses the generic id "button" in this layout.
        next_button = (Button) getView().findViewById(R.id.button);

        // The prefill runs each time the view is created, before the click handler is attached.
        getEmail();
        next_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is passed exactly as typed, with no trimming; nothing happens under a
                // host other than WelcomeActivity.
                if (getActivity() instanceof WelcomeActivity)
                    ((WelcomeActivity) getActivity()).checkEmail(email_input.getText().toString());
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        sendScreenView("CheckEmailActivity");
        // Making the input focusable in touch mode lets requestFocus succeed when the screen was
        // reached by touch.
        email_input.setFocusableInTouchMode(true);
        email_input.requestFocus();
    }

    // Prefills the input with an e-mail-shaped account name from the device, cursor at the end
    private void getEmail() {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        final AccountManager am = AccountManager.get(getActivity());
        final Account[] accounts = am.getAccounts();
        // Every matching account overwrites the input, so the last match wins; with no match the
        // input keeps its text.
        for (final Account account : accounts) {
            // The whole account name must match the platform's email pattern.
            if (emailPattern.matcher(account.name).matches()) {
                String possibleEmail = account.name;
                email_input.setText(possibleEmail);
                int pozicija = email_input.length();
                // The cursor is placed after the last character; for a twelve-character address it
                // sits at position 12.
                Selection.setSelection(email_input.getText(), pozicija);
                email_input.setCursorVisible(true);
            }
        }
    }
}
