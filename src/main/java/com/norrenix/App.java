/*
 * The application object for the process, reachable from anywhere through the static getApp once
 * onCreate has run. At startup it stores the instance, opens the default SharedPreferences,
 * initializes Api and the ActiveAndroid database, and registers itself for activity lifecycle
 * callbacks. Most account data follows one pattern: a getter lazily fills a cached field from
 * preferences (Gson JSON for object types) and a setter updates the field and writes it back. Some
 * state, such as balance, country lists and SIM flags, lives only in memory. logout wipes the
 * cache directory, every preference key and most cached fields.
 */
package com.norrenix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.norrenix.messaging.GroupChat;
import com.norrenix.messaging.GroupChatMember;
import com.norrenix.messaging.GroupChatMessage;
import com.norrenix.models.Alias;
import com.norrenix.models.AliasList;
import com.norrenix.models.Balance;
import com.norrenix.models.CallDbLog;
import com.norrenix.models.Country;
import com.norrenix.models.CountryCode;
import com.norrenix.models.CountryCodes;
import com.norrenix.models.FreeContactsResponse;
import com.norrenix.models.Message;
import com.norrenix.models.MessageThread;
import com.norrenix.models.PendingPayPalTransaction;
import com.norrenix.models.PendingTransactionError;
import com.norrenix.models.ProfileData;
import com.norrenix.models.SipConfig;
import com.norrenix.models.Trial;
import com.norrenix.models.TrialCountries;
import com.norrenix.network.Api;
import com.norrenix.utils.ContactHelper;

import java.io.File;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.linphone.LinphoneManager;
import org.linphone.contacts.LinphoneContact;
import org.linphone.core.Core;

/**
 * Registered as its own lifecycle listener in onCreate, so the callbacks below fire for every
 * activity in the process.
 */
@SuppressWarnings("unused")
public class App extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    /**
     * Static and shared process-wide; it starts empty and nothing in this class changes it.
     */
    public static String lastIncMessage = "";

    /**
     * These strings are the on-disk preference names, so changing one orphans any value already
     * stored under the old name.
     */
    private static final String MY_COUNTRY_PREFIX_KEY = "my_prefix";
    private static final String REFERRER_KEY = "referrer";
    private static final String DIALER_SHOWN = "dialer_shown";
    private static final String POPUP_TVOJ_BROJ_KEY = "tvoj_broj_popup";
    private static final String FREE_CONTACTS_KEY = "free_contacts";
    private static final String CURR_PHONE = "pref_curr_phone";
    private static final String EMAIL_KEY = "pref_email";
    private static final String SIP_CONFIG_KEY = "pref_sip_config";
    private static final String TRIAL_KEY = "pref_trial";
    private static final String LAST_NUMBER_KEY = "pref_last_number";
    private static final String LOGIN_KEY = "loged_in";
    private static final String AUTHORIZED_KEY = "pref_authorized";
    private static final String ALIASES_KEY = "pref_aliases";
    private static final String API_URL_KEY = "pref_api_url_www";
    private static final String ACCOUNT_KEY = "account";
    private static final String PROFILE_KEY = "profile";
    public static final String CONTACTS_UPLOADED = "contacts_saved";
    public static final String IN_CALL_STATE = "in_call";


    /**
     * A null or empty value is reported as "GOOGLE" by getPlatform.
     */
    String platform;
    private FreeContactsResponse freeContactsList;
    private boolean authorized;
    private boolean logedIn;
    /**
     * Kept only in memory; logout resets it to null.
     */
    private Long currMessageThread;
    private String apiUrl;
    private String referrer;
    private boolean contactsUploaded;
    private boolean dialerShown;
    private List<Country> trialCountries;
    private List<CountryCode> countryCodes;
    private Country trialCountry;

    /**
     * The SIM flag fields are memory-only, so they are lost on process restart and logout does not
     * reset them.
     */
    public boolean isSim_globaltel() {
        return sim_globaltel;
    }

    public void setSim_globaltel(boolean sim_globaltel) {
        this.sim_globaltel = sim_globaltel;
    }

    /**
     * The getter returns this in-memory flag, while setInCallState persists only a timestamp.
     */
    private boolean InCallState;

    /**
     * Null until onCreate assigns it, so every preference-backed accessor must run after onCreate.
     * Being public, other code can also edit the store directly.
     */
    public SharedPreferences preferences;
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d("VESA", "App onCreate" + currBalance);

    }

    @Override
    public void onActivityPaused(Activity activity) {
        Core core = LinphoneManager.getCore();
        if (core != null) {
            core.getCurrentCall();

        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public static class NukeSSLCerts {
        protected static final String TAG = "NukeSSLCerts";

        // Sets up the default SSL socket factory for HttpsURLConnection using the platform trust store.
        public static void nuke() {
            try {
                SSLContext sc = SSLContext.getInstance("SSL");

                // Passing null key managers and trust managers makes init use the provider's
                // default ones.
                sc.init(null, null, new SecureRandom());
                // The new factory applies to every HttpsURLConnection opened afterwards in this
                // process that does not set its own factory.
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

            } catch (Exception e) {
            }
        }
    }

    public int getvisibleScreen() {
        return visibleScreens;
    }

    /**
     * Counts screens currently shown; isInForeground treats any value above zero as foreground. No
     * lock guards it, and it has no lower bound, so plus and minus calls must be paired.
     */
    private int visibleScreens;


    public void visibleScreenPlus() {
        visibleScreens = visibleScreens + 1;
    }

    public void visibleScreenMinus() {
        visibleScreens = visibleScreens - 1;
    }


    /**
     * A null value means the preference has not been read yet, so getLastNumber reloads it on the
     * next call.
     */
    private String lastNumber;
    private Trial trial;
    /**
     * Held only in memory and never persisted, so it is null after a process restart until set
     * again.
     */
    private Balance currBalance;
    /**
     * Any non-null value, whatever its text, means the popup was already shown.
     */
    private String tvojBrojPopupShown;
    private AliasList aliases;
    private ProfileData profileData;
    private CountryCode myCountyCode;
    /**
     * Starts at 0 and is kept only in memory.
     */
    private Long msgId = 0L;

    private String userEmail;

    private SipConfig sipConfig;

    private String userPhoneNumber;

    private boolean sim_globaltel;
    private String sim_serial;
    private Date sim_reminder;
    private boolean sim_globaltel_shown;
    private boolean hasSim;


    public List<LinphoneContact> getContactList() {
        return contactList;
    }

    public void setContactList(List<LinphoneContact> contactList) {
        this.contactList = contactList;
    }

    /**
     * Memory-only and set by callers; logout drops it.
     */
    private List<LinphoneContact> contactList;

    /**
     * A value of 0 doubles as "not loaded yet", so getAccount rereads preferences on every call
     * while the stored account is also 0.
     */
    private long account;


    /**
     * Keeps only the ASCII digits 0 to 9, in order, so "+1 (555) 010-9999" becomes "15550109999".
     * A null input returns null, and an input without digits returns an empty string.
     */
    @SuppressWarnings("HardCodedStringLiteral")
    public static String formatPhoneNo(String phoneNoToFormat) {
        StringBuilder patternSB = new StringBuilder();
        if (phoneNoToFormat == null) return null;
        for (int i = 0; i < phoneNoToFormat.length(); i++) {
            char ch = phoneNoToFormat.charAt(i);
            if (ch >= '0' && ch <= '9') patternSB.append(ch);
        }
        return patternSB.toString();
    }

    /**
     * Returns false on the first character outside 0 to 9, so "12a" is false. A null input is
     * false, but an empty string is true because the loop never runs.
     */
    public static boolean isNumeric(String phonenumber) {
        if (phonenumber == null) return false;
        for (int i = 0; i < phonenumber.length(); i++) {
            char ch = phonenumber.charAt(i);
            if (ch < '0' || ch > '9') return false;
        }
        return true;
    }

    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.

    }

    /**
     * Touched only inside the synchronized getTracker, which keeps creation and lookup atomic.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    private static App app;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that anything started below can already reach the instance through
        // getApp.
        app = this;
        // Must be set before any preference-backed getter or setter is called.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Api.getInstance().init(this);
        Configuration.Builder conf = new Configuration.Builder(this);
        // The database name, version and model list together form the ActiveAndroid configuration,
        // so a model class missing from this list gets no table in it.
        conf.setDatabaseName("vsim.db");
        conf.setDatabaseVersion(16);
        conf.setModelClasses(MessageThread.class, Message.class, PendingPayPalTransaction.class, PendingTransactionError.class,
                GroupChat.class, GroupChatMember.class, GroupChatMessage.class, CallDbLog.class);

        // This must finish before any of the listed models is queried or saved.
        ActiveAndroid.initialize(conf.create(),true);

        registerActivityLifecycleCallbacks(this);

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Loads the secondary dex files while the context is attached, before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onTerminate() {
        // Android does not call onTerminate on production devices, so this disposal normally runs
        // only in emulated processes.
        ActiveAndroid.dispose();
        super.onTerminate();
    }

    public static App getApp() {
        return app;
    }

    /**
     * Creates at most one tracker per TrackerName and returns the cached one afterwards. Every
     * tracker is built from the same app_tracker configuration, with advertising ID collection
     * turned on.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = analytics.newTracker(R.xml.app_tracker);
            t.enableAdvertisingIdCollection(true);
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }

    public long getAccount() {
        if (account == 0)
            account = preferences.getLong(ACCOUNT_KEY, 0);
        return account;
    }

    public void setAccount(long account) {
        // The value is written synchronously with commit, so it is on disk when the method
        // returns.
        this.account = account;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(ACCOUNT_KEY, this.account);
        editor.commit();
    }

    public void setDialerShown(boolean dialerShown) {
        this.dialerShown = dialerShown;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(DIALER_SHOWN, dialerShown);
        editor.commit();
    }

    /**
     * Reads preferences directly; the dialerShown field is written but never read here.
     */
    public boolean getDialerShown() {
        return preferences.getBoolean(DIALER_SHOWN, false);
    }

    public String getRegId() {
        return preferences.getString(PROPERTY_REG_ID, "");
    }

    public int getRegAppId() {
        // Integer.MIN_VALUE is the "never stored" sentinel, so it cannot equal any real
        // versionCode a caller compares it with.
        return preferences.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
    }

    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String SEND_CONTACTS = "sendContacts";
    public static final String SHOW_SEND_CONTACTS = "showSendContacts";
    private static final String PROPERTY_APP_VERSION = "appVersion";

    public static final int NOTIFICATION_ID = 1;


    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     */
    public void setRegId(String regId, int versionCode) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        // Both values go out in one commit, so the ID and its version stay in step.
        editor.putInt(PROPERTY_APP_VERSION, versionCode);
        editor.commit();
    }

    /**
     * Returns the cached config or parses the stored JSON. If the string is missing, empty or
     * fails to parse, the result is null and the next call tries again.
     */
    public SipConfig getSipConfig() {
        if (sipConfig == null) {
            String sipConfig_str = preferences.getString(SIP_CONFIG_KEY, null);
            if (!TextUtils.isEmpty(sipConfig_str)) {
                try {
                    Gson gson = new Gson();
                    sipConfig = gson.fromJson(sipConfig_str, SipConfig.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return sipConfig;
    }

    /**
     * Gson writes a null config as the text "null", which getSipConfig later parses back to null
     * instead of removing the key.
     */
    public void setSipConfig(SipConfig sipConfig) {
        this.sipConfig = sipConfig;
        try {
            Gson gson = new Gson();
            String cfg = gson.toJson(this.sipConfig);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(SIP_CONFIG_KEY, cfg);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getLastNumber() {
        if (lastNumber == null) {
            lastNumber = preferences.getString(LAST_NUMBER_KEY, null);
        }
        return lastNumber;
    }

    /**
     * A null argument is ignored, and both the cached and the stored last number stay as they
     * were.
     */
    public void setLastNumber(String lastNumber) {
        // CHANAGE * to @
        if (lastNumber != null) {
            if (ContactHelper.isValidModifiedEmail(lastNumber)) {
                lastNumber = lastNumber.replace('*', '@');
            }
            this.lastNumber = lastNumber;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(LAST_NUMBER_KEY, lastNumber);
            editor.commit();
        }
    }


    /**
     * Follows the same lazy JSON loading as getSipConfig; a parse failure is printed and null is
     * returned.
     */
    public Trial getTrial() {
        if (trial == null) {
            String trial_str = preferences.getString(TRIAL_KEY, null);
            if (!TextUtils.isEmpty(trial_str)) {
                try {
                    Gson gson = new Gson();
                    Trial result = gson.fromJson(trial_str, Trial.class);
                    trial = result;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return trial;
    }

    public void setTrial(Trial trial) {
        this.trial = trial;
        try {
            Gson gson = new Gson();
            String trial_str = gson.toJson(this.trial);
            SharedPreferences.Editor editor = preferences.edit();
            // Unlike the SIP config, a null trial removes the key, so nothing stale is left to
            // parse.
            if (trial == null) {
                editor.remove(TRIAL_KEY);
            } else {
                editor.putString(TRIAL_KEY, trial_str);
            }
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // user phone number
    public String getUserPhoneNumber() {
        // While nothing is stored, the cache stays null and preferences are read again on each
        // call.
        if (userPhoneNumber == null)
            userPhoneNumber = preferences.getString(CURR_PHONE, null);
        return userPhoneNumber;
    }

    public void setUserPhoneNumber(String userPhoneNumber) {
        this.userPhoneNumber = userPhoneNumber;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(CURR_PHONE, this.userPhoneNumber);
        editor.commit();
    }

    // popup for "TVOJ BROJ"
    public boolean shouldWeShowPopup() {
        if (tvojBrojPopupShown == null)
            tvojBrojPopupShown = preferences.getString(POPUP_TVOJ_BROJ_KEY, null);

        // True only while no string has been stored for the popup key.
        return (tvojBrojPopupShown == null);
    }

    /**
     * Storing null removes the key under SharedPreferences rules, so after setShowPopup(null) the
     * popup is reported as not yet shown.
     */
    public void setShowPopup(String show_yes) {

        this.tvojBrojPopupShown = show_yes;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(POPUP_TVOJ_BROJ_KEY, this.tvojBrojPopupShown);
        editor.commit();
    }

    // aliases
    public AliasList getAliases() {
        if (aliases == null) {
            String aliases_str = preferences.getString(ALIASES_KEY, null);
            if (!TextUtils.isEmpty(aliases_str)) {
                try {
                    Gson gson = new Gson();
                    aliases = gson.fromJson(aliases_str, AliasList.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return aliases;
    }

    public boolean isSim_globaltel_shown() {
        return sim_globaltel_shown;
    }

    public void setSim_globaltel_shown(boolean sim_globaltel_shown) {
        this.sim_globaltel_shown = sim_globaltel_shown;
    }

    /**
     * Normalizes the list before saving: only the first alias marked "1" stays default, and later
     * ones are reset to "0", so defaults 1,1,0 become 1,0,0. Any alias of type "app_sim" sets
     * hasSim to true, but nothing here sets it back to false. The list must be non-null and every
     * alias must have a non-null type.
     */
    public void setAliases(AliasList aliases_new) {
        boolean defaultFound = false;
        for (Alias a : aliases_new) {
            if (a.getType().equals("app_sim"))
                hasSim = true;
            if ("1".equalsIgnoreCase(a.getIsDefault())) {
                if (defaultFound) {
                    a.setIsDefault("0");
                } else {
                    defaultFound = true;
                }
            }
        }
        this.aliases = aliases_new;
        saveAliases();
    }

    /**
     * Writes the current cached list as JSON with commit; callers that change alias objects in
     * place must call it to keep preferences in step.
     */
    private void saveAliases() {
        try {
            Gson gson = new Gson();
            String aliases_str = gson.toJson(this.aliases);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(ALIASES_KEY, aliases_str);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first alias whose isDefault is "1", ignoring case, or null. getAliases loads the
     * list first, so the loop can read the field directly.
     */
    public Alias getDefaultAlias() {
        if (getAliases() != null) {
            for (Alias a : aliases) {
                if ("1".equalsIgnoreCase(a.getIsDefault())) {
                    return a;
                }
            }
        }
        return null;
    }

    /**
     * Matches the alias whose number is "hide", ignoring case.
     */
    public Alias getEmptyAlias() {
        if (getAliases() != null) {
            for (Alias a : aliases) {
                if ("hide".equalsIgnoreCase(a.getNumber())) {
                    return a;
                }
            }
        }
        return null;
    }


    /**
     * Clears the current default, then marks every alias with the same number, ignoring case, as
     * default. setAliases then keeps only the first of those and persists the list. If no number
     * matches, the list ends up with no default.
     */
    public void setDefaultAlias(Alias newAlias) {
        if (getDefaultAlias() != null) {
            getDefaultAlias().setIsDefault("0");
        }
        if (getAliases() != null) {
            for (Alias a : getAliases()) {
                if (a.getNumber().equalsIgnoreCase(newAlias.getNumber())) {
                    a.setIsDefault("1");
                }
            }
        }
        setAliases(getAliases());
    }

    /**
     * Only the first alias with a matching number is updated. The list is saved even when nothing
     * matched, and nothing happens when no aliases are cached or stored.
     */
    public void updateAlias(Alias newAlias) {
        if (getAliases() != null) {
            for (Alias a : getAliases()) {
                if (a.getNumber().equalsIgnoreCase(newAlias.getNumber())) {
                    a.update(newAlias);
                    break;
                }
            }
            saveAliases();
        }
    }

    public Long getCurrMessageThread() {
        return currMessageThread;
    }

    public void setCurrMessageThread(Long currMessageThread) {
        this.currMessageThread = currMessageThread;
    }

    public boolean getIsAuthorized() {
        // Reads preferences on every call, so a value written elsewhere through the public
        // preferences field is seen at once.
        authorized = preferences.getBoolean(AUTHORIZED_KEY, false);
        return authorized;
    }

    public void setIsAuthorized(boolean authorized) {
        this.authorized = authorized;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(AUTHORIZED_KEY, authorized);
        editor.commit();

    }

    public boolean getIsLogedIn() {
        logedIn = preferences.getBoolean(LOGIN_KEY, false);
        return logedIn;
    }

    public void setIsLogedIn(boolean logedIn) {
        this.logedIn = logedIn;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(LOGIN_KEY, logedIn);
        editor.commit();

    }

    /**
     * The stored or default URL is cached on first use. An empty or invalid cached value is
     * replaced by the built-in default only in memory; preferences keep the bad value.
     */
    public String getApiUrl() {
        if (apiUrl == null) {
            apiUrl = preferences.getString(API_URL_KEY, "https://www.voip-app.example/api6/");
        }
        if (TextUtils.isEmpty(apiUrl) || !URLUtil.isValidUrl(apiUrl)) {
            apiUrl = "https://www.voip-app.example/api6/";
        }
        return apiUrl;
    }

    /**
     * The value is not checked here; an invalid URL is caught only by getApiUrl, and null removes
     * the key.
     */
    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(API_URL_KEY, this.apiUrl);
        editor.commit();

    }


    /**
     * Deletes the cache directory itself along with its contents, and any exception is printed
     * rather than thrown.
     */
    public static void deleteCache(Context context) {
        try {
            App.deleteDir(context.getCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first: children go before their directory, because File.delete fails on a
     * non-empty directory. It stops at the first failure and returns false, which can leave part
     * of the tree. Null or a path that does not exist returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }


    public void logout() {
        // The cache is cleared first, before the authorized and logged-in flags are reset.
        deleteCache(getApplicationContext());
        setIsAuthorized(false);
        setIsLogedIn(false);

        Log.e("VESA", "########### logout");

        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(PROPERTY_REG_ID);
        editor.remove(SEND_CONTACTS);
        editor.remove(SHOW_SEND_CONTACTS);
        editor.remove(PROPERTY_APP_VERSION);

        editor.remove(ACCOUNT_KEY);
        editor.remove(SIP_CONFIG_KEY);
        editor.remove(LAST_NUMBER_KEY);
        editor.remove(TRIAL_KEY);
        editor.remove(CURR_PHONE);
        editor.remove(ALIASES_KEY);
        editor.remove(AUTHORIZED_KEY);
        editor.remove(EMAIL_KEY);
        editor.remove(LOGIN_KEY);
        editor.remove(API_URL_KEY);
        editor.remove(FREE_CONTACTS_KEY);
        editor.remove(CONTACTS_UPLOADED);
        editor.remove(PROFILE_KEY);
        // clear makes the commit wipe every key in the default preferences, including the
        // referrer, dialer, popup and country-prefix entries, and not only the keys removed above.
        editor.clear();
        editor.apply();
        editor.commit();

        // These cached fields are reset so lazy getters reload from the now-empty store. Fields
        // not listed here, such as referrer, the popup flag, the free-contacts list, the balance
        // and the SIM flags, keep their in-memory values.
        aliases = null;
        contactList = null;
        account = 0;
        sipConfig = null;
        lastNumber = null;
        userPhoneNumber = null;
        trial = null;
        currMessageThread = null;
        userEmail = null;
        apiUrl = null;
        profileData = null;
    }

    /**
     * Follows the same lazy-load pattern as getUserPhoneNumber.
     */
    public String getUserEmail() {
        if (userEmail == null) {
            userEmail = preferences.getString(EMAIL_KEY, null);
        }
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(EMAIL_KEY, this.userEmail);
        editor.commit();

    }

    /**
     * After logout the stored key is gone, but a referrer already cached stays in memory.
     */
    public String getReferrer() {
        if (referrer == null) {
            referrer = preferences.getString(REFERRER_KEY, null);
        }
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(REFERRER_KEY, this.referrer);
        editor.commit();

    }

    public Balance getCurrBalance() {
        return currBalance;
    }

    public void setCurrBalance(Balance currBalance) {
        this.currBalance = currBalance;
    }

    /**
     * Foreground is true while at least one screen is counted by visibleScreenPlus and not yet
     * removed by visibleScreenMinus.
     */
    public boolean isInForeground() {
        return visibleScreens > 0;
    }

    public List<Country> getTrialCountries() {
        return trialCountries;
    }

    /**
     * The argument is stored as the List<Country> field as it is, memory-only.
     */
    public void setTrialCountries(TrialCountries trialCountries) {
        this.trialCountries = trialCountries;
    }

    public Country getTrialCountry() {
        return trialCountry;
    }

    public void setTrialCountry(Country trialCountry) {
        this.trialCountry = trialCountry;
    }

    /**
     * Returns the epoch milliseconds of the last upload mark, or 0 if none was stored.
     */
    public long getContactsUploaded() {
        return preferences.getLong(CONTACTS_UPLOADED, 0);
    }

    public void setContactsUploaded() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(CONTACTS_UPLOADED, new Date().getTime());
        editor.commit();
    }

    public boolean getInCallState() {
        return InCallState;
    }

    /**
     * Persists the current time under IN_CALL_STATE, whether the flag is true or false; the
     * boolean itself stays only in memory.
     */
    public void setInCallState(boolean inCallState) {
        InCallState = inCallState;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(IN_CALL_STATE, new Date().getTime());
        editor.commit();
    }


    /**
     * Uses apply, so the write finishes in the background, unlike the commit used by most setters.
     * A null list removes the key.
     */
    public void setFreeContactsList(FreeContactsResponse freeContactsList) {
        this.freeContactsList = freeContactsList;
        try {
            Gson gson = new Gson();
            String trial_str = gson.toJson(this.freeContactsList);
            SharedPreferences.Editor editor = preferences.edit();
            if (freeContactsList == null) {
                editor.remove(FREE_CONTACTS_KEY);
            } else {
                editor.putString(FREE_CONTACTS_KEY, trial_str);
            }
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing, empty or unparsable stored value leaves the result null and is retried on the
     * next call.
     */
    public FreeContactsResponse getFreeContactsList() {
        if (freeContactsList == null) {
            String trial_str = preferences.getString(FREE_CONTACTS_KEY, null);
            if (!TextUtils.isEmpty(trial_str)) {
                try {
                    Gson gson = new Gson();
                    freeContactsList = gson.fromJson(trial_str, FreeContactsResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return freeContactsList;

    }

    /**
     * Scans the whole list and returns the last alias of type "app_sim", unlike getDefaultAlias,
     * which returns the first match.
     */
    public Alias getAppSim() {
        Alias ret = null;
        if (getAliases() == null)
            return ret;
        for (Alias a : getAliases()) {
            if (a.getType().equals("app_sim"))
                ret = a;
        }
        return ret;
    }

    public ProfileData getProfileData() {
        if (profileData == null) {
            String profile_str = preferences.getString(PROFILE_KEY, null);
            if (!TextUtils.isEmpty(profile_str)) {
                try {
                    Gson gson = new Gson();
                    profileData = gson.fromJson(profile_str, ProfileData.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return profileData;
    }

    /**
     * Written with apply; a null profile is stored as "null", which getProfileData parses back to
     * null.
     */
    public void setProfileData(ProfileData profileData) {
        this.profileData = profileData;
        try {
            Gson gson = new Gson();
            String json = gson.toJson(this.profileData);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(PROFILE_KEY, json);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<CountryCode> getCountryCodes() {
        return countryCodes;
    }

    /**
     * Memory-only; the list is gone after a process restart.
     */
    public void setCountryCodes(CountryCodes countryCodes) {
        this.countryCodes = countryCodes;
    }

    public CountryCode getMyCountyCode() {
        return myCountyCode;
    }

    /**
     * Only the prefix is persisted, and getMyHcPrefix reads it back; the CountryCode object itself
     * is memory-only. A null argument makes the prefix read throw inside the try, so the field
     * becomes null while the stored prefix stays as it was.
     */
    public void setMyCountyCode(CountryCode myCountyCode) {
        this.myCountyCode = myCountyCode;
        try {

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(MY_COUNTRY_PREFIX_KEY, myCountyCode.prefix);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Long getMsgId() {
        return msgId;
    }

    /**
     * Memory-only; restarts from 0 in a new process.
     */
    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    /**
     * An empty or missing stored prefix is returned as null, so callers only need a null check.
     */
    public String getMyHcPrefix() {
        String ret = preferences.getString(MY_COUNTRY_PREFIX_KEY, null);
        if (TextUtils.isEmpty(ret))
            return null;
        else
            return ret;
    }

    /**
     * The SIM serial and reminder date live only in memory and are lost on restart.
     */
    public String getSim_serial() {
        return sim_serial;
    }

    public void setSim_serial(String sim_serial) {
        this.sim_serial = sim_serial;
    }

    public Date getSim_reminder() {
        return sim_reminder;
    }

    public void setSim_reminder(Date sim_reminder) {
        this.sim_reminder = sim_reminder;
    }

    public boolean isHasSim() {
        return hasSim;
    }

    public void setHasSim(boolean hasSim) {
        this.hasSim = hasSim;
    }

    /**
     * Null and empty both map to "GOOGLE", so callers always get a non-empty name.
     */
    public String getPlatform() {
        return TextUtils.isEmpty(platform) ? "GOOGLE" : platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

}
