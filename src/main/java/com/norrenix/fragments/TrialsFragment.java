/*
 * Shows a trial offer as a full-screen dialog, filled from a Trial parcelable passed in the
 * arguments under "trial" and from the app's trial country. The caller creates it through
 * newInstance and sets a Listener, which gets onConfirmed when the confirm button is pressed, just
 * before the dialog closes.
 */
package com.norrenix.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.models.Country;
import com.norrenix.models.Trial;
import com.norrenix.utils.StringHelper;

public class TrialsFragment extends BaseDialogFragment{

	private Trial trial;
	private TextView trial_number, trial_info, trial_expires, trial_balance, trial_sms;
	private Button confirm_bth;
	private Listener listener;

	public static TrialsFragment newInstance(Bundle bundle){
		final TrialsFragment trialsFragment = new TrialsFragment();
		trialsFragment.setArguments(bundle);
		return trialsFragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.TrialDialog);
	}

	@Override
	public void onStart() {
		super.onStart();
		final Dialog dialog = getDialog();
		if (dialog != null) {
			int width = ViewGroup.LayoutParams.MATCH_PARENT;
			int height = ViewGroup.LayoutParams.MATCH_PARENT;
			dialog.getWindow().setLayout(width, height);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_trials, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		trial_number = view.findViewById(R.id.trial_number);
		trial_info = view.findViewById(R.id.trial_info);
		trial_expires = view.findViewById(R.id.trial_expires);
		trial_balance = view.findViewById(R.id.trial_balance);
		trial_sms = view.findViewById(R.id.trial_sms);
		confirm_bth = view.findViewById(R.id.confirm_btn);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		sendScreenView("TrialsFragment");
		Bundle bundle = getArguments();
		// The arguments must be present; when "trial" is missing the text views keep their layout
		// text, but the button is still wired.
		trial = bundle.getParcelable("trial");
		if (trial != null) {
			if (!TextUtils.isEmpty(trial.getNumber())) {
				trial_number.setText(StringHelper.formatFullNumber(trial.getNumber()));
			}
			Country country = App.getApp().getTrialCountry();
			if (country != null) {
				// The format string takes the country name twice; without a trial country the info
				// line is hidden.
				trial_info.setText(String.format(getString(R.string.trial_info), country.name,country.name));
				trial_info.setVisibility(View.VISIBLE);
			}
			else trial_info.setVisibility(View.GONE);
			// The count picks the plural form and also fills in the number, so in English 1 gives
			// the singular form and 5 the plural one.
			final String days = getResources().getQuantityString(R.plurals.days_plurals, trial.getExpires(), trial.getExpires());
			trial_expires.setText(String.format(getString(R.string.trial_expires), days));
			if (!TextUtils.isEmpty(trial.getBalance())) {
				trial_balance.setText(String.format(getString(R.string.trial_balance), trial.getBalance()));
			}
			if (trial.getSms() != null) {
				// Any casing of "yes" shows "Supported", any other non-null value shows "Not
				// Supported", and null leaves the line unchanged.
				trial_sms.setText(String.format(getString(R.string.trial_incoming_sms), "yes".equalsIgnoreCase(trial.getSms()) ? "Supported" : "Not Supported"));
			}
		}
		confirm_bth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// listener is not saved in state, so after recreation it is null until setListener
				// is called again; dismissAllowingStateLoss closes the dialog even after state has
				// been saved.
				if (listener != null)
					listener.onConfirmed();
				dismissAllowingStateLoss();
			}
		});
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}

	public void setListener(Listener listener){
		this.listener = listener;
	}

	public interface Listener{
		void onConfirmed();
	}
}
