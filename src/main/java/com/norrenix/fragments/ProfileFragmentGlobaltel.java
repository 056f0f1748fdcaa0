/*
 * Builds a scrolling profile screen out of separately inflated section layouts (credit, packets,
 * SIM, aliases, invite and rates) and keeps it in step with the alias, balance and profile data
 * held on the App singleton. Call order matters: onCreate registers two local broadcast receivers,
 * onViewCreated caches the header views, and onActivityCreated creates both adapters, inflates the
 * sections and wires their click handlers, so adapters and section views exist only from then on.
 * Refreshes come from onResume, from setUserVisibleHint when the fragment becomes visible, and
 * from balance broadcasts, and each one reads App state again rather than keeping a copy. Taps
 * open other activities, some by a direct Intent and some through methods on a LinphoneActivity
 * host.
 */
package com.norrenix.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.pkmmte.view.CircularImageView;
import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.activities.InviteContactsActivity;
import com.norrenix.activities.KlikPinkActivity;
import com.norrenix.activities.LinphoneActivity;
import com.norrenix.activities.NumberActivity;
import com.norrenix.activities.ProfileActivity;
import com.norrenix.activities.PurchaseOptionsActivity;
import com.norrenix.activities.RegisterNewPhoneActivity;
import com.norrenix.activities.SettingsActivity;
import com.norrenix.activities.WebviewActivity;
import com.norrenix.adapters.AliasesAdapter;
import com.norrenix.adapters.ProfileAdapterGlobaltel;
import com.norrenix.models.Alias;
import com.norrenix.models.AliasList;
import com.norrenix.models.ProfileData;
import com.norrenix.models.ProfileItem;
import com.norrenix.network.Api;
import com.norrenix.network.GsonRequest;
import com.norrenix.network.VolleyErrorPlus;
import com.norrenix.utils.ImageHelper;
import com.norrenix.utils.StringHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class ProfileFragmentGlobaltel extends BaseFragment {

    private AliasesAdapter aliasesAdapter;
    /**
     * Static, so one value is shared by every instance of this class. setUserVisibleHint writes it
     * and onResume reads it to decide whether to run the full refresh.
     */
    private static boolean m_iAmVisible;
    private LinearLayout linearLayout;
    /**
     * labels and statuses are parallel arrays. statuses[i] is matched case-insensitively against
     * an alias status and labels[i] is the text shown. Any status that matches neither index 0 nor
     * index 1 falls through to index 2.
     */
    final String[] labels = new String[]{"Available", "Busy", "Unreachable"};
    final String[] statuses = new String[]{"AVAILABLE", "BUSY", "UNREACHABLE"};
    private final Handler mHandler = new Handler();
    /**
     * The SIM section, inflated in onActivityCreated. updateSimLayout looks up its child views on
     * every call, so it must not run before onActivityCreated.
     */
    public View sim;
    private ProfileAdapterGlobaltel profileAdapter;
    //header
    private ImageView profile_background;
    private CircularImageView profile_avatar;
    private TextView profile_title;
    private ImageView settings_button;
    //balance
    private ProgressBar progressBarHorisontal;
    public View sim_full;
    //simNumberImageStatus
    private ImageView image_status;
    private TextView status_number;
    //simNumberImage
    private ImageView sim_card;
    private TextView default_number;
    private TextView number_count;
    //promotions
    private TableLayout promotion_table;

    /**
     * No arguments bundle is set. Everything shown is read from App at refresh time.
     */
    public static ProfileFragmentGlobaltel newInstance() {
        ProfileFragmentGlobaltel fragment = new ProfileFragmentGlobaltel();
        Log.d("VESA", "ProfileFragmentGlobaltel newInstance");
        return fragment;
    }

    public ProfileFragmentGlobaltel() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("VESA", "ProfileFragmentGlobaltel onCreate");
        // Both receivers are registered here and unregistered in onDestroy, so they stay
        // registered while the view is destroyed and recreated. The isAdded check in each receiver
        // stops updates while the fragment is not attached.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(aliasReceiver, new IntentFilter("com.virtualsimapp.aliasintent"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(balanceReceiver, new IntentFilter("com.virtualsimapp.balanceloaded"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_profile_globaltel, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These header views are cached here. onActivityCreated and the refresh methods use them,
        // so they are null before this point.
        linearLayout = view.findViewById(R.id.scroll_container);
        profile_background = view.findViewById(R.id.profile_background_blur);
        settings_button = view.findViewById(R.id.settings_button);
        profile_title = view.findViewById(R.id.profile_text);
        profile_avatar = view.findViewById(R.id.profile_avatar);
        progressBarHorisontal = view.findViewById(R.id.progressBarHorisontal);
        Log.d("VESA", "ProfileFragmentGlobaltel onViewCreated");

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Holds the filtered list that setAliases builds. updateSimLayout and simNumberImageStatus
        // walk it by index.
        aliasesAdapter = new AliasesAdapter(getActivity());

        Log.d("VESA", "ProfileFragmentGlobaltel onActivityCreated");
        profileAdapter = new ProfileAdapterGlobaltel(getActivity());

        profile_avatar.setImageResource(R.drawable.avatar_android);
        profile_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProfileActivity();
            }
        });


        // Sections are inflated with no parent. Each one takes its layout params from linearLayout
        // when it is added, and the order of the addView calls below is the on-screen order.
        final LayoutInflater inflaters = LayoutInflater.from(getActivity());
        View myCredit = inflaters.inflate(R.layout.proflie_current_balance, null, false);
        sim = inflaters.inflate(R.layout.proflie_sim, null, false);
        View aliases = inflaters.inflate(R.layout.proflie_aliases, null, false);
        View packets = inflaters.inflate(R.layout.proflie_packets, null, false);
        View invRates = inflaters.inflate(R.layout.proflie_inv_rates, null, false);
        inflaters.inflate(R.layout.proflie_settings, null, false);

        // The status icon and label come from the SIM section, and the default-number views from
        // the aliases section. Keeping them in fields lets updateSimLayout, updateGui and
        // simNumberImageStatus write into the sections after they are added.
        image_status = sim.findViewById(R.id.icon_avialable);
        status_number = sim.findViewById(R.id.sim_status);

        sim_card = aliases.findViewById(R.id.icon_sim);
        default_number = aliases.findViewById(R.id.default_number);
        number_count = aliases.findViewById(R.id.number_count);

        promotion_table = packets.findViewById(R.id.promotion_table);
        myCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPurchaseOptionsActivity();

            }
        });
        linearLayout.addView(myCredit);
        // Runs only after myCredit is in linearLayout, because updateBalance passes linearLayout
        // to the profile adapter.
        updateBalance();
        //packets
        linearLayout.addView(packets);
        //sim
        linearLayout.addView(sim);
        // Needs sim, the alias-section fields assigned above and aliasesAdapter, all of which are
        // set earlier in this method.
        updateSimLayout();
        //aliases
        aliases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAliasesActivity();

            }
        });
        linearLayout.addView(aliases);

        //settings
        settings_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSettingsActivity();

            }
        });
        // The invite and rates rows are looked up inside the invRates layout, not the fragment
        // view.
        RelativeLayout invite = invRates.findViewById(R.id.invite);
        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startInviteActivity();

            }
        });
        RelativeLayout rates = invRates.findViewById(R.id.rates);
        rates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRatesActivity();

            }
        });

    }

    /**
     * Scans the adapter list for aliases of type "app_sim" and sets the icon and label from each
     * one's status. If several match, the last one wins. If none match, the views keep their
     * previous content. For example, status "busy" matches statuses[1] ignoring case and shows the
     * yellow circle with "Busy". A null status or "OFFLINE" matches neither test and shows grey
     * with "Unreachable".
     */
    private void simNumberImageStatus() {
        com.activeandroid.util.Log.d("VESA", "simNumberImageStatus ");
        for (int i = 0; i < aliasesAdapter.getCount(); i++) {
            Alias query = aliasesAdapter.getItem(i);
            if (query.getType().equals("app_sim")) {
                if (statuses[0].equalsIgnoreCase(query.getStatus())) {
                    image_status.setImageDrawable(getResources().getDrawable(R.drawable.green_circle));
                    status_number.setText(labels[0]);
                } else if (statuses[1].equalsIgnoreCase(query.getStatus())) {
                    image_status.setImageDrawable(getResources().getDrawable(R.drawable.yellow_circle));
                    status_number.setText(labels[1]);
                } else {
                    image_status.setImageDrawable(getResources().getDrawable(R.drawable.grey_circle));
                    status_number.setText(labels[2]);
                }
            }
        }
    }

    /**
     * Works in two passes. The first walks the full App alias list, hidden ones included: it
     * detects an app_sim alias, sets App's hasSim to true, and tints the SIM icon from the default
     * alias, where the last default wins. If a SIM alias exists, the second pass shows the full
     * layout, refreshes the adapter through setAliases, and binds the SIM number and tap target
     * from the filtered list.
     */
    public void updateSimLayout() {
        int is_sim = 0;
        RelativeLayout emptySim = sim.findViewById(R.id.emptySim);
        RelativeLayout fullSim = sim.findViewById(R.id.fullSim);
        if (App.getApp().getAliases() != null) {
            for (Alias query : App.getApp().getAliases()) {
                if (query.getType().equals("app_sim")) {
                    is_sim = 1;
                    // hasSim is only ever set to true here, never back to false.
                    App.getApp().setHasSim(true);
                }
                if (query.getIsDefault().equals("1")) {
                    // Color.parseColor accepts forms such as "#RRGGBB". A value it cannot parse
                    // throws IllegalArgumentException, which ends this refresh.
                    int color = Color.parseColor(query.getColor());
                    sim_card.setColorFilter(color);
                    default_number.setText(query.getNumber());
                }
            }
            // The count is the size of the full App list, so aliases numbered "hide" are counted
            // even though setAliases leaves them out of the adapter.
            number_count.setText(String.valueOf(App.getApp().getAliases().size()));
        }
        // is_sim is a 0/1 flag set by the first pass.
        if (is_sim != 0) {
            //set full sim
            emptySim.setVisibility(View.GONE);
            fullSim.setVisibility(View.VISIBLE);
            // setAliases runs before the index loop so the positions below refer to the freshly
            // filtered list.
            setAliases();
            for (int i = 0; i < aliasesAdapter.getCount(); i++) {
                Alias query = aliasesAdapter.getItem(i);
                if (query.getType().equals("app_sim")) {
                    TextView sim_number = sim.findViewById(R.id.text2);
                    sim_number.setText(query.getNumber());

                    // The index is captured, not the alias. A tap reads whatever item sits at that
                    // index at tap time. For example, if the SIM alias is at index 2, a later list
                    // change means the item now at 2 is passed to NumberActivity.
                    final int position = i;


                    // The listener covers the whole SIM section. Each matching alias replaces it,
                    // so the last app_sim alias decides where a tap goes.
                    sim.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(getActivity(), NumberActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("alias", aliasesAdapter.getItem(position));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });

                }
            }
            simNumberImageStatus();
        } else {
            //set empty sim
            fullSim.setVisibility(View.GONE);
            emptySim.setVisibility(View.VISIBLE);
            // The register view exists only in the empty-SIM layout, so its listener is bound only
            // in this branch.
            View register = sim.findViewById(R.id.register);
            register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopup();
                }
            });
        }
    }

    private void showPopup() {
    }

    /**
     * Same default-alias tint and count as the first pass of updateSimLayout, without touching SIM
     * visibility, hasSim or the adapter.
     */
    private void updateGui() {
        if (App.getApp().getAliases() != null) {
            for (Alias query : App.getApp().getAliases()) {
                if (query.getIsDefault().equals("1")) {
                    int color = Color.parseColor(query.getColor());
                    sim_card.setColorFilter(color);
                    default_number.setText(query.getNumber());
                }
            }
            number_count.setText(String.valueOf(App.getApp().getAliases().size()));
        }
    }

    /**
     * Copies every App alias whose number is not "hide" (ignoring case) into a new list and gives
     * it to the adapter. A null App list gives the adapter an empty list rather than leaving the
     * old one.
     */
    private void setAliases() {
        AliasList newList = new AliasList();
        if (App.getApp().getAliases() != null) {
            for (Alias query : App.getApp().getAliases()) {
                if (!"hide".equalsIgnoreCase(query.getNumber())) {
                    newList.add(query);
                }
            }
        }
        aliasesAdapter.setList(newList);
    }

    /**
     * Alerts, the adapter list and the default-number header are refreshed on every resume.
     * Balance, promotions, SIM layout and status refresh only if the last visibility hint was
     * true. Name and photo are filled last from cached profile data.
     */
    @Override
    public void onResume() {
        super.onResume();
        sendScreenView("ProfileFragment");
        if (App.getApp().getIsLogedIn()) {
            profileAdapter.initLogedinProfile(getActivity());
        }
        updateAlert();
        setAliases();

        updateGui();
        if (m_iAmVisible) {
            // This bar is hidden again only by balanceReceiver once a balance broadcast with
            // action 2 or -1 arrives.
            progressBarHorisontal.setVisibility(View.VISIBLE);
            updateBalance();
            updatePromotions();
            updateSimLayout();
            simNumberImageStatus();
        } else {
            com.activeandroid.util.Log.d("VESA", "this fragment is now invisible");
        }
        updateProfileUI();

    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(aliasReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(balanceReceiver);
        super.onDestroy();
    }

    /**
     * Maps a ProfileItem position to a start method. Positions 10, 12 and above, and negatives
     * match no branch, so they do nothing.
     */
    private void profileItemSelect(ProfileItem item) {

        if (item.position == 9) {
            startRegisterActivity();
        } else if (item.position == 0) {
            startPurchaseOptionsActivity();
        } else if (item.position == 1) {
            startBuyNumberActivity();
        } else if (item.position == 2) {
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
        } else if (item.position == 8) {
            startRegisterNumberActivity();
        } else if (item.position == 11) {
            startKlikPinkActivity();
        }

    }

    private void startPurchaseOptionsActivity() {
        startActivity(new Intent(getActivity(), PurchaseOptionsActivity.class));
    }

    private void startInviteContactsActivity() {
        startActivity(new Intent(getActivity(), InviteContactsActivity.class));
    }

    /**
     * Delegated to the host only when it is a LinphoneActivity. Under any other host this and the
     * similar start methods below do nothing.
     */
    private void startRegisterActivity() {
        if (getActivity() instanceof LinphoneActivity) {
            ((LinphoneActivity) getActivity()).startRegisterActivity();
        }
    }

    private void startRatesActivity() {
        final Intent intent = new Intent(getActivity(), WebviewActivity.class);
        // WebviewActivity reads the action extra. 3 is the value used for rates.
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

    /**
     * Builds a plain-text ACTION_SEND for the system chooser. A non-zero account id is appended as
     * a referral query. For example, account 1234 gives the invite text followed by "?refId=1234".
     * Account 0 is treated as no account and leaves the text unchanged.
     */
    private void startInviteActivity() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_title));
        sendIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.invite_title));
        String text = getString(R.string.invite_text);
        if (App.getApp().getAccount() != 0) {
            text = text + "?refId=" + App.getApp().getAccount();
        }
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    /**
     * The action extra defaults to 2 when the bundle lacks it. Values 2 and -1 recompute alerts,
     * while 1 and any other value are ignored. An intent with no extras at all is dropped before
     * the action is read.
     */
    private BroadcastReceiver aliasReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) return;
            final Bundle b = intent.getExtras();
            if (b == null) return;
            int action = intent.getIntExtra("action", 2);
            switch (action) {
                case 1:
                    break;
                case -1:
                case 2:
                    updateAlert();
                    break;
            }
        }
    };

    /**
     * Handles actions like aliasReceiver, but on 2 or -1 it also redraws the balance and hides the
     * progress bar that onResume or setUserVisibleHint showed.
     */
    private BroadcastReceiver balanceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) return;
            final Bundle b = intent.getExtras();
            if (b == null) return;
            int action = intent.getIntExtra("action", 2);
            switch (action) {
                case 1:
                    break;
                case -1:
                case 2:
                    updateAlert();
                    updateBalance();
                    progressBarHorisontal.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };

    /**
     * Does nothing until onActivityCreated creates profileAdapter, since the receivers can fire
     * earlier. Alert slot 0 is set when the current balance has credit below 1, for example 0
     * gives an alert and 1 none; with no balance loaded it stays false. Slot 2 is set when any
     * alias has number "hide", type "real" and exp below 5, for example exp 3; the loop stops at
     * the first such alias.
     */
    private void updateAlert() {
        if (profileAdapter != null) {
            boolean hasAlert = false;

            hasAlert = App.getApp().getCurrBalance() == null ? hasAlert : App.getApp().getCurrBalance().credit < 1;
            profileAdapter.setAlert(0, hasAlert);

            hasAlert = false;

            AliasList aliases = App.getApp().getAliases();
            if (aliases != null) {
                for (Alias alias : aliases) {
                    if ("hide".equalsIgnoreCase(alias.getNumber()) && "real".equalsIgnoreCase(alias.getType()) && alias.getExp() < 5) {
                        hasAlert = true;
                        break;
                    }
                }
            }

            profileAdapter.setAlert(2, hasAlert);

            profileAdapter.notifyDataSetChanged();
        }
    }

    private void startRegisterNumberActivity() {
        Intent i = new Intent(getActivity(), RegisterNewPhoneActivity.class);
        // can_skip false is passed so RegisterNewPhoneActivity can read that skipping is not
        // allowed.
        i.putExtra("can_skip", false);
        startActivity(i);
    }

    private void startKlikPinkActivity() {
        Intent i = new Intent(getActivity(), KlikPinkActivity.class);
        startActivity(i);
    }

    private void startProfileActivity() {
        Intent i = new Intent(getActivity(), ProfileActivity.class);
        startActivity(i);
    }

    /**
     * Builds a GET URL whose query parameters are URL-encoded as UTF-8, with app_hash set to
     * StringHelper's SHA-256 of the reg id. On success the result is stored on App and the header
     * is redrawn, and a null result is ignored. Errors are handled only while the fragment is
     * attached. Caching is off, so each call reaches the server.
     */
    private void loadProfile() {
        String url = App.getApp().getApiUrl() + "getprofiledata.php";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", Long.toString(App.getApp().getAccount())));
        params.add(new BasicNameValuePair("app_id", App.getApp().getRegId()));
        params.add(new BasicNameValuePair("app_hash", StringHelper.getSha256(App.getApp().getRegId())));
        params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        params.add(new BasicNameValuePair("app_name", "Virtual SIM"));
        params.add(new BasicNameValuePair("app_ver", "4.2.0"));
        String paramString = URLEncodedUtils.format(params, "UTF-8");
        url = url + "?" + paramString;
        GsonRequest<ProfileData> getPw = new GsonRequest<>(Request.Method.GET, url, ProfileData.class, null,
                new Response.Listener<ProfileData>() {
                    @Override
                    public void onResponse(ProfileData result) {
                        if (result == null) return;
                        // Exceptions from storing or drawing the profile are printed and
                        // swallowed, so a failure here does not reach Volley's delivery.
                        try {

                            App.getApp().setProfileData(result);
                            updateProfileUI();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        handleError(new VolleyErrorPlus(error));
                    }
                });
        getPw.setShouldCache(false);
        Api.getInstance().getRequestQueue().add(getPw);
    }

    /**
     * The title changes only when the view exists and the full name is non-empty, so an empty name
     * leaves the previous text in place. One image URL drives both the blurred background and the
     * circular avatar. Each view is passed wrapped in a WeakReference.
     */
    private void updateProfileUI() {
        if (App.getApp().getProfileData() == null) {
            return;
        }
        if (profile_title != null && !TextUtils.isEmpty(App.getApp().getProfileData().getFullName()))
            profile_title.setText(App.getApp().getProfileData().getFullName());
        if (App.getApp().getProfileData() != null) {

            if (!TextUtils.isEmpty(App.getApp().getProfileData().url_image)) {
                ImageHelper.loadRemotePhotoBlur(getContext(), new WeakReference<>(profile_background),
                        App.getApp().getProfileData().url_image, 1);
                ImageHelper.loadRemotePhotoCIV(getContext(), new WeakReference<>(profile_avatar),
                        App.getApp().getProfileData().url_image, 1);
            }
        }
    }


    /**
     * Looks up four views by id in the layout it is given. A field is null when that layout has no
     * view with the id. As a non-static inner class, each instance keeps a reference to its
     * fragment.
     */
    public class BalanceHolder {

        public final TextView textView1;
        public final TextView textView3;
        public final TableLayout balance_table;
        public final ProgressBar progress;

        public BalanceHolder(View layout) {

            textView1 = layout.findViewById(R.id.textView1);
            textView3 = layout.findViewById(R.id.textView3);
            balance_table = layout.findViewById(R.id.balance_table);
            progress = layout.findViewById(R.id.progress);

        }
    }


    /**
     * Can be called before onActivityCreated. The profileAdapter null check keeps it from touching
     * views that early, and onResume later acts on the stored flag. When it does run, the host
     * must be a LinphoneActivity for the cast to succeed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        m_iAmVisible = isVisibleToUser;
        if (isVisibleToUser && profileAdapter != null) {
            //visible (before the view is set up, onResume updates it)
            progressBarHorisontal.setVisibility(View.VISIBLE);
            ((LinphoneActivity) getActivity()).updateBalance();
            updateBalance();
            updatePromotions();
            updateSimLayout();
            com.activeandroid.util.Log.d("VESA", "this fragment is now visible");

        } else {
            //not visible
            com.activeandroid.util.Log.d("VESA", "this fragment is now invisible");
        }
    }

    /**
     * Rotates the settings button from 0 to 60 degrees around its centre over 350 ms. fillAfter
     * holds it at 60 degrees afterwards, and each call starts again from 0. It then passes
     * linearLayout to the profile adapter, so settings_button and profileAdapter must already be
     * set.
     */
    public void updateBalance() {
        RotateAnimation rotateIn = new RotateAnimation(
                0f,
                60f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
        );
        rotateIn.setDuration(350L);
        rotateIn.setFillAfter(true);
        settings_button.startAnimation(rotateIn);
        com.activeandroid.util.Log.d("VESA", "updateBalance UI");

        profileAdapter.setBalanceView(linearLayout);
    }


    /**
     * promotion_table comes from the packets section, so this needs onActivityCreated to have run.
     */
    public void updatePromotions() {

        profileAdapter.setPromotionView(promotion_table);
        com.activeandroid.util.Log.d("VESA", "updatePromotions UI");
    }

}
