/*
 * Runs the sign-in step of onboarding, combining Google sign-in with checks on a phone number.
 * onViewCreated builds a Google client that asks for an email and an ID token; a button tap starts
 * the sign-in intent, and onActivityResult passes the outcome to handleSignInResult, which gives
 * the ID token to WelcomeActivity. onStart signs out of Google each time the fragment starts. The
 * phone path strips and joins the country code and the number, validates them against the ccodes
 * prefix list and either confirms the number or shows an alert through WelcomeActivity. After
 * authorisation, onLinphoneStarted sets the user's default number before loading aliases into App.
 */
package com.norrenix.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.activities.BaseActivity;
import com.norrenix.activities.EmailLoginActivity;
import com.norrenix.activities.WelcomeActivity;
import com.norrenix.models.AliasResponse;
import com.norrenix.models.CountryCode;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;
import com.norrenix.utils.CustomSpinnerListener;

import java.util.ArrayList;
import java.util.List;

public class EnterMobilePhoneFragment extends BaseFragment {

    private Button next_button;
    private EditText countrycode;
    private EditText mobile_input;
    private TextView message;
    private TextView message_enter_mobile;
    /**
     * codes and names are parallel lists, where index i in each describes the same country.
     * filterCountryNames rebuilds both together.
     */
    private ArrayList<String> codes = new ArrayList<String>();
    private ArrayList<String> names = new ArrayList<String>();
    private Spinner spinName;
    private CustomSpinnerListener spinnerChangeListener;
    private ArrayAdapter<String> namesAdapter;

    private TextWatcher tw;
    /**
     * When this list is null or empty, isCountryCodeValid rejects every code, so checkPhone always
     * fails.
     */
    private List<CountryCode> ccodes = null;

    GoogleSignInClient mGoogleSignInClient;
    SignInButton signInButton;
    /**
     * Request code passed to startActivityForResult by signIn and matched in onActivityResult.
     */
    int RC_SIGN_IN = 0;

    /**
     * When false, the sign-in button is removed from the layout and no Google client is built.
     */
    private boolean googleAuthEnabled = true;

    public static EnterMobilePhoneFragment newInstance(Bundle bundle) {
        EnterMobilePhoneFragment myFragment = new EnterMobilePhoneFragment();
        myFragment.setArguments(bundle);
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_enter_mobile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        signInButton = view.findViewById(R.id.sign_in_button);
        // Replaces the label inside the Google button with the app's own sign-in string.
        setGooglePlusButtonText(signInButton, getResources().getString(R.string.sign_in));

        if (googleAuthEnabled) {

            // Asking for an ID token with this server client id makes the returned account carry a
            // token meant for that backend; handleSignInResult forwards it.
            String serverClientId = getString(R.string.server_client_id);
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(serverClientId)
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(getContext(), gso);

            signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signIn();
                }
            });

        } else {
            signInButton.setVisibility(View.GONE);
        }

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        sendScreenView("EnterMobilePhoneFragment");
    }

    private void submitPhone() {
        // Goes ahead only when the mobile field has text, so an empty field gives neither a
        // confirmation nor an alert.
        if (mobile_input.getText() != null && mobile_input.getText().toString() != null && mobile_input.getText().toString().length() > 0 && countrycode.getText() != null && countrycode.getText().toString() != null) {

            // The code is handled without "+", so "+44" becomes "44".
            String countryCode = countrycode.getText().toString().replace("+", "");
            String mobile_number = mobile_input.getText().toString();

            // Removes a single leading zero: "07123456" becomes "7123456", while "007" only
            // becomes "07".
            if (mobile_number.substring(0, 1).equals("0")) {
                mobile_number = mobile_number.substring(1);
            }

            // If the checks pass, the joined digits, for example "44" + "7123456" = "447123456",
            // go to WelcomeActivity for confirmation.
            if (checkPhone(countryCode, mobile_number)) {
                if (getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).hideKeyboard(mobile_input);
                }

                if (getActivity() instanceof WelcomeActivity) {
                    ((WelcomeActivity) getActivity()).confirmSubmitPhone(countryCode + mobile_number);
                }
            } else {
                if (getActivity() instanceof WelcomeActivity) {
                    ((WelcomeActivity) getActivity()).showInvalidPhoneNumberAlert();
                }

            }
        }
    }

    private boolean checkPhone(String countryCode, String mobileNumber) {
        if (TextUtils.isEmpty(countryCode)) {
            return false;
        }
        if (TextUtils.isEmpty(mobileNumber)) {
            return false;
        }

        String number = countryCode + mobileNumber;
        // Length applies to the joined string: "44" + "12345" has 7 characters and passes, while
        // "44" + "1234" has 6 and fails.
        if (number.length() < 7)
            return false;
        if (number.length() > 20)
            return false;


        // The code must exactly equal one of the loaded prefixes, which are stored without "+".
        if (!isCountryCodeValid(countryCode)) {
            return false;
        }

        if (!isMobileNumberValid(countryCode, mobileNumber)) {
            return false;
        }

        return true;
    }

    protected void startValidateAndLoginActivity() {
        Intent intent = new Intent(getActivity(), EmailLoginActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    private void filterCountryNames(ArrayList<String> mCountryNames, ArrayList<String> mCountryCodes, String filterStr) {

        // The adapter is detached while its backing lists are cleared and rebuilt, then attached
        // again below.
        spinName.setAdapter(null);


        mCountryNames.clear();
        mCountryCodes.clear();
        if (ccodes != null && ccodes.size() > 0) {
            for (CountryCode code : ccodes) {
                // Matches by substring on "+prefix": the filter "4" matches both "+44" and "+34".
                if (("+" + code.prefix).contains(filterStr)) {
                    mCountryNames.add(code.country);
                    mCountryCodes.add(("+" + code.prefix));
                }
            }
        }

        if (mCountryNames.size() > 0) {
            spinnerChangeListener.setCodes(mCountryCodes);
            spinnerChangeListener.resetCheck();
        } else {
            // When nothing matches, a single placeholder name is shown and the listener's code
            // list is left as it was.
            mCountryNames.add("Invalid country prefix");
            spinnerChangeListener.resetCheck();
        }

        namesAdapter.notifyDataSetChanged();

        spinName.setAdapter(namesAdapter);

        spinName.setOnItemSelectedListener(spinnerChangeListener);
    }

    private boolean isCountryCodeValid(String code) {
        if (ccodes != null && ccodes.size() > 0) {
            for (CountryCode c : ccodes) {
                // Exact string equality, so "044" does not match "44".
                if (c.prefix.equals(code)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isMobileNumberValid(String countryCode, String mobileNumber) {

        if (countryCode.equals("+39")) {
            // Accepts an optional "-", then digits, then optionally any one character followed by
            // more digits: "7123456" and "12-34" pass, "12ab" fails.
            return mobileNumber.matches("-?\\d+(.\\d+)?");
        }


        // In every other case a remaining leading zero fails, for example "07" left over from an
        // entered "007".
        if (mobileNumber.startsWith("0")) {
            return false;
        }

        return mobileNumber.matches("-?\\d+(.\\d+)?");
    }

    @Override
    public void onStart() {
        // Signs out of any cached Google account each time the fragment starts. The completion
        // callback ignores the result.
        mGoogleSignInClient.signOut().addOnCompleteListener(getActivity(),
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {

                    }
                });


        super.onStart();
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            Log.d("VESA","----------");
            // getResult throws ApiException when sign-in failed. The catch below logs the status
            // code and shows a toast.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            Log.d("VESA","----------");
            ((WelcomeActivity) getActivity()).checkToken(account.getIdToken());
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w("Google Sign In Error", "signInResult:failed code=" + e.getStatusCode());
            Toast.makeText(getContext(),"Failed",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for RC_SIGN_IN are handled here; any other request code is ignored.
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }

    }

    protected void onLinphoneStarted() {
        App.getApp().setIsAuthorized(true);

        // With a stored phone number, that number is set as the default first, and aliases are
        // loaded only after that succeeds. Without one, aliases are loaded straight away.
        if (App.getApp().getUserPhoneNumber() != null) {
            setDefaultNumber();
        } else {
            getAliases();
        }
    }

    private void setDefaultNumber() {
        Api.getInstance().setDefaultNumber(App.getApp().getUserPhoneNumber(), new RequestListener<Integer>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                // A failure is only checked against a finishing activity and then dropped, so
                // getAliases is never reached on this path.
                if (getActivity().isFinishing()) return;
            }

            @Override
            public void onRequestSuccess(Integer response) {
                if (getActivity().isFinishing()) return;
                getAliases();
            }
        });
    }


    public void getAliases() {

        Api.getInstance().getAliases(new RequestListener<AliasResponse>() {
            @Override
            public void onRequestFailure(VolleyErrorPlus error) {
                if (getActivity().isFinishing()) return;
            }

            @Override
            public void onRequestSuccess(AliasResponse response) {
                if (getActivity().isFinishing()) return;

                // The app's aliases are replaced only when the response holds a list; a null
                // response leaves them unchanged.
                if (response != null && response.getAliases() != null) {
                    App.getApp().setAliases(response.getAliases());
                }
            }
        });

    }

    private void signIn() {
        // The result returns through onActivityResult under RC_SIGN_IN.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    protected void setGooglePlusButtonText(SignInButton signInButton, String buttonText) {
        // Find the TextView that is inside of the SignInButton and set its text
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);

            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(buttonText);
                return;
            }
        }
    }
}
