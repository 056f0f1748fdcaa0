/*
 * Shows the account screen: a tappable header with the user's name and avatar above a list of menu
 * entries, each tap opening another screen or handing off to the host activity. On activity
 * creation it builds the header and adapter and, if logged in, fetches profile data with Volley,
 * stores it on the App object and redraws the header from there. Two local broadcast receivers
 * track alias and balance loading, toggling spinners in the adapter and recomputing alert badges
 * when loading ends. onResume re-reads App state so changes made elsewhere show when the user
 * returns.
 */
package com.norrenix.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.activities.InviteContactsActivity;
import com.norrenix.activities.KlikPinkActivity;
import com.norrenix.activities.LinphoneActivity;
import com.norrenix.activities.ProfileActivity;
import com.norrenix.activities.RegisterNewPhoneActivity;
import com.norrenix.activities.SettingsActivity;
import com.norrenix.activities.WebviewActivity;
import com.norrenix.adapters.ProfileAdapter;
import com.norrenix.models.Alias;
import com.norrenix.models.AliasList;
import com.norrenix.models.ProfileData;
import com.norrenix.models.ProfileItem;
import com.norrenix.network.Api;
import com.norrenix.network.GsonRequest;
import com.norrenix.network.RoundedImageView;
import com.norrenix.network.VolleyErrorPlus;
import com.norrenix.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class ProfileFragment extends BaseFragment {
    /**
     * Bound in onViewCreated, which runs before onActivityCreated, so the list exists when the
     * header and adapter are attached.
     */
    private ListView list;
    private TextView profile_title;
    private RoundedImageView profile_avatar;
    /**
     * Created in onActivityCreated; onResume uses it without a null check, relying on that order.
     */
    private ProfileAdapter profileAdapter;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than onStart, so both receivers keep listening while the
        // fragment is off screen; onDestroy removes each one exactly once.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(aliasReceiver, new IntentFilter("com.virtualsimapp.aliasintent"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(balanceReceiver, new IntentFilter("com.virtualsimapp.balanceloaded"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = (ListView) view.findViewById(R.id.list);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        profileAdapter = new ProfileAdapter(getActivity());
        // Inflated without a parent; addHeaderView below is what attaches it to the list.
        View headerView = getLayoutInflater(savedInstanceState).inflate(R.layout.profile_header, null, false);
        profile_title = headerView.findViewById(R.id.profile_text);
        profile_avatar = headerView.findViewById(R.id.profile_avatar);
        // Shown until a Glide load replaces it, or kept when the profile has no image URL.
        profile_avatar.setDefaultImageResId(R.drawable.empty_contact_avatar);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startProfileActivity();
            }
        });
        // Passing false for selectable keeps header taps away from the item listener, so the
        // header relies on its own click listener. It is added before setAdapter, which older
        // Android versions require.
        list.addHeaderView(headerView, null, false);
        list.setHeaderDividersEnabled(true);
        list.setAdapter(profileAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count the header row, so subtracting the header count gives the
                // adapter index: with one header, tapping the first entry gives position 1 and
                // index 0.
                profileItemSelect(profileAdapter.getItem(position - list.getHeaderViewsCount()));
            }
        });

        // Logged-out users get no fetch; the header shows whatever profile data App already holds,
        // or the defaults.
        if (App.getApp().getIsLogedIn()) {
            loadProfile();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        sendScreenView("ProfileFragment");
        if (App.getApp().getIsLogedIn()) {
            profileAdapter.initLogedinProfile(getActivity());
        }
        // Both read App-wide state, so alerts and header reflect changes made in other screens.
        updateAlert();
        updateProfileUI();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(aliasReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(balanceReceiver);
        super.onDestroy();
    }

    private void profileItemSelect(ProfileItem item) {
        // Dispatches on the code stored in each item, not on its row index, so reordering rows in
        // the adapter does not change what a tap does. Codes without a branch, such as 10, do
        // nothing.
        if (item.position == 9) {
            startRegisterActivity();
        } else if (item.position == 0) {
            startPurchaseOptionsActivity();
        } else  if (item.position == 1) {
            startBuyNumberActivity();
        } else  if (item.position == 2) {
            startAliasesActivity();
        } else if (item.position == 5) {
            startRatesActivity();
        } else if (item.position == 4) {
            startInviteActivity();
        } else if (item.position == 3) {
            startInviteContactsActivity();
        } else if (item.position == 6) {
            startSettingsActivity();
        } else if (item.position == 7) {
            startTransferCreditActivity();
        } else if (item.position == 8) {
            startRegisterNumberActivity();
        } else if (item.position == 11) {
            startKlikPinkActivity();
        }
    }

    private void startPurchaseOptionsActivity() {
        // Only acts when the host activity has that type; in any other host the tap is ignored.
        if (getActivity() instanceof LinphoneActivity) {
            ((LinphoneActivity) getActivity()).showBuyCreditDialog();
        }
    }

    private void startInviteContactsActivity() {
        startActivity(new Intent(getActivity(), InviteContactsActivity.class));
    }

    private void startRegisterActivity() {
        if (getActivity() instanceof LinphoneActivity) {
            ((LinphoneActivity) getActivity()).startRegisterActivity();
        }
    }

    private void startRatesActivity() {
        Intent intent = new Intent(getActivity(), WebviewActivity.class);
        // WebviewActivity reads the integer "action" extra, and 3 is the value this entry sends.
        intent.putExtra("action", 3);
        startActivity(intent);
    }

    private void startSettingsActivity() {
        startActivity(new Intent(getActivity(), SettingsActivity.class));
    }

    private void startBuyNumberActivity() {
        if (getActivity() instanceof LinphoneActivity) {
            ((LinphoneActivity) getActivity()).startBuyNumberActivity();
        }
    }

    private void startAliasesActivity() {
        if (getActivity() instanceof LinphoneActivity) {
            ((LinphoneActivity) getActivity()).startAliasesActivity();
        }
    }

    private void startTransferCreditActivity() {
        if (getActivity() instanceof LinphoneActivity) {
            ((LinphoneActivity) getActivity()).startTransferCreditActivity();
        }
    }

    private void startInviteActivity() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_title));
        sendIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.invite_title));
        String urlText = getString(R.string.invite_text);
        // An account of 0 counts as none. Otherwise the referral is appended to the end of the
        // invite text: account 1234 gives the text followed by "?refId=1234".
        if (App.getApp().getAccount() != 0L) {
            urlText = urlText + "?refId=" + App.getApp().getAccount();
        }
        sendIntent.putExtra(Intent.EXTRA_TEXT, urlText);
        sendIntent.setType("text/plain");
        // An implicit ACTION_SEND with no target class lets the user pick any app that handles
        // plain-text sharing.
        startActivity(sendIntent);
    }

    private void updateAlert() {
        // Skips work while the adapter is missing or empty, so setAlert is never called on an
        // empty list.
        if (profileAdapter != null && profileAdapter.getCount() > 0) {
            // The register entry (code 9) gets an alert only while logged out.
            if (!App.getApp().getIsLogedIn()) {
                profileAdapter.setAlert(9, true);
            }

            // With no balance loaded, no alert is shown. With a balance, credit below 1, for
            // example 0 or 0.5, flags the purchase entry (code 0).
            boolean showbuycredit = (App.getApp().getCurrBalance() != null) && (App.getApp().getCurrBalance().credit < 1);
            profileAdapter.setAlert(0, showbuycredit);

            // Alert when a hidden real alias expires in less than 5
            boolean showalias = false;
            AliasList aliasList = App.getApp().getAliases();
            if (aliasList != null) {
                // Stops at the first match, since one qualifying alias is enough to flag the
                // aliases entry (code 2).
                for (Alias data : aliasList) {
                    if ("hide".equalsIgnoreCase(data.getNumber()) && "real".equalsIgnoreCase(data.getType())) {
                        if (data.getExp() < 5) {
                            showalias = true;
                            break;
                        }
                    }
                }
            }
            profileAdapter.setAlert(2, showalias);

            // Redraws once, after all the setAlert calls.
            profileAdapter.notifyDataSetChanged();
        }
    }

    private void startRegisterNumberActivity() {
        Intent intent = new Intent(getActivity(), RegisterNewPhoneActivity.class);
        intent.putExtra("can_skip", false);
        startActivity(intent);
    }

    private void startKlikPinkActivity() {
        Intent intent = new Intent(getActivity(), KlikPinkActivity.class);
        startActivity(intent);
    }

    private void startProfileActivity() {
        Intent intent = new Intent(getActivity(), ProfileActivity.class);
        startActivity(intent);
    }

    private void loadProfile() {
        // Sent as a GET, so all parameters travel in the query string; URLEncodedUtils escapes
        // them as UTF-8.
        final String baseurl = App.getApp().getApiUrl() + "getprofiledata.php";
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", Long.toString(App.getApp().getAccount())));
        params.add(new BasicNameValuePair("app_id", App.getApp().getRegId()));
        // app_hash is derived from the same regId sent as app_id, via StringHelper.getSha256.
        params.add(new BasicNameValuePair("app_hash", StringHelper.getSha256(App.getApp().getRegId())));
        params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        params.add(new BasicNameValuePair("app_name", "Virtual SIM"));
        params.add(new BasicNameValuePair("app_ver", "4.2.0"));
        final String additionparam = URLEncodedUtils.format(params, "UTF-8");
        String url = baseurl + "?" + additionparam;
        GsonRequest<ProfileData> request = new GsonRequest<ProfileData>(
                Request.Method.GET, url, ProfileData.class, null,
                new Response.Listener<ProfileData>() {
                    @Override
                    public void onResponse(ProfileData resp) {
                        // A null response is ignored. Exceptions thrown while storing or redrawing
                        // are caught and printed, so a bad payload cannot crash the Volley
                        // callback.
                        if (resp != null) {
                            try {
                                // Stored before updateProfileUI runs, because that method reads
                                // only from App and not from resp.
                                App.getApp().setProfileData(resp);
                                updateProfileUI();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error can arrive after the fragment is detached; returning early
                        // keeps handleError from running without an activity.
                        if (!isAdded()) {
                            return;
                        }
                        handleError(new VolleyErrorPlus(error));
                    }
                });
        // With caching off, each load goes to the server instead of reusing an earlier response.
        request.setShouldCache(false);
        Api.getInstance().getRequestQueue().add(request);
    }

    private void updateProfileUI() {
        if (App.getApp().getProfileData() != null) {
            if (profile_title != null) {
                // A null or empty full name leaves the current title as it is.
                if (!TextUtils.isEmpty(App.getApp().getProfileData().getFullName())) {
                    profile_title.setText(App.getApp().getProfileData().getFullName());
                }
            }
            // Loads through the application context, so the request is not bound to this
            // fragment's lifecycle. thumbnail(0.1f) first shows a copy at a tenth of the size, and
            // RESOURCE caches the decoded, cropped result on disk.
            if ((App.getApp().getProfileData() != null) && !TextUtils.isEmpty(App.getApp().getProfileData().url_image)) {
                Glide.with(App.getApp().getBaseContext())
                        .load(App.getApp().getProfileData().url_image)
                        .thumbnail(0.1f)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .centerCrop()
                        .into(new DrawableImageViewTarget(profile_avatar) {
                        });
            }
        }
    }

    /**
     * Protocol on the "action" extra: 1 starts the alias spinner, and 2 or -1 stops it and
     * recomputes alerts. Any other value is ignored. The default of 2 means an intent that has
     * extras but no "action" counts as stopped, while an intent with no extras is ignored.
     */
    private BroadcastReceiver aliasReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }
            if (intent.getExtras() != null) {
                int action = intent.getIntExtra("action", 2);
                if (action == 1) {
                    // Action started.
                    if ((profileAdapter != null) && (profileAdapter.getCount() > 0)) {
                        profileAdapter.setAliasLoading(true);
                    }
                } else if ((action == 2) || (action == -1)) {
                    // Action stopped.
                    if ((profileAdapter != null) && (profileAdapter.getCount() > 0)) {
                        profileAdapter.setAliasLoading(false);
                    }
                    updateAlert();
                }
            }
        }
    };

    /**
     * Uses the same start and stop protocol as aliasReceiver, but drives the balance spinner
     * instead.
     */
    private BroadcastReceiver balanceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }
            if (intent.getExtras() != null) {
                int action = intent.getIntExtra("action", 2);
                if (action == 1) {
                    // Action started.
                    if ((profileAdapter != null) && (profileAdapter.getCount() > 0)) {
                        profileAdapter.setBalanceLoading(true);
                    }
                } else if ((action == 2) || (action == -1)) {
                    // Action stopped.
                    if ((profileAdapter != null) && (profileAdapter.getCount() > 0)) {
                        profileAdapter.setBalanceLoading(false);
                    }
                    // A fresh balance can change the credit check, so alerts are recomputed once
                    // loading ends.
                    updateAlert();
                }
            }
        }
    };
}
