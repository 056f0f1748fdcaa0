/*
 * Builds the app's settings screen from a preference XML resource and wires each entry to an
 * action: opening other screens, asking for contacts-upload consent, syncing two call options with
 * the server, opening system permission screens and sharing an invite. The two server-backed
 * checkboxes are read from the server when the screen is created and written back on each toggle,
 * and a toggle is reverted if its write fails. Click handlers reach the host through
 * getActivity(), so most of them act only when the host is a SettingsActivity or BaseActivity.
 * doRestart relaunches the whole process, and LanguageChangeListener stores a language flag before
 * calling it.
 */
package com.norrenix.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.activities.BaseActivity;
import com.norrenix.activities.SettingsActivity;
import com.norrenix.activities.WebviewActivity;
import com.norrenix.models.AppFallbackResponse;
import com.norrenix.models.ForceResponse;
import com.norrenix.network.Api;
import com.norrenix.network.RequestListener;
import com.norrenix.network.VolleyErrorPlus;

import java.util.Locale;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

@SuppressWarnings("deprecation")
public class SettingsFragment extends PreferenceCompatFragment {
	private CheckBoxPreference save_gallery;
	private Preference pref_version, allow_draw, allow_popup, pref_terms, pref_privacy, pref_logout, pref_share, pref_rates, upload_contacts_settings;

	/**
	 * pref_force_sim and pref_app_fallback are null when the XML lacks their keys, so their setup
	 * below runs only inside null checks.
	 */
	private CheckBoxPreference pref_force_sim, pref_app_fallback, language_switch;
	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}

	/**
	 * All wiring happens in one pass; each listener reads getActivity() when it fires rather than
	 * now, so it sees the current host.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// Must run before any findPreference call, since those look up keys in the hierarchy this
		// inflates.
		addPreferencesFromResource(R.xml.pref_general);

		pref_privacy = findPreference("pref_privacy");
		pref_privacy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Only a SettingsActivity host can open the privacy screen; with any other host
				// the click does nothing.
				if (getActivity() instanceof SettingsActivity){
					((SettingsActivity) getActivity()).startPrivacyActivity();
				}
				// Returning false lets the framework's default click handling continue after this
				// listener.
				return false;
			}
		});

		// The field pref_privacy is reused to hold the contacts-upload entry; the privacy entry
		// keeps the listener already attached above.
		pref_privacy = findPreference("upload_contacts_settings");
		pref_privacy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				if (getActivity() instanceof SettingsActivity) {
					// One editor on the "ProtectedApps" file is shared by every dialog callback
					// and by the write after show(), so each apply() flushes whatever that editor
					// holds at the time.
					SharedPreferences.Editor editor = getActivity().getSharedPreferences("ProtectedApps", Context.MODE_PRIVATE).edit();
					final PrettyDialog pDialog = new PrettyDialog(getActivity());
					// With cancelling and outside-touch dismissal off, the dialog closes only
					// through its icon or its accept and cancel buttons; the privacy button leaves
					// it open.
					pDialog.setCancelable(false);
					pDialog.setCanceledOnTouchOutside(false);
					pDialog.setTitle(getString(R.string.info))
							.setMessage(getString(R.string.allow_contacts))
							.setIcon(R.drawable.pdlg_icon_info, R.color.primary,
									new PrettyDialogCallback() {
										@Override
										public void onClick() {
											// Tapping the icon counts as a refusal: sendContacts
											// becomes false and a toast explains it.
											pDialog.dismiss();
											editor.putBoolean("sendContacts", false);
											editor.apply();
											Toast.makeText(getActivity(), getString(R.string.allow_contacts_toast), Toast.LENGTH_LONG).show();
										}
									})
							.addButton(
									getString(R.string.accept_upload),    //button text
									R.color.pdlg_color_white,    //button text color
									R.color.primary,                //button background color
									new PrettyDialogCallback() {
										@Override
										public void onClick() {
											pDialog.dismiss();
											editor.putBoolean("sendContacts", true);
											editor.apply();
										}
									})
							.addButton(
									getString(R.string.cancel_upload),    //button text
									R.color.pdlg_color_white,    //button text color
									R.color.primary,                //button background color
									new PrettyDialogCallback() {
										@Override
										public void onClick() {
											pDialog.dismiss();
											editor.putBoolean("sendContacts", false);
											editor.apply();
										}
									})
							.addButton(
									getString(R.string.view_privacy),    //button text
									R.color.pdlg_color_white,    //button text color
									R.color.primary,                //button background color
									new PrettyDialogCallback() {
										@Override
										public void onClick() {
											// Passes action 1 to the WebviewActivity and does not
											// dismiss, so the user comes back to the same
											// unanswered dialog.
											Intent intent = new Intent(getActivity(), WebviewActivity.class);
											intent.putExtra("action", 1);
											startActivity(intent);
										}
									})
							.show();
					// show() does not block, so showSendContacts is written as soon as the dialog
					// appears, before the user picks any button.
					editor.putBoolean("showSendContacts", true);
					editor.apply();
				}
				return false;
			}
		});

		pref_force_sim = (CheckBoxPreference) findPreference("pref_force_sim");
		pref_app_fallback = (CheckBoxPreference) findPreference("pref_app_fallback");
		save_gallery = (CheckBoxPreference) findPreference("save_gallery");
		PreferenceCategory profile = (PreferenceCategory) findPreference("category_profile");
		PreferenceCategory calls = (PreferenceCategory) findPreference("category_calls");
		// Without a SIM both call options are removed from their category; the fields still hold
		// them, so the server calls below still run.
		if (!App.getApp().isHasSim() && calls != null) {
			calls.removePreference(pref_force_sim);
			calls.removePreference(pref_app_fallback);
		}
		if (pref_force_sim != null) {
			// Loads the current value from the server; until the response arrives the checkbox
			// shows its stored or XML default state.
			Api.getInstance().getForceApp(new RequestListener<ForceResponse>() {
				@Override
				public void onRequestSuccess(ForceResponse forceResponse) {
					// The response can arrive after the fragment is detached, when touching
					// preferences or getActivity() would act on a screen that is gone.
					if (!isAdded()) return;
					Log.d("VESA", "---getForceApp---"+forceResponse.force);
					// Only the exact string "t" checks the box; "f", "true" or any other value
					// unchecks it.
					if (forceResponse.force.equals("t"))
						pref_force_sim.setChecked(true);
					else
						pref_force_sim.setChecked(false);
				}

				@Override
				public void onRequestFailure(VolleyErrorPlus error) {
					if (isAdded() && getActivity() instanceof BaseActivity)
						((BaseActivity) getActivity()).handleError(error);
				}
			});

			// Returning true lets the checkbox change at once; the request reverts it only if the
			// server write fails.
			pref_force_sim.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// newValue holds the checkbox's new Boolean, so toString() yields "true" or
					// "false" for Boolean.valueOf.
					final boolean value = Boolean.valueOf(newValue.toString());
					Api.getInstance().setForceApp(value, new RequestListener<ForceResponse>() {
						@Override
						public void onRequestSuccess(ForceResponse t) {
							if (!isAdded()) return;
						}

						@Override
						public void onRequestFailure(VolleyErrorPlus error) {
							if (!isAdded()) return;
							// Restores the earlier state: if the user had just checked the box
							// (value true), a failed write unchecks it.
							pref_force_sim.setChecked(!value);
							if (getActivity() instanceof BaseActivity)
								((BaseActivity) getActivity()).handleError(error);
						}
					});
					return true;
				}
			});
		}

		if (pref_app_fallback != null) {
			// setSingleLineTitle exists from API 26; turning it off lets the long title wrap.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				pref_app_fallback.setSingleLineTitle(false);
			// Same read pattern as the force option, with "t" meaning checked and anything else
			// unchecked.
			Api.getInstance().getAppFallback(new RequestListener<AppFallbackResponse>() {
				@Override
				public void onRequestSuccess(AppFallbackResponse appFallbackResponse) {
					if (!isAdded()) return;
					Log.d("VESA", "---getAppFallback---"+appFallbackResponse.app_fallback);
					if (appFallbackResponse.app_fallback.equals("t"))
						pref_app_fallback.setChecked(true);
					else
						pref_app_fallback.setChecked(false);
				}

				@Override
				public void onRequestFailure(VolleyErrorPlus error) {
					if (isAdded() && getActivity() instanceof BaseActivity)
						((BaseActivity) getActivity()).handleError(error);
				}
			});

			// Same optimistic write as the force option: the change shows at once and is undone on
			// failure.
			pref_app_fallback.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					final boolean value = Boolean.valueOf(newValue.toString());
					Api.getInstance().setAppFallback(value, new RequestListener<AppFallbackResponse>() {
						@Override
						public void onRequestSuccess(AppFallbackResponse t) {
							if (!isAdded()) return;
						}

						@Override
						public void onRequestFailure(VolleyErrorPlus error) {
							if (!isAdded()) return;
							pref_app_fallback.setChecked(!value);
							if (getActivity() instanceof BaseActivity)
								((BaseActivity) getActivity()).handleError(error);
						}
					});
					return true;
				}
			});
		}

		allow_draw = findPreference("allow_draw");
		// The overlay-permission screen opens only from API 23; on older versions the entry stays
		// visible but disabled.
		if (allow_draw != null && Build.VERSION.SDK_INT >= 23) {
			allow_draw.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// The package: URI opens this app's own overlay setting instead of the list of
					// all apps.
					Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));
					startActivityForResult(intent, 0);
					return false;
				}
			});
		} else {
			if (allow_draw != null)
				allow_draw.setEnabled(false);
		}

		PreferenceCategory permissions = (PreferenceCategory) findPreference("permissions_preference");
		allow_popup = findPreference("allow_popup");
		if (allow_popup != null) {
			// The vendor permission editor is offered only when the manufacturer string,
			// upper-cased with the root locale, matches and the API is 23 or higher; elsewhere the
			// entry is removed. Locale.ROOT keeps upper-casing stable under locales such as
			// Turkish, where "i" maps differently.
			if ((Build.MANUFACTURER.toUpperCase(Locale.ROOT).equals("XIAOMI")) && Build.VERSION.SDK_INT >= 23) {
				allow_popup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
					@Override
					public boolean onPreferenceClick(Preference preference) {
						Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR")
								.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity")
								.putExtra("extra_pkgname", getActivity().getPackageName());
						startActivity(intent);
						return false;
					}
				});
			} else {
				// permissions is not null-checked, so the XML must keep allow_popup inside the
				// permissions_preference category.
				permissions.removePreference(allow_popup);
			}
		}

		pref_share = findPreference("pref_share");
		if (pref_share != null) {
			pref_share.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Builds a plain-text ACTION_SEND, so the system chooser decides which app
					// receives the invite.
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_title));
					sendIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.invite_title));
					String text = getString(R.string.invite_text);
					// An account of 0 sends no referral; with account 1234 the text becomes the
					// invite text followed by "?refId=1234".
					if (App.getApp().getAccount()!=0)
						text = text+"?refId="+App.getApp().getAccount();
					sendIntent.putExtra(Intent.EXTRA_TEXT, text);
					sendIntent.setType("text/plain");
					startActivity(sendIntent);
					return false;
				}
			});
		}

		pref_rates = findPreference("pref_rates");
		if (pref_rates != null) {
			pref_rates.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent intent = new Intent(getActivity(), WebviewActivity.class);
					// Passes action 3 to the WebviewActivity, where the consent dialog's privacy
					// button passes 1.
					intent.putExtra("action", 3);
					startActivity(intent);
					return false;
				}
			});
		}

		pref_version = findPreference("pref_version");
		// The summary is set before the null check below, so pref_version must exist in the XML.
		pref_version.setSummary(String.format(getString(R.string.about_version), "4.2.0"));
		if (pref_version != null) {
			pref_version.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					if (getActivity() instanceof SettingsActivity){
						((SettingsActivity) getActivity()).startAboutActivity();
					}
					return false;
				}
			});
		}

		pref_terms = findPreference("pref_terms");
		if (pref_terms != null) {
			pref_terms.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					if (getActivity() instanceof SettingsActivity){
						((SettingsActivity) getActivity()).startTermsActivity();
					}
					return false;
				}
			});
		}

		pref_logout = findPreference("pref_logout");
		// Starting from "" means a null or empty account email leaves the XML summary untouched.
		String email = "";
		if (App.getApp().getUserEmail() != null)
			email = App.getApp().getUserEmail();
		if (!TextUtils.isEmpty(email)) {
			pref_logout.setSummary(email);
		}
		if (pref_logout != null) {
			pref_logout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Logout goes only through the host's confirmLogout; with a non-BaseActivity
					// host the click does nothing.
					if (getActivity() instanceof BaseActivity){
						((BaseActivity) getActivity()).confirmLogout();
					}
					return false;
				}
			});
		}

	}

	/**
	 * Schedules the app's launch activity 100 ms ahead with AlarmManager, then ends the process
	 * with System.exit(0), so the alarm starts the app again in a new process. If the context,
	 * package manager or launch intent is missing, it only logs and returns without exiting; any
	 * exception is caught and logged the same way.
	 */
	public static void doRestart(Context c) {
		Log.e("VESA", "doRestart");
		try {
			Log.e("VESA", "doRestart");
			//check if the context is given
			if (c != null) {
				Log.e("VESA", "c != null");
				//fetch the packagemanager so we can get the default launch activity
				PackageManager pm = c.getPackageManager();
				Log.e("VESA", "pm");
				//check if we got the PackageManager
				if (pm != null) {
					//create the intent with the default start activity for your application
					Intent mStartActivity =  pm.getLaunchIntentForPackage(c.getPackageName());
					Log.e("VESA", "mStartActivity");
					if (mStartActivity != null) {
						// CLEAR_TOP brings the launch activity to the top of its task, dropping
						// any activities above it.
						mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Log.e("VESA", "FLAG_ACTIVITY_CLEAR_TOP");
						//create a pending intent so the application is restarted after System.exit(0) was called.
						// We use an AlarmManager to call this intent in 100ms
						int mPendingIntentId = 223344;
						// FLAG_CANCEL_CURRENT cancels an earlier pending intent with the same
						// request code and intent, so repeated calls leave only the newest one
						// scheduled.
						PendingIntent mPendingIntent = PendingIntent
								.getActivity(c, mPendingIntentId, mStartActivity,
										PendingIntent.FLAG_CANCEL_CURRENT);
						Log.e("VESA", "mPendingIntent");
						AlarmManager mgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
						// RTC uses wall-clock time and does not wake the device; the alarm must be
						// set before exit, since no code in this process runs after
						// System.exit(0).
						mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
						Log.e("VESA", "mgr.set");
						//kill the application
						System.exit(0);
					} else {
						Log.e("VESA", "Was not able to restart application, mStartActivity null");
					}
				} else {
					Log.e("VESA", "Was not able to restart application, PM null");
				}
			} else {
				Log.e("VESA", "Was not able to restart application, Context null");
			}
		} catch (Exception ex) {
			Log.e("VESA", "Was not able to restart application");
		}
	}

	/**
	 * Stores the language choice and restarts the app so it applies from launch; the caller passes
	 * in the editor and so chooses which preferences file receives language_en.
	 */
	static class LanguageChangeListener implements Preference.OnPreferenceChangeListener {

		final SettingsFragment fragment;
		final SharedPreferences.Editor editor;

		LanguageChangeListener(SettingsFragment fragment, SharedPreferences.Editor editor) {
			this.fragment = fragment;
			this.editor = editor;
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// A true newValue writes language_en as true and false writes false; commit() writes
			// synchronously, so the value is on disk before the restart below ends the process.
			if (Boolean.valueOf(newValue.toString()))
			{
				editor.putBoolean("language_en", true);
				editor.commit();
				editor.apply();
			}
			else
			{
				editor.putBoolean("language_en", false);
				editor.commit();
				editor.apply();
			}
			Log.d("VESA", "CALL");
			// When the restart succeeds the process exits here and the return is never reached;
			// when it fails, returning true keeps the checkbox change.
			SettingsFragment.doRestart(fragment.getActivity().getBaseContext());
			return true;
		}
	}
}
