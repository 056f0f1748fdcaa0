/*
 * Shows a phone-verification button, runs the Digits sign-in flow, then sends the phone number,
 * session id and OAuth echo headers to the app's server through Api. onCreate sets up Fabric with
 * the auth config kept in a field, and onViewCreated finds and styles the button.
 * onActivityCreated then clears any old session and attaches the callback, so the button must
 * already be set by then. An "OK" reply refreshes aliases and closes the activity, while any other
 * reply or a Digits failure shows a toast and closes it too.
 */
package com.norrenix.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.digits.sdk.android.AuthCallback;
import com.digits.sdk.android.Digits;
import com.digits.sdk.android.DigitsAuthButton;
import com.digits.sdk.android.DigitsException;
import com.digits.sdk.android.DigitsSession;
import com.norrenix.R;
import com.norrenix.activities.BaseActivity;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;
import com.twitter.sdk.android.core.OAuthSigning;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;

import io.fabric.sdk.android.Fabric;

import java.util.Map;

public class RegisterPhoneFragmentDigits extends BaseFragment {

	private DigitsAuthButton digitsAuthButton;
	/**
	 * Reused in the success callback to sign the echo headers, so it must be set in onCreate
	 * before any sign-in can finish.
	 */
	private TwitterAuthConfig authConfig;

	public static RegisterPhoneFragmentDigits newInstance(Bundle args) {
		RegisterPhoneFragmentDigits fragment = new RegisterPhoneFragmentDigits();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		authConfig = new TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
		// Digits and TwitterCore calls later in this class rely on these kits being registered
		// here first.
		Fabric.with(getActivity(), new TwitterCore(authConfig), new Digits());
	}

	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_register_phone_digits, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		digitsAuthButton = (DigitsAuthButton)view.findViewById(R.id.auth_button);
		digitsAuthButton.setAuthTheme(R.style.CustomDigitsTheme);
		digitsAuthButton.setBackgroundResource(R.drawable.colored_btn);
		digitsAuthButton.setText(getString(R.string.digits_register_button_text));
	}


	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Dropping any stored session makes the user verify the number again rather than reuse an
		// earlier sign-in.
		Digits.getSessionManager().clearActiveSession();
		AuthCallback callback = new AuthCallback() {
			@Override
			public void success(DigitsSession session, String phoneNumber) {
				Log.d("VSIM", "Success: " + phoneNumber);
				TwitterAuthToken authToken = (TwitterAuthToken) session.getAuthToken();
				OAuthSigning oauthSigning = new OAuthSigning(authConfig, authToken);
				// These headers let the server check the Digits session on its own, instead of
				// taking the phone number on trust.
				final Map<String, String> authHeaders = oauthSigning.getOAuthEchoHeadersForVerifyCredentials();
				Log.i("VSIM", phoneNumber + " " + session.getId());
				Api.getInstance().submitDigitsData(phoneNumber, "" + session.getId(), authHeaders, new RequestListener<String>() {
					@Override
					public void onRequestFailure(VolleyErrorPlus error) {
						if (!isAdded())
							return;
					}

					@Override
					public void onRequestSuccess(String response) {
						// The reply can arrive after the fragment is detached, when getActivity()
						// would be null, so nothing below may run then.
						if (!isAdded())
							return;

						Log.i("VSIM", "response:" + response);


						// The check ignores case, so "ok" also counts as success.
						if ("OK".equalsIgnoreCase(response)) {
							Log.i("VSIM", "submitted");
							((BaseActivity) getActivity()).updateAliases();
							Toast.makeText(getActivity()
									, "Your number has been verified."
									, Toast.LENGTH_SHORT).show();
							getActivity().finish();

						}
						else {
							Toast.makeText(getActivity()
									, "Your number cannot be verified right now.\nTry again later."
									, Toast.LENGTH_LONG).show();
							Log.i("VSIM", "error");
							getActivity().finish();
						}
					}
				});
			}

			@Override
			public void failure(DigitsException error) {
				if (!isAdded())
					return;
				Log.d("VSIM", "Failed");
				Toast.makeText(getActivity(), "Your number cannot be verified right now.\nTry again later.", Toast.LENGTH_LONG).show();
				Log.i("VSIM", "error");
				getActivity().finish();
			}
		};

		// onViewCreated runs before onActivityCreated, so the button field is already set here.
		digitsAuthButton.setCallback(callback);
	}

	@Override
	public void onResume() {
		super.onResume();
		sendScreenView("RegisterPhoneFragment");
	}

}
