package com.norrenix.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.VelocityTracker;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.norrenix.App;
import com.norrenix.CleanerService;
import com.norrenix.NetworkChangeReceiver;
import com.norrenix.R;
import com.norrenix.UploadContactsJobService;
import com.norrenix.UploadContactsService;
import com.norrenix.adapters.CallLogAdapter;
import com.norrenix.adapters.MainPagerAdapter;
import com.norrenix.messaging.GroupChat;
import com.norrenix.models.Alias;
import com.norrenix.models.AliasList;
import com.norrenix.models.AppUpdateResponse;
import com.norrenix.models.Balance;
import com.norrenix.models.CallLogItem;
import com.norrenix.models.CountryCode;
import com.norrenix.models.CountryCodes;
import com.norrenix.models.SimCardConnect;
import com.norrenix.models.SipConfig;
import com.norrenix.models.SwitchToEmail;
import com.norrenix.models.TrialCountries;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;
import com.norrenix.ui.AlertDialogListener;
import com.norrenix.ui.ConfirmDialogListener;
import com.norrenix.utils.LinphoneHelper;
import com.norrenix.utils.MessageHelper;
import com.norrenix.utils.NetworkHelper;
import com.norrenix.utils.PermissionHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListener;
import org.linphone.core.CoreListenerStub;
import org.linphone.settings.LinphonePreferences;

/**
 * Builds on PayableActivity and overrides its alias-loading hooks and onCallerIDHiddenConfirmed;
 * the dialog helpers, updateAliases, startNumberActivity and similar calls without a definition in
 * this class come from that superclass.
 */
public class LinphoneActivity extends PayableActivity{



	/**
	 * Request code for TransferCreditActivity; a RESULT_OK return with this code makes
	 * onActivityResult reload the balance.
	 */
	private static final int TRANSFER_CREDIT_ACTION = 54321;
	/**
	 * Compared with the "ThreadActivity" int extra of the creating or a new intent; when it
	 * matches and a "group" parcelable is present, that group chat is opened.
	 */
	public static final int MESSAGE_ACTIVITY = 13;
	/**
	 * Expected in the "action" extra returned by the call screen, in which case onActivityResult
	 * opens the buy-credit dialog.
	 */
	public static final int BUY_NUMBER_ACTIVITY = 14;
	public static final int MESSAGE_MAP_ACTIVITY = 131;
	public static final int MESSAGE_IMAGE_ACTIVITY = 132;
	public static final int ALIASES_ACTIVITY = 15;
	/**
	 * Request code for InCallActivity, and also the "PreviousActivity" extra value that makes
	 * onResume skip reopening the call screen.
	 */
	private static final int CALL_ACTIVITY = 19;
	private ViewPager main_pager;
	/**
	 * Firebase token as resolved by initApp; an empty string means a new one must be fetched, and
	 * onCreate compares it with the stored token to decide on the welcome screen. It stays null
	 * when Play services are unavailable, and that comparison is then skipped.
	 */
	private String regid;
	/**
	 * Created in onCreate on the main thread; ServiceWaitThread posts onServiceReady through it so
	 * the core listener is attached on the main thread rather than on the polling thread.
	 */
	private Handler mHandler;

	/**
	 * False while a balance request is pending; together with aliasLoaded it gates
	 * displayCreditAliasNotification, so the check runs only after both loads have ended, whether
	 * they succeeded or failed.
	 */
	private boolean balanceLoaded;

	private CallLogAdapter callLogAdapter;




	private CallLogAdapter.HistoryListener historyListener;

	private AlertDialog dialog;

	private PagerSlidingTabStrip pager_tabs;

	/**
	 * Opens IncomingCallActivity when a call starts ringing, unless this activity is closing, and
	 * refreshes the missed-call badge from the core's counter when a call is released.
	 */
	private CoreListener mListener = new CoreListenerStub() {
		@Override
		public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
			if (state == Call.State.IncomingReceived && !isFinishing()) {
				startActivity(new Intent(LinphoneActivity.this, IncomingCallActivity.class));
			} else if (state == Call.State.Released) {
				displayMissedCalls(core.getMissedCallsCount());
			}
		}
	};

	/**
	 * Static handle to the live activity, set in onCreate and cleared in onDestroy, so
	 * isInstanciated and instance() report nothing before creation and after destruction.
	 */
	private static LinphoneActivity instance;

	/**
	 * Application context set in onCreate before initApp reads the files directory through it; the
	 * network receiver is registered and unregistered on this same context, which Android requires
	 * for the onResume and onPause pairing.
	 */
	private Context context;

	private MainPagerAdapter mainPagerAdapter;

	/**
	 * A fresh receiver is made in each onResume; onPause unregisters it and nulls the field, so a
	 * second onPause does not unregister it twice.
	 */
	private NetworkChangeReceiver netBroadcastReceiver;

	/**
	 * On the re-login local broadcast, attaches mListener to whatever core LinphoneManager holds
	 * at that moment so its call events reach this screen; any exception is only printed.
	 */
	private final BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (isFinishing()) {
				return;
			}

			try {
				Core core = LinphoneManager.getCore();
				if (core != null)
					core.addListener(mListener);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}


	};

	/**
	 * Token that was stored under a different app version; while it is non-empty, continueAppInit
	 * sends it with the new token to the server instead of starting Linphone.
	 */
	private String oldRegid;
	/**
	 * Request code for the Google sign-in intent; onActivityResult handles it whatever the result
	 * code, because a cancelled or failed sign-in surfaces as an ApiException from the returned
	 * task.
	 */
	int RC_SIGN_IN = 0;
	/**
	 * Built anew in each onStart; signIn relies on it, so signIn must not run before the first
	 * onStart.
	 */
	GoogleSignInClient mGoogleSignInClient;

	private boolean aliasLoaded = false;

	/**
	 * Refreshes the unread-messages badge on each message-received local broadcast while the
	 * activity is not finishing.
	 */
	private final BroadcastReceiver messageReceived = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!isFinishing()) {
				displayNewMessages(MessageHelper.getUnreadMessageCount());
			}
		}
	};

	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Prepares Google sign-in asking for the email and an ID token bound to the server client id,
	 * copies the email of an already signed-in account into App, then makes sure the Linphone
	 * service runs and the listener gets attached.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		String serverClientId = getString(R.string.server_client_id);

		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.requestIdToken(serverClientId)
				.build();

		mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
		// check for existing Google Sign In account, if the user is already signed in
		// the GoogleSignInAccount will be non-null.
		if (account != null && account.getEmail()!=null)
			App.getApp().setUserEmail(account.getEmail());


		// When the service is already ready onServiceReady runs at once; otherwise the service is
		// started and ServiceWaitThread polls until it is ready, then calls onServiceReady on the
		// main thread.
		if (LinphoneService.isReady()) {
			Log.e("VESA","LinphoneActivity - onStart isReady");

			onServiceReady();
		} else {
			// Only the first call to Linphone Activity needs to do this

			Log.e("VESA","LinphoneActivity - onStart startService"+LinphoneManager.getCore());
			startService(new Intent().setClass(this, LinphoneService.class));
			new ServiceWaitThread().start();
		}

		// A stored user identifier without "@" is treated as a non-email account, and the
		// migration dialog is offered on each onStart until that changes.
		if(App.getApp().getUserEmail()!=null && !App.getApp().getUserEmail().contains("@")){
			Log.e("VESA","Virtual SIM migration");
			migration();
		}
	}


	/**
	 * Attaches mListener to the current core when one exists; called from onStart directly or from
	 * ServiceWaitThread once LinphoneService reports ready.
	 */
	private void onServiceReady() {
		Core core = LinphoneManager.getCore();
		if (core != null) {
			core.addListener(mListener);
		}
		if (getIntent().getExtras() != null) {
			String extraToStart = getIntent().getExtras().getString("Activity", null);
		}
	}


	/**
	 * Order matters here: the locale is applied first so setContentView inflates localized
	 * strings, context is set before initApp uses it, and the pager is built after the startup
	 * checks, which may already have sent the user to the welcome screen.
	 */
	@SuppressLint("MissingPermission")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Uses "sr" unless the "language_en" flag in the "ProtectedApps" preferences is true, in
		// which case "en"; both the JVM default locale and the base context's resources are
		// switched.
		SharedPreferences preferences = getSharedPreferences("ProtectedApps", Context.MODE_PRIVATE);
		String lang1 = "sr";
		if(preferences.getBoolean("language_en",false)){
			lang1 = "en";
		}
		Locale locale = new Locale(lang1);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
		Log.d("VESA","LOCALE #################WHATTT LLLLL"+Locale.getDefault().getLanguage());


		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


		context = getApplicationContext();
		// Counterpart of the registerShutDown call made in onDestroy when the service was not
		// ready; it runs only on API levels above Gingerbread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			LinphoneHelper.cancelShutDown(context);
		}

		initApp();
		mHandler = new Handler();

		if(getSupportActionBar()!=null){
			getSupportActionBar().hide();
		}

		 instance = this;

		setContentView(R.layout.activity_home);
		Log.d("VESA","###########----IF" + App.getApp().getSipConfig()+"--"+App.getApp().getAccount() + "--" + regid + "----#---" + App.getApp().getRegId());

		// Goes to the welcome screen when there is no SIP config, the account is 0, no token is
		// stored, or the token resolved by initApp differs from the stored one; for example, after
		// an app update getRegistrationId returns "" while the stored token is non-empty, so ""
		// differs and the welcome screen opens.
		if (App.getApp().getSipConfig() == null || App.getApp().getAccount() == 0 || App.getApp().getRegId() == null || (regid != null && !regid.equals(App.getApp().getRegId()))) {//proveri regid
			Log.d("VESA","###########----IF");
			startWelcomeActivity();
		}
		else {
			Log.d("VESA","###########----ELSE");

			// Contact upload is considered only when the user opted in earlier and the contact
			// permissions are held (PermissionHelper may ask for them); the profile check runs for
			// every configured account.
			if(sendContacts() && PermissionHelper.hasPermissionsAskApprove(LinphoneActivity.this,Manifest.permission.WRITE_CONTACTS,
					Manifest.permission.READ_CONTACTS) ){
				Log.d("VESA","###########----PermissionHelper");

				if (App.getApp().getSipConfig() != null || App.getApp().getAccount() == 0) {
					contactsallow();
				}
			}
			checkIsProfileSubmitted();

		}


		main_pager = findViewById(R.id.main_pager);
		pager_tabs = findViewById(R.id.pager_tabs);

		// Elevation exists only from API 21, so older devices show the tab strip without a shadow.
		if (Build.VERSION.SDK_INT >= 21) {
			pager_tabs.setElevation(getResources().getDimensionPixelSize(R.dimen.tab_elevation));
		}
		findViewById(R.id.pager_tabs).getRootView().setBackgroundColor(getResources().getColor(android.R.color.white));
		// Swiping hides the soft keyboard; selecting a page clears the dialer-shown flag, ends a
		// fake drag left running, refreshes the options menu and, for page 2, clears missed calls.
		pager_tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				Log.e("MILICA","LINPHONE - onPageScrolled");
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(main_pager.getWindowToken(), 0);
			}

			@Override
			public void onPageSelected(int position) {
				App.getApp().setDialerShown(false);
				// endFakeDrag reads the pager's velocity tracker, so _prepareDrag first makes sure
				// one exists by beginning a fake drag when it is missing.
				if(main_pager!=null && main_pager.isFakeDragging()){
					_prepareDrag(main_pager);
					main_pager.endFakeDrag();
				}

				supportInvalidateOptionsMenu();
				// Selecting page 2 zeroes the badge first and then resets the core's counter, so
				// the next Released event counts missed calls from zero.
				if(position == 2) {
					if (LinphoneManager.getCore() != null) {
						displayMissedCalls(0);
						LinphoneManager.getCore().resetMissedCallsCount();
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});



		mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(),context);
		main_pager.setAdapter(mainPagerAdapter);
		pager_tabs.setViewPager(main_pager);
		// Starts on page 2 without animation; an offscreen limit of 5 keeps up to five pages on
		// each side alive, so tab fragments are not rebuilt while swiping.
		main_pager.setCurrentItem(2,false);
		main_pager.setOffscreenPageLimit(5);

		// Both local receivers registered in onCreate are unregistered in onDestroy rather than
		// onPause, so they keep working while the activity is in the background.
		LocalBroadcastManager.getInstance(this).registerReceiver(messageReceived,
				new IntentFilter("com.virtualsimapp.messagereceived"));

		// Same message-thread check as onNewIntent, applied to the intent that created the
		// activity.
		if(getIntent()!=null && getIntent().getIntExtra("ThreadActivity",0)==MESSAGE_ACTIVITY && getIntent().getParcelableExtra("group")!=null){
			startMessageSendIntent(getIntent());
		}

		LocalBroadcastManager.getInstance(this).registerReceiver(serviceReceiver,
				new IntentFilter("com.virtualsimapp.register.relogin"));

		// Handles a call or buy-credit URI carried by the creating intent.
		handleUriData(getIntent());


	}

	/**
	 * Unlike hidePager there is no null check, so this is valid only after onCreate has found the
	 * tab strip.
	 */
	public void hidePagerWithoutDrag(){
		pager_tabs.setVisibility(View.GONE);

	}

	public void showPagerWithoutDrag(){
		pager_tabs.setVisibility(View.VISIBLE);
	}

	public void hidePager(){
		if(pager_tabs!=null)
			pager_tabs.setVisibility(View.GONE);

	}

	public ViewPager getPager(){
		return main_pager;
	}

	/**
	 * Besides showing the tabs, ends a leftover fake drag, preparing the velocity tracker first
	 * just as the page listener does.
	 */
	public void showPager(){
		if(pager_tabs!=null)
			pager_tabs.setVisibility(View.VISIBLE);
		if(main_pager!=null && main_pager.isFakeDragging()){
			_prepareDrag(main_pager);
			main_pager.endFakeDrag();
		}
	}




	/**
	 * Shows the contact-upload consent dialog at most once, tracked by "showSendContacts" in
	 * "ProtectedApps"; later calls go straight to sendContactsIfNeeded, which acts on the stored
	 * "sendContacts" answer.
	 */
	public void contactsallow(){

		Log.d("VESA","###########----IF contactsallow");
		SharedPreferences protectedApps_sharedPreferences = getSharedPreferences("ProtectedApps", MODE_PRIVATE);
		boolean showSendContacts = protectedApps_sharedPreferences.getBoolean("showSendContacts", false);
		SharedPreferences.Editor editor = protectedApps_sharedPreferences.edit();
		Log.d("VESA","###########----IF contactsallow showSend"+showSendContacts);


		Log.d("VESA","###########----IF contactsallow showSendContactsshowSendContacts");
		if (!showSendContacts) {
			// The dialog cannot be dismissed by back or an outside touch; the icon and the cancel
			// button store false (the icon also shows a toast), accept stores true and starts the
			// upload, and the privacy button opens WebviewActivity with action 1 while leaving the
			// dialog up.
			PrettyDialog pDialog = new PrettyDialog(this);
			pDialog.setCancelable(false);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setTitle(getString(R.string.info))
					.setMessage(getString(R.string.allow_contacts))
					.setIcon(R.drawable.pdlg_icon_info, R.color.primary, new PrettyDialogCallback() {
						@Override
						public void onClick() {
							pDialog.dismiss();
							editor.putBoolean("sendContacts", false);
							editor.commit();
							editor.apply();
							Toast.makeText(LinphoneActivity.this, getString(R.string.allow_contacts_toast), Toast.LENGTH_LONG).show();
						}
					})
					.addButton( getString(R.string.accept_upload), R.color.pdlg_color_white, R.color.primary, new PrettyDialogCallback() {
						@Override
						public void onClick() {
							pDialog.dismiss();
							editor.putBoolean("sendContacts", true);
							editor.commit();
							editor.apply();
							sendContactsIfNeeded();
						}
					})
					.addButton( getString(R.string.cancel_upload), R.color.pdlg_color_white, R.color.primary, new PrettyDialogCallback() {
						@Override
						public void onClick() {
							pDialog.dismiss();
							editor.putBoolean("sendContacts", false);
							editor.commit();
							editor.apply();
						}
					})
					.addButton( getString(R.string.view_privacy), R.color.pdlg_color_white, R.color.primary, new PrettyDialogCallback() {
						@Override
						public void onClick() {

							Intent i = new Intent(getApplicationContext(), WebviewActivity.class);
							i.putExtra("action", 1);
							startActivity(i);

						}
					})
					.show();
			// The shown flag is written as soon as the dialog appears, not when it is answered, so
			// leaving the app before answering keeps "sendContacts" at its prior value (false by
			// default) and the dialog does not return.
			editor.putBoolean("showSendContacts", true);
			editor.apply();
		}else{
			sendContactsIfNeeded();
		}
	}

	/**
	 * Offers moving the account to email login; OK dismisses and starts Google sign-in, while
	 * "later" only dismisses, so onStart offers it again next time.
	 */
	public void migration(){
		Log.e("VESA","LinphoneActivity - onStart migration "+NetworkHelper.getIMSI(this));

		Log.e("VESA","LinphoneActivity - onStart migration - ");

		final PrettyDialog pDialog = new PrettyDialog(this);
		pDialog
				.setTitle(getString(R.string.switch_to_email_title))
				.setMessage(getString(R.string.switch_to_email))
				.setIcon(R.drawable.pdlg_icon_info, R.color.primary, new PrettyDialogCallback() {
					@Override
					public void onClick() {
					}
				})
				.addButton(getString(R.string.ok), R.color.pdlg_color_white, R.color.primary, new PrettyDialogCallback() {
					@Override
					public void onClick() {
						pDialog.dismiss();
						signIn();
					}
				})
				.addButton(getString(R.string.later), R.color.pdlg_color_white, R.color.primary, new PrettyDialogCallback() {
					@Override
					public void onClick() {
						pDialog.dismiss();
					}
				})
				.show();

	}




	/**
	 * Reads the stream line by line and appends "\n" after every line, so "a\nb" yields "a\nb\n"
	 * and an empty stream yields ""; closing the reader closes the stream too, and read errors
	 * propagate to the caller.
	 */
	public static String convertStreamToString(InputStream is)

			throws Exception {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));

		StringBuilder sb = new StringBuilder();

		String line = null;

		while ((line = reader.readLine()) != null) {

			sb.append(line).append("\n");

		}

		reader.close();

		return sb.toString();

	}


	/**
	 * Entry of the startup chain, also rerun by the network-error retry and after permission
	 * request 2 is granted; it logs the size of the Linphone config file, then resolves the
	 * Firebase token and continues with checkBaseUrl directly or through registerInBackground.
	 */
	private void initApp() {
		Log.d("VESA","initApp");

		File file = new File(context.getFilesDir().getAbsolutePath() + "/.linphonerc");
		if(file.exists()){
			try {
				FileInputStream is = new FileInputStream(file);
				// the config holds account credentials, so only its size is logged
				Log.d("VESA","#####Ima"+convertStreamToString(is).length());
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			Log.d("VESA","#####NEMAAAA");

		}

		// Without Play services only the log above happens, regid stays null and the server chain
		// is not started from here.
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)==ConnectionResult.SUCCESS) {
			if (checkPlayServicesNew()) {
				regid = getRegistrationId(context);
				// An empty token (none stored, or stored under another app version) needs a fresh
				// one; registerInBackground continues to checkBaseUrl by itself once it gets it.
				if(regid!= null && regid.isEmpty()){
					registerInBackground();
				}else{
					checkBaseUrl(regid);
				}

			}
		}
	}

	/**
	 * Returns true only when Play services are usable; a user-resolvable problem shows Google's
	 * resolution dialog with request code 9000, and any other problem finishes the activity.
	 */
	private boolean checkPlayServicesNew() {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(this);
		if (result != ConnectionResult.SUCCESS) {
			if(googleAPI.isUserResolvableError(result)) {
				googleAPI.getErrorDialog(this, result,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			else {
				Log.d("VESA", "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}


	/**
	 * Same check for any activity, but with request code 2404 and without finishing on an
	 * unresolvable error.
	 */
	public boolean isGooglePlayServicesAvailable(Activity activity) {
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
		if(status != ConnectionResult.SUCCESS) {
			if(googleApiAvailability.isUserResolvableError(status)) {
				googleApiAvailability.getErrorDialog(activity, status, 2404).show();
			}
			return false;
		}
		return true;
	}


	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;


	/**
	 * Variant built on GooglePlayServicesUtil with the same outcomes as checkPlayServicesNew.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				finish();
			}
			return false;
		}
		return true;
	}


	/**
	 * Returns the stored token only when it was saved under the current app version code. Example:
	 * stored under version 41 while running 42, the token is kept in oldRegid and "" is returned,
	 * so a new token is fetched and later reported through updateRegId.
	 */
	private String getRegistrationId(Context context) {
		String registrationId = App.getApp().getRegId();
		if (registrationId.isEmpty()) {
			return "";
		}
		int registeredVersion = App.getApp().getRegAppId();
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			oldRegid = registrationId;
			return "";
		}
		return registrationId;
	}


	/**
	 * versionCode of this package; a missing package is turned into a RuntimeException.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}


	/**
	 * Saves the token together with the current version code, which getRegistrationId compares on
	 * the next start.
	 */
	private void storeRegistrationId(Context context, String regId) {
		final int appVersion = getAppVersion(context);
		App.getApp().setRegId(regId, appVersion);
	}

	/**
	 * Fetches the default API base URL; a non-empty answer replaces the stored one before the
	 * update check runs. Failures stop the chain: a network error offers a retry, any other error
	 * shows an alert that finishes the activity when confirmed. The isFinishing guards drop
	 * answers that arrive after the activity began closing.
	 */
	private void checkBaseUrl(final String regid){
		Log.d("VESA","checkBaseUrl");

		Api.getInstance().getDefaultUrl(new RequestListener<String>() {
			@Override
			public void onRequestFailure(VolleyErrorPlus error) {
				if(isFinishing()){return;}
				checkAuthorization(error);
				if (error.isNetworkError()) {
					openErrorDialog();
				} else {
					showAlertDialog(getString(R.string.error_title), getString(R.string.common_error), false, new AlertDialogListener() {
						@Override
						public void onConfirmed() {
							finish();
						}
					}, "START_OTHER_ERROR");
				}
			}

			@Override
			public void onRequestSuccess(String result) {
				if(isFinishing()){return;}
				if (!TextUtils.isEmpty(result)) {
					App.getApp().setApiUrl(result);
				}
				checkAppUpdate(regid);
			}

		});
	}

	/**
	 * A failed update check does not block startup; when an update is available the user is sent
	 * to the store and this activity finishes, so startup goes no further.
	 */
	private void checkAppUpdate(final String regid){

		Log.d("VESA","checkAppUpdate");

		Api.getInstance().checkUpdate(new RequestListener<AppUpdateResponse>() {
			@Override
			public void onRequestFailure(VolleyErrorPlus error) {
				if(isFinishing()){return;}
				checkAuthorization(error);
				continueAppInit(regid);
			}

			@Override
			public void onRequestSuccess(AppUpdateResponse result) {
				if (result == null || ! result.update_available) {
					continueAppInit(regid);
				} else {
					showAlertDialog(null, String.format(getString(R.string.update_available), getString(R.string.app_name)), getString(R.string.download), false, new AlertDialogListener() {
						@Override
						public void onConfirmed() {
							startMarketActivity();
							finish();
						}
					}, "UPDATE_APP_TAG");
				}
			}
		});

	}

	/**
	 * Branches on state: a token saved under an older app version is first reported through
	 * updateRegId; otherwise a configured account (SIP config and non-zero account) starts
	 * Linphone, and an unconfigured one loads all country codes at once and the device's own
	 * country code one second later.
	 */
	private void continueAppInit(String regid){
		Log.d("VESA","continueAppInit"+regid);
		if(!TextUtils.isEmpty(oldRegid)&& oldRegid != null) {
			updateRegId(oldRegid, regid);
		}else {
			if (App.getApp().getSipConfig() != null && App.getApp().getAccount() != 0) {
				Log.d("VESA", "initLinphone");
				initLinphone();
				dismissProgressDialog();
			} else {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						getMyCountryCode();

					}
				}, 1000);
				getAllCountryCodes();

			}
		}
	}

	/**
	 * Tells the server the old token is replaced by the new one. On success the current Firebase
	 * token is read again and stored if it differs, then Linphone starts or, with no account, the
	 * welcome screen opens. It is also reached from updateFirebaseRegistrationToken during
	 * onResume, so these outcomes can follow a resume as well.
	 */
	private void updateRegId(String oldRegid, String newRegid) {

		Api.getInstance().updateAppId(oldRegid, newRegid, new RequestListener<Integer>() {
			@Override
			public void onRequestFailure(VolleyErrorPlus error) {
				checkAuthorization(error);

				if (error.isNetworkError()) {
					openErrorDialog();
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.common_error), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onRequestSuccess(Integer result) {
				checkAndStoreFirebaseRegistrationToken();
				if (App.getApp().getSipConfig() != null && App.getApp().getAccount() != 0) {
					Log.d("VESA", "onRequestSuccess setRegId");
					initLinphone();
				} else {
					startWelcomeActivity();
				}
			}
		});
	}

	/**
	 * Stores a non-empty trial-country list and opens the welcome screen whether the request
	 * succeeds or fails.
	 */
	private void getTrialCountries() {
		Api.getInstance().getTrialCountries(NetworkHelper.getMACAddress(LinphoneActivity.this), new RequestListener<TrialCountries>() {
			@Override
			public void onRequestFailure(VolleyErrorPlus error) {
				if(isFinishing()){return;}
				checkAuthorization(error);
				startWelcomeActivity();
			}

			@Override
			public void onRequestSuccess(TrialCountries result) {
				if(isFinishing()){return;}
				if (result != null && result.size() > 0) {
					App.getApp().setTrialCountries(result);
				}
				startWelcomeActivity();
			}
		});
	}

	/**
	 * Failures are ignored, and only a non-empty list replaces the stored country codes.
	 */
	private void getAllCountryCodes() {
		Api.getInstance().getAllCountryCodes(new RequestListener<CountryCodes>() {
			@Override
			public void onRequestFailure(VolleyErrorPlus error) {
				if(isFinishing()){return;}
			}

			@Override
			public void onRequestSuccess(CountryCodes result) {
				if (result != null && result.size() > 0) {
					App.getApp().setCountryCodes(result);
				}
			}
		});
	}

	/**
	 * Looks the country up by the value NetworkHelper.getIMSI returns; failures are ignored and a
	 * null answer leaves the stored value unchanged.
	 */
	private void getMyCountryCode() {
		Api.getInstance().getCountryCodeByImsi(NetworkHelper.getIMSI(LinphoneActivity.this), new RequestListener<CountryCode>() {
			@Override
			public void onRequestFailure(VolleyErrorPlus error) {
				if(isFinishing()){return;}
			}

			@Override
			public void onRequestSuccess(CountryCode result) {
				if (result != null) {
					App.getApp().setMyCountyCode(result);
				}
			}
		});
	}


	/**
	 * Finishes this activity and suppresses the transition animation so the switch looks
	 * immediate.
	 */
	private void startWelcomeActivity() {

		Log.d("VESA","startWelcomeActivity");
		Intent intent = new Intent(LinphoneActivity.this, WelcomeActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}

	public static boolean isInstanciated() {
		return instance != null;
	}

	public static LinphoneActivity instance() {


		return instance;
	}

	/**
	 * Handles URI and message-thread requests for an intent delivered to the running activity.
	 * Since setIntent is not called, getIntent() still returns the original intent, so onResume
	 * reads "PreviousActivity" from that one.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleUriData(intent);
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			if (bundle.getInt("ThreadActivity", 0) == MESSAGE_ACTIVITY && bundle.getParcelable("group") != null) {
				startMessageSendIntent(intent);
			}
		}
	}

	private void startMessageSendIntent(Intent intent){
		GroupChat group = intent.getParcelableExtra("group");
		startSingleGroup(group);
	}

	/**
	 * Undoes onResume's network receiver registration. For an unconfigured account it resets
	 * "PreviousActivity" to 0, so the next onResume does not take it for a return from the call
	 * screen.
	 */
	@Override
	protected void onPause() {
		Log.d("VESA","PAUZAAAAAA");

		if (dialog != null) {
			dialog.dismiss();
		}
		if (netBroadcastReceiver != null) {
			context.unregisterReceiver(netBroadcastReceiver);
			netBroadcastReceiver = null;
		}

		if(App.getApp().getSipConfig() == null || App.getApp().getAccount() == 0){
			getIntent().putExtra("PreviousActivity", 0);
		}


		super.onPause();
	}

	/**
	 * Code 1 ignores the outcome. Code 2: on grant the startup chain reruns and every fragment
	 * gets the result; on denial the whole task closes, while an empty result (an interrupted
	 * request) changes nothing. Code 3: a grant shows a toast, anything else, including an empty
	 * result, closes the task.
	 */
	@Override
	public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
		switch (permsRequestCode) {
			case 1: {
				if (grantResults.length > 0) {
					boolean readAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
				}
				return;
			}
			case 2: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					initApp();
					for (Fragment fragment : getSupportFragmentManager().getFragments()) // the contacts list loads
						fragment.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
				}
				else if (grantResults.length > 0) { // empty: interrupted by another open request, not denied
					finishAffinity();
				}
				return;
			}
			case 3: {


				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(this, "Permission granted", Toast.LENGTH_SHORT).show();
				} else {
					finishAffinity();
				}
				return;
			}
		}
	}

	@Override
	protected void onResume() {
		// With Play services, checks the stored token against Firebase's and subscribes to the
		// topic whose name has spaces turned into underscores, since topic names cannot contain
		// spaces.
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)==ConnectionResult.SUCCESS) {
			updateFirebaseRegistrationToken();
			FirebaseMessaging.getInstance().subscribeToTopic("Virtual SIM".replace(' ', '_')).addOnSuccessListener(new OnSuccessListener<Void>() {
				@Override
				public void onSuccess(Void aVoid) {
					Log.d("VESA", "Success subscribeToTopic " + "Virtual SIM".replace(' ', '_'));
				}
			});
			Log.d("VESA", "WHAAAT App.getApp().getRegId() " + App.getApp().getRegId());
		}
		// Registered on each resume and unregistered in onPause.
		IntentFilter netIntentFilter = new IntentFilter ( ConnectivityManager.CONNECTIVITY_ACTION );
		netBroadcastReceiver = new NetworkChangeReceiver ();
		context.registerReceiver( netBroadcastReceiver, netIntentFilter );

		if (LinphoneManager.getCore() != null)
		{
			LinphoneManager.getCore().enterForeground();
		}



		SipConfig sipConfig = App.getApp().getSipConfig();
		App.getApp().setSipConfig(sipConfig);

		if (App.getApp().getSipConfig() != null) {
			long account = App.getApp().getAccount();
		}

		// When the phone-state permission is missing, it is requested in one batch together with
		// storage, audio and contact permissions.
		if (!PermissionHelper.hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
			PermissionHelper.hasPermissionsAskApproveBulk(this, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
		}

	    // Reruns the contact upload on each resume while the user has opted in and reading
	    // contacts is allowed.
	    if(sendContacts() && PermissionHelper.hasPermissionsAskApprove(LinphoneActivity.this,Manifest.permission.READ_CONTACTS) ){
			sendContactsIfNeeded();

		}


		Log.d("VESA","SIM SIM "+ (App.getApp().getSipConfig() == null)+ "--"+ (App.getApp().getAccount() == 0));

		if (App.getApp().getSipConfig() != null) {
			long account = App.getApp().getAccount();
		}

		// Balance and aliases reload on every resume; their completions set balanceLoaded and
		// aliasLoaded.
		updateBalance();

		updateAliases();

		displayNewMessages(MessageHelper.getUnreadMessageCount());

		if (LinphoneManager.getInstance() != null) {

			LinphoneManager.getInstance().changeStatusToOnline();
		}

		// Reattaches the call listener and shows the core's missed-call count. Unless the intent
		// says the user came back from the call screen, the first active call reopens its screen:
		// ringing goes to IncomingCallActivity, video to the video in-call screen, anything else
		// to the audio in-call screen.
		Core lc = LinphoneManager.getCore();
		if (lc != null) {
			lc.addListener(mListener);

			displayMissedCalls(lc.getMissedCallsCount());

			if(getIntent().getIntExtra("PreviousActivity", 0) != CALL_ACTIVITY){
				if (lc.getCalls().length > 0) {
					Call call = lc.getCalls()[0];
					if (call.getState() == Call.State.IncomingReceived) {
						Log.d("VESA", "++++++LINACTIVITY----startIncomingCallActivity");
						Intent intent = new Intent(LinphoneActivity.this, IncomingCallActivity.class);
						startActivity(intent);
					} else if (call.getCurrentParams().videoEnabled()) {
						startVideoActivity(call);
					} else {
						startIncallActivity(call);
					}
				}
			}
		}

		super.onResume();
	}




	/**
	 * Removes the call listener, clears the static instance and unregisters both local receivers;
	 * if the Linphone service is not ready at this point, a shutdown is registered and the service
	 * stopped. System.gc is only a hint to the runtime.
	 */
	@Override
	protected void onDestroy() {

		Core core = LinphoneManager.getCore();
		if (core != null) {
			core.removeListener(mListener);
		}


		instance = null;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceived);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceReceiver);

		super.onDestroy();

		if (!LinphoneService.isReady()) {
			LinphoneHelper.registerShutDown(context);

			stopService(new Intent(getApplicationContext(), LinphoneService.class));
		}

		System.gc();
	}

	/**
	 * Polls LinphoneService.isReady every 30 ms off the main thread, then posts onServiceReady to
	 * mHandler; an interrupt during sleep ends the thread with a RuntimeException.
	 */
	private class ServiceWaitThread extends Thread {
		public void run() {
			while (!LinphoneService.isReady()) {
				try {
					sleep(30);
				} catch (InterruptedException e) {
					throw new RuntimeException("waiting thread sleep() has been interrupted");
				}
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					onServiceReady();
				}
			});
		}
	}

	@Override
	protected void onLinphoneStarted() {

	}

	/**
	 * Signs out first so the account picker is offered instead of the last account being reused,
	 * then launches the sign-in intent; the result arrives in onActivityResult under RC_SIGN_IN.
	 */
	public void signIn() {
		mGoogleSignInClient.signOut();
		Intent signInIntent = mGoogleSignInClient.getSignInIntent();
		startActivityForResult(signInIntent, RC_SIGN_IN);
	}

	/**
	 * A failed sign-in (ApiException) shows a toast; otherwise the account's ID token goes to
	 * switchToEmail. The server's message is shown, and its OK button logs out when the code is
	 * "102", then in every case tells the user to log in with email; request failures are ignored.
	 */
	private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
		try {
			Log.d("VESA","----------");
			GoogleSignInAccount account = completedTask.getResult(ApiException.class);
			Log.d("VESA","----------"+(account.getIdToken() != null));

			Api.getInstance().switchToEmail(account.getIdToken(), new RequestListener<SwitchToEmail>() {
				@Override
				public void onRequestSuccess(SwitchToEmail result) {
					if (result != null) {
						String code = result.code;
						final PrettyDialog pDialog = new PrettyDialog(LinphoneActivity.this);
						pDialog
								.setTitle(getString(R.string.info))
								.setMessage(result.msg)
								.setIcon(R.drawable.pdlg_icon_info, R.color.primary, new PrettyDialogCallback() {
									@Override
									public void onClick() {
										pDialog.dismiss();

									}
								})
								.addButton(getString(R.string.ok), R.color.pdlg_color_white, R.color.primary, new PrettyDialogCallback() {
									@Override
									public void onClick() {
										pDialog.dismiss();

										if("102".equals(code)){
											logout();

										}

										Toast.makeText(LinphoneActivity.this,getString(R.string.login_with_mail),Toast.LENGTH_LONG).show();

									}
								})
								.show();

						Log.d("VESA","----------"+result.toString());
					}
				}

				@Override
				public void onRequestFailure(VolleyErrorPlus error) {

				}
			});

		} catch (ApiException e) {
			// The ApiException status code indicates the detailed failure reason.
			// Please refer to the GoogleSignInStatusCodes class reference for more information.
			Log.w("Google Sign In Error", "signInResult:failed code=" + e.getStatusCode());
			Toast.makeText(LinphoneActivity.this,"Failed",Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Results from the call and transfer screens count only with RESULT_OK; the sign-in result is
	 * handled regardless, since getSignedInAccountFromIntent turns a cancelled or failed sign-in
	 * into a failed task.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("VESA","onActivityResult"+resultCode);

		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == CALL_ACTIVITY) {
				if (data.getExtras() != null && data.getIntExtra("action",0) == BUY_NUMBER_ACTIVITY) {
					showBuyCreditDialog();
				}
			}
			if (requestCode == TRANSFER_CREDIT_ACTION) {
				updateBalance();
			}
		}

		if (requestCode == RC_SIGN_IN) {
			// The Task returned from this call is always completed, no need to attach
			// a listener.
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			handleSignInResult(task);
		}

	}

	/**
	 * For ACTION_CALL, the part after the first ":" of the URI is URL-decoded and stripped of
	 * spaces, e.g. "tel:0611%20234" gives "0611234", and a confirmation dialog then places the
	 * call; a URI with nothing after ":" throws and is only logged. Separately, a URI with scheme
	 * "vsim" and host "buycredit" opens the buy-credit dialog.
	 */
	private void handleUriData(Intent intent){
		Uri uri = intent.getData();
		String action = intent.getAction();
		if(uri != null) {
			if (Intent.ACTION_CALL.equals(action)) {
				String uriData = uri.toString();
				String[] numberArray = uriData.split(":");
				try {
					final String number = URLDecoder.decode(numberArray[1], "UTF-8").replace(" ", "");
					showConfirmDialog(getString(R.string.info), number, getString(R.string.ok), getString(R.string.cancel), false, new ConfirmDialogListener() {
						@Override
						public void onConfirmed() {
							newOutgoingCall(number);
						}

						@Override
						public void onCanceled() {
						}
					}, "CALL_CONFIRM");
				}catch (Exception e){
					Log.d("VESA","_______########5"+e);

				}
			}

			String scheme = uri.getScheme();
			String host = uri.getHost();
			if ("vsim".equalsIgnoreCase(scheme) && "buycredit".equalsIgnoreCase(host)) {
				showBuyCreditDialog();
			}
		}
	}
	/**
	 * Opens the in-call screen with video on, clearing activities above an existing instance; its
	 * result comes back to onActivityResult under CALL_ACTIVITY.
	 */
	public void startVideoActivity(Call call) {
		Intent intent = new Intent(LinphoneActivity.this, InCallActivity.class);
		intent.putExtra("VideoEnabled", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityForResult(intent, CALL_ACTIVITY);
		overridePendingTransition(0, 0);
	}

	/**
	 * Same as startVideoActivity, but with video off.
	 */
	public void startIncallActivity(Call call) {
		Intent intent = new Intent(LinphoneActivity.this, InCallActivity.class);
		intent.putExtra("VideoEnabled", false);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityForResult(intent, CALL_ACTIVITY);
		overridePendingTransition(0, 0);
	}

	/**
	 * Does nothing until onCreate has built the adapter; otherwise sets the call badge count and
	 * redraws both the adapter and the tab strip so the tab titles pick it up.
	 */
	public void displayMissedCalls(int missedCallsCount) {

		if(mainPagerAdapter!=null){
			mainPagerAdapter.setCallNotificationNumber(missedCallsCount);
			mainPagerAdapter.notifyDataSetChanged();
			pager_tabs.notifyDataSetChanged();
		}

	}

	/**
	 * Same as displayMissedCalls, for the unread-message badge.
	 */
	public void displayNewMessages(int messagesCount) {
		if(mainPagerAdapter!=null){
			mainPagerAdapter.setMessageNotificationNumber(messagesCount);
			mainPagerAdapter.notifyDataSetChanged();
			pager_tabs.notifyDataSetChanged();
		}
	}

	/**
	 * Signals progress on the "balanceloaded" local broadcast with action 1 at start, 2 on success
	 * and -1 on failure. Only success stores the balance, runs the credit and alias check and
	 * refreshes the options menu; answers arriving after the activity started finishing are
	 * dropped, so no closing action is sent then.
	 */
	public void updateBalance() {
		balanceLoaded = false;
		sendBalanceAction(1);
		Api.getInstance().getBalance(new RequestListener<Balance>() {
			@Override
			public void onRequestFailure(VolleyErrorPlus error) {
				if(isFinishing()){return;}
				checkAuthorization(error);
				balanceLoaded = true;
				sendBalanceAction(-1);
			}

			@Override
			public void onRequestSuccess(Balance result) {
				if(isFinishing()){return;}
				if (result != null) {
					App.getApp().setCurrBalance(result);
				}
				balanceLoaded = true;
				displayCreditAliasNotification();
				sendBalanceAction(2);
				supportInvalidateOptionsMenu();
			}
		});
	}

	private void sendBalanceAction(int action) {
		Intent intent = new Intent("com.virtualsimapp.balanceloaded");
		intent.putExtra("action", action);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Marks aliases as pending until a load ends.
	 */
	@Override
	public void onAliasLoadStart() {
		super.onAliasLoadStart();
		aliasLoaded = false;
	}

	@Override
	public void onAliasLoaded(String fromNumber) {
		super.onAliasLoaded(fromNumber);
		aliasLoaded = true;
		displayCreditAliasNotification();
	}

	/**
	 * A failed load also counts as finished, so the combined credit and alias check is not
	 * blocked.
	 */
	@Override
	public void onAliasLoadFail(VolleyErrorPlus error) {
		super.onAliasLoadFail(error);
		aliasLoaded = true;
		displayCreditAliasNotification();
	}

	/**
	 * Shows a non-cancelable welcome dialog at most once per Firebase token, since the preference
	 * key appends the stored token to "huawaiInfo"; a new token makes it appear again. Both
	 * buttons record it as shown, and the first also opens a web page.
	 */
	public void huawaiInfo(){
		Log.e("VESA","LinphoneActivity - onStart huawaiInfo "+NetworkHelper.getIMSI(this));
		SharedPreferences protectedApps_sharedPreferences = getSharedPreferences("ProtectedApps", MODE_PRIVATE);
		final String markHuawai = "huawaiInfo" + App.getApp().getRegId();
		boolean isHuawaiInfoShown = protectedApps_sharedPreferences.getBoolean(markHuawai, false);

		Log.e("VESA","LinphoneActivity - onStart huawaiInfo - "+isHuawaiInfoShown);

		if(!isHuawaiInfoShown){
			final SharedPreferences.Editor editor = protectedApps_sharedPreferences.edit();
			final PrettyDialog pDialog = new PrettyDialog(this);
			pDialog.setCancelable(false);
			pDialog
					.setTitle(getString(R.string.info))
					.setTitle("Ćao!")
					.setTitleColor(R.color.pdlg_color_blue)
					.setMessage("Drago nam je da si ovde.\nMi smo mobilni operater nove generacije.\nTo znači da volimo da radimo stvari drugačije, više u skladu sa današnjim vremenom i realnim potrebama ljudi. Živimo za inovacije, fairplay prema korisnicima i revoluciju u mobilnoj telefoniji.\nSpremni smo kad i ti.")
					.setMessageColor(R.color.tw__medium_gray)
					.setIcon(R.drawable.gtel_logo_square_white, R.color.primary, new PrettyDialogCallback() {
						@Override
						public void onClick() {}
					})
					.addButton("OTKRIJ EXAMPLENET", R.color.pdlg_color_white, R.color.primary, new PrettyDialogCallback() {
						@Override
						public void onClick() {
							pDialog.dismiss();
							editor.putBoolean(markHuawai, true);
							editor.apply();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("http://www.examplenet.example"));
							startActivity(intent);
						}
					})
					.addButton("KASNIJE", R.color.pdlg_color_white, R.color.tw__medium_gray, new PrettyDialogCallback() {
						@Override
						public void onClick() {
							pDialog.dismiss();
							editor.putBoolean(markHuawai, true);
							editor.apply();
						}
					})
					.setAnimationEnabled(true)
					.show();
		}
	}

	/**
	 * Runs only after both balance and aliases have finished loading. Credit counts as low below 1
	 * (e.g. 0.5); the caller-ID state comes from the alias with number "hide" and type "real",
	 * counted as unset unless its expiry value is above 0, and the last such alias in the list
	 * decides.
	 */
	private void displayCreditAliasNotification() {

		if (balanceLoaded && aliasLoaded) {
			boolean credit = App.getApp().getCurrBalance() != null && App.getApp().getCurrBalance().credit < 1;
			boolean aliasNotSet = true;
			AliasList aliasList = App.getApp().getAliases();
			if (aliasList != null) {
				for (Alias alias : aliasList) {
					if ("hide".equalsIgnoreCase(alias.getNumber()) && "real".equalsIgnoreCase(alias.getType())) {
						aliasNotSet = !(alias.getExp() > 0);
					}
				}
			}
			boolean loggedIn = App.getApp().getIsLogedIn();
		}

	}

	/**
	 * After hiding the caller ID is confirmed, moves to page 3 with animation.
	 */
	@Override
	public void onCallerIDHiddenConfirmed() {
		super.onCallerIDHiddenConfirmed();
		if(main_pager!=null)
			main_pager.setCurrentItem(3, true);
	}

	public void startAliasesActivity() {
		Intent intent = new Intent(this, AliasesActivity.class);
		startActivity(intent);
	}

	/**
	 * An alias that is neither the "hide" number nor of type "real" and has an expiry of 0 or less
	 * is sent to the number screen; every other alias becomes the default.
	 */
	public void setDefaultOrExtend(Alias alias) {
		if (!"hide".equalsIgnoreCase(alias.getNumber()) && !"real".equalsIgnoreCase(alias.getType()) && alias.getExp() <= 0) {
			startNumberActivity(alias);
		} else {
			setDefaultAlias(alias);
		}
	}

	/**
	 * The progress dialog is dismissed on every path, including a null alias; on success the alias
	 * is stored as default and alias action 3 is broadcast.
	 */
	public void setDefaultAlias(final Alias alias) {
		showProgressDialog();
		if (alias != null) {
			Api.getInstance().setDefaultNumber(alias.getNumber(), new RequestListener<Integer>() {
				@Override
				public void onRequestFailure(VolleyErrorPlus error) {
					if(isFinishing()){return;}
					dismissProgressDialog();
					handleError(error);
				}

				@Override
				public void onRequestSuccess(Integer result) {
					if(isFinishing()){return;}
					dismissProgressDialog();
					App.getApp().setDefaultAlias(alias);
					broadcastAliasAction(3);
				}
			});
		} else {
			dismissProgressDialog();
		}
	}

	/**
	 * A RESULT_OK return from this screen reloads the balance.
	 */
	public void startTransferCreditActivity() {
		Intent intent = new Intent(this, TransferCreditActivity.class);
		startActivityForResult(intent,TRANSFER_CREDIT_ACTION);
	}

	/**
	 * The sender is the from-address username for a call that was not outgoing and the to-address
	 * display name for an outgoing one. Aliases other than "hide" choose the sending number: none
	 * uses App's empty alias with no recipient, one is used directly, several open a picker.
	 * Nothing happens while aliases are not loaded (null).
	 */
	public void sendMessage(CallLogItem callLogItem) {
		List<String> participants = new ArrayList<>();
		participants.add(callLogItem.getAddress());
		String address = callLogItem.getAddress();
		String fromNumber ;
		if(callLogItem.getLinphoneCallLog().getDir()!= Call.Dir.Outgoing){
			 fromNumber = callLogItem.getLinphoneCallLog().getFromAddress().getUsername();
		}else {
			fromNumber = callLogItem.getLinphoneCallLog().getToAddress().getDisplayName();
		}

		if (App.getApp().getAliases() != null) {

				List<Alias> aliasList = new ArrayList<>();
				for (Alias alias : App.getApp().getAliases()) {
					if (!"hide".equalsIgnoreCase(alias.getNumber())) {
						aliasList.add(alias);
					}
				}
				if (aliasList.size() == 0) {
					startMessageSendActivity(null,null,App.getApp().getEmptyAlias().getNumber(),true);
				} else if (aliasList.size() == 1) {
					startMessageSendActivity(null, fromNumber, aliasList.get(0).getNumber(), true);
				} else {

					showAliasesDialog(new AliasDialogListener() {
						@Override
						public void onAliasSet(Alias alias) {

							startMessageSendActivity( null, fromNumber, alias.getNumber(),true);
						}
					},false,false);


				}
		}

	}

	/**
	 * The stored contact-upload consent, false until the user accepts in contactsallow.
	 */
	private boolean sendContacts() {
		Log.e("VESA","########### LinphoneActivity - onStart sendContacts");

		SharedPreferences protectedApps_sharedPreferences = getSharedPreferences("ProtectedApps", MODE_PRIVATE);
		boolean isSend = protectedApps_sharedPreferences.getBoolean("sendContacts", false);
		Log.e("VESA"," ###########LinphoneActivity - onStart sendContacts - "+isSend);

		return isSend;

	}

	/**
	 * From API 26 the upload is enqueued as job work, because background service starts are
	 * restricted there; older versions start UploadContactsService directly with the same action.
	 */
	private void sendContactsIfNeeded() {
		Log.d("VESA","########### sendContactsIfNeeded"+sendContacts());
		if (sendContacts()) {
			Log.d("VESA","########### salji broj ");

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				Intent uploadContactsIntent = new Intent(this, UploadContactsJobService.class);
				uploadContactsIntent.setAction("com.norrenix.action.UPLOAD_CONTACT");
				UploadContactsJobService.enqueueWork(context, uploadContactsIntent);
			}
			else {
				Intent uploadContactsIntent = new Intent(this, UploadContactsService.class);
				uploadContactsIntent.setAction("com.norrenix.action.UPLOAD_CONTACT");
				Log.d("VESA","########### uploadContactsIntent2");
				startService(uploadContactsIntent);
			}
		}else{
			Log.d("VESA","########### NE salji broj ");
		}
	}

	/**
	 * Starts CleanerService with no extras.
	 */
	private void cleanShareDir() {
		Intent cleanerIntent = new Intent(this, CleanerService.class);
		Log.d("VESA","########### cleanShareDir");
		startService(cleanerIntent);
	}

	/**
	 * Opens ProfileActivity on top of this screen when App holds no profile data.
	 */
	private void checkIsProfileSubmitted() {

		if(App.getApp().getProfileData() == null) {
			startProfileActivity();
		}
	}


	private void startProfileActivity() {
		startActivity(new Intent(this, ProfileActivity.class));
	}

	/**
	 * Reads ViewPager's private mVelocityTracker by reflection and, when it is null, begins a fake
	 * drag so one is created before endFakeDrag uses it; reflection errors are swallowed and leave
	 * the pager as it was.
	 */
	private void _prepareDrag(ViewPager viewPager) {
		Class pagerClass = viewPager.getClass();
		try {
			Field field = pagerClass.getDeclaredField("mVelocityTracker");
			field.setAccessible(true);
			VelocityTracker velocityTracker = (VelocityTracker) field.get(viewPager);
			if (velocityTracker == null) viewPager.beginFakeDrag();
		} catch (NoSuchFieldException | IllegalAccessException e) {
		}
	}

	/**
	 * Sets the shown flag before anything is visible; the dialog appears only after the benefit
	 * text loads, so a failed request leaves it hidden with the flag still set. Server text with a
	 * literal "\n" gets real line breaks.
	 */
	public void showPopup() {

		App.getApp().setSim_globaltel_shown(true);

		final Dialog dialog2 = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);


		Window window = dialog2.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.windowAnimations = R.anim.slide_up;
		dialog2.setContentView(R.layout.number_changed);


		TextView remimnd_me= (TextView) dialog2.findViewById(R.id.remind_me);
		final TextView connect_text= (TextView) dialog2.findViewById(R.id.connect_text);
		final TextView sub_text= (TextView) dialog2.findViewById(R.id.sub_text);
		Api.getInstance().getSimConnectBenefit(Locale.getDefault().getLanguage(), new RequestListener<SimCardConnect>() {
			@Override
			public void onRequestFailure(VolleyErrorPlus error) {
				if(isFinishing()){return;}

			}

			@Override
			public void onRequestSuccess(SimCardConnect result) {
				if (result != null) {
					connect_text.setSingleLine(false);
					connect_text.setText(result.msg.replace("\\n", "\n"));

					sub_text.setClickable(true);
					sub_text.setMovementMethod(LinkMovementMethod.getInstance());
					sub_text.setText(getString(R.string.more_info_sim) + " ");
					sub_text.append(Html.fromHtml(" <a href=\"http://www.examplenet.example\"> examplenet.example</a> "));
					dialog2.show();


				}
			}
		});

		Button button = (Button) dialog2.findViewById(R.id.button);
		button.setFocusable(true);
		button.setFocusableInTouchMode(true);
		button.requestFocus();

		// Both buttons set a reminder time 10 seconds from now; this one opens
		// RegisterNewPhoneActivity with "can_skip" true, while "remind me" also clears the shown
		// flag so the popup can be offered again.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(new Date());
				cal.add(Calendar.SECOND, 10);
				App.getApp().setSim_reminder(cal.getTime());
				Intent intentSIM = new Intent(getBaseContext(), RegisterNewPhoneActivity.class);
				intentSIM.putExtra("can_skip", true);
				startActivity(intentSIM);
				dialog2.dismiss();
			}
		});


		remimnd_me.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(new Date());
				cal.add(Calendar.SECOND, 10);
				App.getApp().setSim_reminder(cal.getTime());
				dialog2.dismiss();
				App.getApp().setSim_globaltel_shown(false);

			}
		});



	}


	/**
	 * Returns early when LinphonePreferences disables the DND settings popup; otherwise it logs
	 * the request through Linphone's logger.
	 */
	private void displayDNDSettingsDialog() {

		if (!LinphonePreferences.instance().isDNDSettingsPopupEnabled()) return;
		org.linphone.core.tools.Log.w("[Permission] Asking user to grant us permission to read DND settings");
	}


	/**
	 * Fetches a Firebase token tied to this activity's lifecycle. A failed task or null token
	 * offers the network retry; a token differing from the stored one is saved with the current
	 * version code and startup continues at checkBaseUrl, while a token equal to the stored one
	 * ends the chain here.
	 */
	private void registerInBackground() {

		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(LinphoneActivity.this, new OnCompleteListener<String>() {
			@Override
			public void onComplete(@NonNull Task<String> task) {
				if (!task.isSuccessful()) {
					Log.e("FirebaseMessaging", "Fetching FCM registration token in background failed", task.getException());
					openErrorDialog();
					return;
				}
				// Get new FCM registration token
				String token = task.getResult();
				Log.d("FirebaseMessaging", "Registration check token: " + token);
				String oldToken = App.getApp().getRegId();

				if (token != null) {
					regid = token;
					if(!oldToken.equals(token)) {
						Log.d("FirebaseMessaging", "Token updated in background!");
						storeRegistrationId(context, token);
						checkBaseUrl(regid);
					}

				} else {
					openErrorDialog();
				}

			}
		});

	}


	/**
	 * After a server token update, reads the Firebase token again and stores it when it differs
	 * from the saved one; failures are only logged and nothing is sent to the server.
	 */
	public void checkAndStoreFirebaseRegistrationToken() {
		// Check if we have stored a FirebaseMessaging registration token
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(LinphoneActivity.this, new OnCompleteListener<String>() {
			@Override
			public void onComplete(@NonNull Task<String> task) {
				if (!task.isSuccessful()) {
					Log.e("FirebaseMessaging", "Fetching FCM registration token failed", task.getException());
					return;
				}
				// Get new FCM registration token
				String token = task.getResult();
				Log.d("FirebaseMessaging", "Registration check token: " + token);
				String regId = App.getApp().getRegId();

				if (token != null && !regId.equals(token)) {
					Log.d("FirebaseMessaging", "Token updated!");
					storeRegistrationId(context, token);
				}
			}
		});
	}

	/**
	 * Runs on each resume with Play services; a fetched token that differs from a non-null stored
	 * one is reported through updateRegId, with all the follow-up that method brings.
	 */
	public void updateFirebaseRegistrationToken() {
		// Check if we have stored a FirebaseMessaging registration token
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(LinphoneActivity.this, new OnCompleteListener<String>() {
			@Override
			public void onComplete(@NonNull Task<String> task) {
				if (!task.isSuccessful()) {
					Log.e("FirebaseMessaging", "Fetching FCM registration update token failed", task.getException());
					return;
				}
				// Get new FCM registration token
				String token = task.getResult();
				Log.d("FirebaseMessaging", "Registration update token: " + token);
				String regId = App.getApp().getRegId();

				if (regId != null && !regId.equals(token)) {
					updateRegId(regId, token);
				}
			}
		});
	}

	/**
	 * Retry restarts the whole chain from initApp, and cancel finishes the activity.
	 */
	private void openErrorDialog() {
		showConfirmDialog(getString(R.string.network_error_title), getString(R.string.network_error_description), getString(R.string.retry), getString(R.string.cancel), false, new ConfirmDialogListener() {
			@Override
			public void onConfirmed() {
				initApp();
			}

			@Override
			public void onCanceled() {
				finish();
			}
		}, "NETWORK_ERROR");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
