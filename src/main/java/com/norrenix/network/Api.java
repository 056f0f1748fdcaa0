/*
 * Sends the app's backend requests and hands each outcome to a caller's RequestListener, all
 * through the one Api object that getInstance creates. init must run first: it builds the Volley
 * RequestQueue used by the asynchronous calls, two RequestTickle runners used by the few blocking
 * calls, and the image loader, and it sets the default Locale whose language many methods later
 * send as "lang". A typical method reads the account id, the registration id or its hash, and the
 * platform from App. It puts fields into a POST body map or an encoded query string, picks
 * GsonRequest, StatusRequest, StringRequest or a multipart request by the reply it expects, queues
 * it, and wraps any VolleyError in VolleyErrorPlus.
 */
package com.norrenix.network;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;
import com.activeandroid.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.RequestTickle;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.cache.DiskLruBasedCache;
import com.android.volley.cache.plus.SimpleImageLoader;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.MultiPartRequest;
import com.android.volley.request.SimpleMultiPartRequest;
import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.VolleyTickle;
import com.google.gson.Gson;
import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.messaging.GroupChat;
import com.norrenix.messaging.GroupChatList;
import com.norrenix.messaging.GroupChatMember;
import com.norrenix.messaging.GroupChatMessage;
import com.norrenix.messaging.GroupChatMessageList;
import com.norrenix.models.ActiveGroupOffers;
import com.norrenix.models.ActiveGroupOffersVoucher;
import com.norrenix.models.ActiveOffers;
import com.norrenix.models.ActivePackets;
import com.norrenix.models.ActiveRoamingOffers;
import com.norrenix.models.AliasResponse;
import com.norrenix.models.AppFallbackResponse;
import com.norrenix.models.AppUpdateResponse;
import com.norrenix.models.AutoRenewResponse;
import com.norrenix.models.Balance;
import com.norrenix.models.BaseResponse;
import com.norrenix.models.BuyNumberResponse;
import com.norrenix.models.CheckEmailResponse;
import com.norrenix.models.CheckResponse;
import com.norrenix.models.CountryCode;
import com.norrenix.models.CountryCodes;
import com.norrenix.models.DefaultResp;
import com.norrenix.models.ForceResponse;
import com.norrenix.models.ForgotPasswordResponse;
import com.norrenix.models.FreeContactsResponse;
import com.norrenix.models.JsonResponseTemplate;
import com.norrenix.models.LastSeenOnline;
import com.norrenix.models.MasterCardReservationResponse;
import com.norrenix.models.MessageList;
import com.norrenix.models.MessageNumberResponse;
import com.norrenix.models.Price;
import com.norrenix.models.ProductResponse;
import com.norrenix.models.ShoudOpenWeb;
import com.norrenix.models.SimCardConnect;
import com.norrenix.models.StartTransactionResponse;
import com.norrenix.models.SwitchToEmail;
import com.norrenix.models.Trial;
import com.norrenix.models.TrialCountries;
import com.norrenix.models.TvAccount;
import com.norrenix.models.UserData;
import com.norrenix.models.UserPink;
import com.norrenix.models.UserRegisterResponse;
import com.norrenix.models.checkAccountMC;
import com.norrenix.models.checkEligible;
import com.norrenix.models.getAccountMC;
import com.norrenix.models.getCommissionMC;
import com.norrenix.models.getPaymentInstructionMC;
import com.norrenix.models.getVerifyEmailMessage;
import com.norrenix.models.iPay;
import com.norrenix.models.ipay.IpayAvailableEvents;
import com.norrenix.models.ipay.IpayInitializeRegistrationResponse;
import com.norrenix.models.lastTransactionMC;
import com.norrenix.models.registrationOverview;
import com.norrenix.models.resendVerificationEmail;
import com.norrenix.models.simPromotions;
import com.norrenix.models.transferMoneyMC;
import com.norrenix.models.user_id_response_data;
import com.norrenix.models.voucherResponse;
import com.norrenix.utils.DateHelper;
import com.norrenix.utils.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-call state: every field is assigned once in init and then shared by all request
 * methods. Calling any request method before init therefore reaches a null requestQueue or tickle
 * and throws a NullPointerException on add, and getImageLoader returns null.
 */
public class Api {

	/**
	 * Assigned only by getInstance, on its first call, and never reset by any method here, so the
	 * queue, tickles and loader that init stores on it live for the rest of the process.
	 */
	private static Api instance;
	/**
	 * Asynchronous queue that every non-blocking method adds to. Volley performs the network work
	 * off the calling thread and invokes the listener later, so each of those methods returns
	 * before its result exists and callers must react inside the listener.
	 */
	private RequestQueue requestQueue;
	/**
	 * Disk and memory cache settings for the image loader, under the cache name "media"; init
	 * builds it and passes it to the SimpleImageLoader constructor, and no request method reads
	 * it.
	 */
	private DiskLruBasedCache.ImageCacheParams cacheParams;
	/**
	 * Image loader handed out by getImageLoader; it is built from cacheParams and the application
	 * context, not from requestQueue, so its caching is configured separately from the API
	 * requests.
	 */
	private SimpleImageLoader mImageFetcher;
	/**
	 * Blocking request runner handed out by getmRequestTickle and also used by recommendApp, so
	 * requests added by outside callers and that method's upload go through the same runner.
	 */
	private RequestTickle mRequestTickle;
	/**
	 * Second blocking runner used only inside this class, by the contact uploads and
	 * checkFreeContanctsTickle. Keeping it apart from mRequestTickle means requests that outside
	 * code adds through getmRequestTickle are not started by these methods' start calls, and
	 * theirs are not started by outside code.
	 */
	private RequestTickle mRequestTickleInternal;

	/**
	 * Lazy accessor: when instance is null the conditional expression assigns a new Api and
	 * returns it; on every later call it returns the stored object unchanged. The object is
	 * created without a Context, so init has to be called separately.
	 */
	public static Api getInstance () {
		return instance == null ? instance = new Api() : instance;
	}

	/**
	 * Must be called before any request method. The image cache and loader take the application
	 * context derived from the argument, while the queue, tickles and resource update use the
	 * Context as given. A second call replaces the queue, both tickles and the loader with new
	 * ones and reapplies the saved language.
	 */
	public void init (Context context) {
		requestQueue = Volley.newRequestQueue(context);
		// Apply the UI language saved in preferences
		String lang = context.getSharedPreferences("ProtectedApps", Context.MODE_PRIVATE).getBoolean("language_en", false) ? "en" : "sr";
		// Built from the code chosen on the line above: language_en true gives "en", while false
		// or an absent key gives "sr", because getBoolean returns its false default when the
		// ProtectedApps preferences hold no such key.
		Locale locale = new Locale(lang);
		// The JVM default matters beyond the screens: many methods below send
		// Locale.getDefault().getLanguage() as "lang", so after init with language_en false those
		// requests carry lang=sr, and with it true they carry lang=en.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		// Pushes the chosen locale into the resources' configuration, so string lookups made
		// afterwards, such as R.string.common_error in activatePacket's error toast, resolve in
		// that language.
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
		// Runner returned by getmRequestTickle. Unlike requestQueue, a tickle sends what was added
		// to it only when start is called, and start returns the NetworkResponse directly to the
		// calling code instead of invoking listeners.
		mRequestTickle = VolleyTickle.newRequestTickle(context);
		mRequestTickleInternal = VolleyTickle.newRequestTickle(context);
		// Cache parameters built with the application context rather than the Context passed in,
		// so the long-lived cache and loader do not keep a reference to a short-lived component
		// such as an Activity handed to init.
		cacheParams = new DiskLruBasedCache.ImageCacheParams(context.getApplicationContext(), "media");
		// Memory cache share set to 0.5, that is fifty percent, as the cache library interprets
		// that percentage for its in-memory layer.
		cacheParams.setMemCacheSizePercent(.5f);
		mImageFetcher = new SimpleImageLoader(context.getApplicationContext(), cacheParams);
	}

	/**
	 * Returns the loader built by init, or null if init has not run yet; callers share the single
	 * instance.
	 */
	public SimpleImageLoader getImageLoader () {
		return mImageFetcher;
	}

	/**
	 * Exposes the queue the request methods use, so requests added by callers share its worker
	 * threads, and pending ones can be cancelled with the tags set here, such as "GET_BALANCE" or
	 * "GET_ALIASES".
	 */
	public RequestQueue getRequestQueue () {
		return requestQueue;
	}

	/**
	 * Returns mRequestTickle, the same runner recommendApp uses; it is null before init.
	 */
	public RequestTickle getmRequestTickle() {
		return mRequestTickle;
	}

	/**
	 * Fetches a default URL as plain text. The base address comes from the pref_default_url
	 * preference, with a built-in fallback when that preference is unset, and the response body is
	 * passed to the listener as an unparsed String.
	 */
	public void getDefaultUrl (final RequestListener<String> requestListener) {
		List<BasicNameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("app_name", "Virtual SIM"));
		// The query string carries only app_name; URLEncodedUtils.format percent-encodes it in
		// form style, so a space in the value is sent as "+", and the result is appended after
		// "?".
		String url = App.getApp().preferences.getString("pref_default_url", "https://www.app-backend.example/api6/getdefaulturl.php") + "?" + URLEncodedUtils.format(params, HTTP.UTF_8);
		// StringRequest delivers the raw body. setShouldCache is not called for this request, so
		// the queue's normal caching rules apply to this GET, unlike most methods below.
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				requestListener.onRequestSuccess(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Every error callback in this class wraps the VolleyError in VolleyErrorPlus
				// before handing it on, so listeners receive one error type whether the failure
				// was a timeout, a connection error or an HTTP error status.
				requestListener.onRequestFailure(new VolleyErrorPlus(volleyError));
			}
		});
		requestQueue.add(request);
	}

	/**
	 * Posts the app id, MAC address, fixed version string, platform and app name to check.php and
	 * delivers the reply parsed as CheckResponse; the account id is not part of this call.
	 */
	public void check (String appId, String mac, final RequestListener<CheckResponse> requestListener) {
		Map<String, String> params = new HashMap<>();
		params.put("app_id", appId);
		params.put("mac", mac);
		params.put("version", "4.2.0");
		params.put("platform", App.getApp().getPlatform());
		// Integer.toString(1) is simply "1"; the same debug field with the same value is added by
		// several methods below.
		params.put("debug", Integer.toString(1));
		params.put("app_name", "Virtual SIM");


		String url = App.getApp().getApiUrl() +"check.php";
		// This GsonRequest form takes the params map alongside the method and URL, unlike the GET
		// form in checkUpdate that carries every field in the URL itself; the reply is mapped onto
		// CheckResponse.
		GsonRequest<CheckResponse> request = new GsonRequest<>(Request.Method.POST, url, params, CheckResponse.class, null, new Response.Listener<CheckResponse>() {
			@Override
			public void onResponse(CheckResponse checkResponse) {
				requestListener.onRequestSuccess(checkResponse);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				requestListener.onRequestFailure(new VolleyErrorPlus(error));
			}
		});

		// With caching off, the response is neither written to nor served from Volley's cache, so
		// a repeated check always reaches the server instead of reusing an earlier answer; most
		// methods below do the same.
		request.setShouldCache(false);

		requestQueue.add(request);
	}

	/**
	 * Asks checkupdate.php, with a GET, about the fixed version string and platform, and delivers
	 * AppUpdateResponse; no account or device id is sent.
	 */
	public void checkUpdate (final RequestListener<AppUpdateResponse> requestListener) {
		String url = App.getApp().getApiUrl() +"checkupdate.php";

		List<BasicNameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("version", "4.2.0"));
		params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
		params.add(new BasicNameValuePair("app_name", "Virtual SIM"));

		// The fields go in the URL because this is a GET; the encoded pairs are joined with "&"
		// after a single "?", and GsonRequest is built without a params map.
		url = url +"?"+ URLEncodedUtils.format(params, HTTP.UTF_8);

		GsonRequest<AppUpdateResponse> request = new GsonRequest<>(Request.Method.GET, url, AppUpdateResponse.class, null, new Response.Listener<AppUpdateResponse>() {
			@Override
			public void onResponse(AppUpdateResponse appUpdateResponse) {
				requestListener.onRequestSuccess(appUpdateResponse);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				requestListener.onRequestFailure(new VolleyErrorPlus(error));
			}
		});

		request.setShouldCache(false);

		requestQueue.add(request);
	}

	/**
	 * Asks updateappid.php to move the current account from oldAppId to newAppId, and delivers the
	 * integer status StatusRequest produces from the reply.
	 */
	public void updateAppId (String oldAppId, String newAppId, final RequestListener<Integer> requestListener) {
		String url = App.getApp().getApiUrl() + "updateappid.php";

		Map<String, String> params = new HashMap<>();
		params.put("id", Long.toString(App.getApp().getAccount()));
		params.put("app_id", oldAppId);
		params.put("new_app_id", newAppId);
		params.put("app_name", "Virtual SIM");

		// StatusRequest takes method, URL and params map like GsonRequest, but its listener type
		// is Integer, so the caller receives a status number rather than a model object.
		StatusRequest request = new StatusRequest(Request.Method.POST, url, params, null, new Response.Listener<Integer>() {
			@Override
			public void onResponse(Integer status) {
				requestListener.onRequestSuccess(status);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				requestListener.onRequestFailure(new VolleyErrorPlus(error));
			}
		});
		request.setShouldCache(false);
		requestQueue.add(request);
	}

	/**
	 * Posts numberId, keyed by the registration id, to savemobile.php with the debug flag; the
	 * result is an integer status. No account id is sent, only app_id.
	 */
	public void saveNumber (String numberId, final RequestListener<Integer> requestListener) {
		String url = App.getApp().getApiUrl() + "savemobile.php";

		Map<String, String> params = new HashMap<>();
		params.put("app_id", App.getApp().getRegId());
		params.put("number", numberId);
		params.put("debug", Integer.toString(1));
		params.put("app_name", "Virtual SIM");

		StatusRequest request = new StatusRequest(Request.Method.POST, url, params, null, new Response.Listener<Integer>() {
			@Override
			public void onResponse(Integer status) {
				requestListener.onRequestSuccess(status);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				requestListener.onRequestFailure(new VolleyErrorPlus(error));
			}
		});
		request.setShouldCache(false);
		requestQueue.add(request);
	}

	/**
	 * Same fields as saveNumber, sent to savemobileandcall.php; only the endpoint differs, and the
	 * reply is again an integer status.
	 */
	public void saveNumberWithCall (String numberId, final RequestListener<Integer> requestListener) {
		String url = App.getApp().getApiUrl() + "savemobileandcall.php";

		Map<String, String> params = new HashMap<>();
		params.put("app_id", App.getApp().getRegId());
		params.put("number", numberId);
		params.put("debug", Integer.toString(1));
		params.put("app_name", "Virtual SIM");

		StatusRequest request = new StatusRequest(Request.Method.POST, url, params, null, new Response.Listener<Integer>() {
			@Override
			public void onResponse(Integer status) {
				requestListener.onRequestSuccess(status);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				requestListener.onRequestFailure(new VolleyErrorPlus(error));
			}
		});
		request.setShouldCache(false);
		requestQueue.add(request);
	}

	/**
	 * Same fields as saveNumber, posted to savemobileandcallSim.php, but the reply is parsed into
	 * DefaultResp rather than a status integer, and the response or error is written to the debug
	 * log before the listener runs.
	 */
	public void saveNumberWithCallSim (String numberId, final RequestListener<DefaultResp> requestListener) {
		String url = App.getApp().getApiUrl() + "savemobileandcallSim.php";

		Map<String, String> params = new HashMap<>();
		params.put("app_id", App.getApp().getRegId());
		params.put("number", numberId);
		params.put("debug", Integer.toString(1));
		params.put("app_name", "Virtual SIM");
		Log.d("ApiDebug", "saveNumberWithCallSim");
		GsonRequest<DefaultResp> request = new GsonRequest<>(Request.Method.POST, url, params, DefaultResp.class, null, new Response.Listener<DefaultResp>() {
			@Override
			public void onResponse(DefaultResp response) {
				Log.d("ApiDebug", "response:"+response);
				requestListener.onRequestSuccess(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("ApiDebug", "volleyError:"+error);
				requestListener.onRequestFailure(new VolleyErrorPlus(error));
			}
		});
		request.setShouldCache(false);
		requestQueue.add(request);
	}
	/**
	 * Mirrors saveNumberWithCallSim field for field, including DefaultResp as the reply type and
	 * the logging; only the endpoint savemobileandSMSSim.php differs.
	 */
	public void saveNumberWithSMSSim (String numberId, final RequestListener<DefaultResp> requestListener) {
		String url = App.getApp().getApiUrl() + "savemobileandSMSSim.php";

		Map<String, String> params = new HashMap<>();
		params.put("app_id", App.getApp().getRegId());
		params.put("number", numberId);
		params.put("debug", Integer.toString(1));
		params.put("app_name", "Virtual SIM");
		Log.d("ApiDebug", "saveNumberWithCallSim");
		GsonRequest<DefaultResp> request = new GsonRequest<>(Request.Method.POST, url, params, DefaultResp.class, null, new Response.Listener<DefaultResp>() {
			@Override
			public void onResponse(DefaultResp response) {
				Log.d("ApiDebug", "response:"+response);
				requestListener.onRequestSuccess(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("ApiDebug", "volleyError:"+error);
				requestListener.onRequestFailure(new VolleyErrorPlus(error));
			}
		});
		request.setShouldCache(false);
		requestQueue.add(request);
	}

	/**
	 * Sends the code together with the account id and registration id to verifymobile.php and
	 * passes the integer status through.
	 */
	public void validatePhone (String code, final RequestListener<Integer> requestListener) {
		String url = App.getApp().getApiUrl() + "verifymobile.php";

		Map<String, String> params = new HashMap<>();
		params.put("id", Long.toString(App.getApp().getAccount()));
		params.put("app_id", App.getApp().getRegId());
		params.put("code", code);
		params.put("debug", Integer.toString(1));
		params.put("app_name", "Virtual SIM");

		StatusRequest request = new StatusRequest(Request.Method.POST, url, params, null, new Response.Listener<Integer>() {
			@Override
			public void onResponse(Integer status) {
				requestListener.onRequestSuccess(status);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				requestListener.onRequestFailure(new VolleyErrorPlus(error));
			}
		});
		request.setShouldCache(false);
		requestQueue.add(request);
	}

	/**
	 * Verifies code against registerSim.php. Unlike validatePhone it identifies the device by
	 * app_hash, the StringHelper.getSha256 value of the registration id, and sends fixed platform
	 * and brand strings instead of App.getPlatform().
	 */
	public void validatePhoneSIM (String code, final RequestListener<Integer> requestListener) {
		String url = App.getApp().getApiUrl() + "registerSim.php";

		Map<String, String> params = new HashMap<>();
		params.put("id", Long.toString(App.getApp().getAccount()));
		params.put("app_hash", StringHelper.getSha256(App.getApp().getRegId()));
		params.put("code", code);
		params.put("debug", Integer.toString(1));
		params.put("platform", "google");
		params.put("brand", "globaltel");
		params.put("app_name", "Virtual SIM");
		Log.d("ApiDebug", "-------URL---registerSim--"+url);
		StatusRequest request = new StatusRequest(Request.Method.POST, url, params, null, new Response.Listener<Integer>() {
			@Override
			public void onResponse(Integer status) {
				requestListener.onRequestSuccess(status);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				requestListener.onRequestFailure(new VolleyErrorPlus(error));
			}
		});
		request.setShouldCache(false);
		requestQueue.add(request);
	}

	/**
	 * Creates an email and password login for the current account id and device. utc_time_zone is
	 * DateHelper.getUTCOffsetHours() written as a decimal string, so an offset of 2 is sent as "2"
	 * and one of -5 as "-5".
	 */
	public void registerUser (String email, String password, final RequestListener<Integer> requestListener) {
		String url = App.getApp().getApiUrl() + "register.php";

		Map<String, String> params = new HashMap<>();
		params.put("id", Long.toString(App.getApp().getAccount()));
		params.put("app_id", App.getApp().getRegId());
		params.put("email", email);
		params.put("password", password);
		params.put("utc_time_zone", Integer.toString(DateHelper.getUTCOffsetHours()));
		params.put("app_name", "Virtual SIM");

		StatusRequest request = new StatusRequest(Request.Method.POST, url, params, null, new Response.Listener<Integer>() {
			@Override
			public void onResponse(Integer status) {
				requestListener.onRequestSuccess(status);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				requestListener.onRequestFailure(new VolleyErrorPlus(error));
			}
		});
		request.setShouldCache(false);
		requestQueue.add(request);
	}

	/**
	 * Same fields as registerUser, including the time zone offset, posted to login.php; the reply
	 * is an integer status.
	 */
	public void loginUser (String email, String password, final RequestListener<Integer> requestListener) {
		String url = App.getApp().getApiUrl() + "login.php";

		Map<String, String> params = new HashMap<>();
		params.put("id", Long.toString(App.getApp().getAccount()));
		params.put("app_id", App.getApp().getRegId());
		params.put("email", email);
		params.put("password", password);
		params.put("utc_time_zone", Integer.toString(DateHelper.getUTCOffsetHours()));
		params.put("app_name", "Virtual SIM");

		StatusRequest request = new StatusRequest(Request.Method.POST, url, params, null, new Response.Listener<Integer>() {
			@Override
			public void onResponse(Integer status) {
				requestListener.onRequestSuccess(status);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				requestListener.onRequestFailure(new VolleyErrorPlus(error));
			}
		});
		request.setShouldCache(false);
		requestQueue.add(request);
	}

	/**
	 * Posts only the email plus the account id and registration id to recoverpassword.php; the
	 * status tells the caller how the server answered.
	 */
	public void recoverPassword (String email, final RequestListener<Integer> requestListener) {
		String url = App.getApp().getApiUrl() + "recoverpassword.php";

		Map<String, String> params = new HashMap<>();
		params.put("id", Long.toString(App.getApp().getAccount()));
		params.put("app_id", App.getApp().getRegId());
		params.put("email", email);
		params.put("app_name", "Virtual SIM");

		StatusRequest request = new StatusRequest(Request.Method.POST, url, params, null, new Response.Listener<Integer>() {
			@Override
			public void onResponse(Integer status) {
				requestListener.onRequestSuccess(status);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				requestListener.onRequestFailure(new VolleyErrorPlus(error));
			}
		});
		request.setShouldCache(false);
		requestQueue.add(request);
	}

	/**
	 * Posts email, code and the new password together in one form, with the account and device
	 * ids, to resetpassword.php; the caller receives an integer status.
	 */
	public void resetPassword (String email, String code, String newPassword, final RequestListener<Integer> requestListener) {
		String url = App.getApp().getApiUrl() + "resetpassword.php";

		Map<String, String> params = new HashMap<>();
		params.put("id", Long.toString(App.getApp().getAccount()));
		params.put("app_id", App.getApp().getRegId());
		params.put("email", email);
		params.put("code", code);
		params.put("password", newPassword);
		params.put("app_name", "Virtual SIM");

		StatusRequest request = new StatusRequest(Request.Method.POST, url, params, null, new Response.Listener<Integer>() {
			@Override
			public void onResponse(Integer status) {
				requestListener.onRequestSuccess(status);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				requestListener.onRequestFailure(new VolleyErrorPlus(error));
			}
		});
		request.setShouldCache(false);
		requestQueue.add(request);
	}

	/**
	 * Sends text from fromId to toNumber inside inboxId as a POST form. This overload takes String
	 * ids; the overload with a Long first argument further down reaches the same sendmessage.php
	 * as a GET for group chats.
	 */
	public void sendMessage (String toNumber, String fromId, String text, String inboxId, final RequestListener<Integer> requestListener) {
		String url = App.getApp().getApiUrl() + "sendmessage.php";

		Map<String, String> params = new HashMap<>();

		params.put("id", Long.toString(App.getApp().getAccount()));
		// app_hash is StringHelper.getSha256 of the registration id. Endpoints here take either
		// this hashed value or the raw app_id, and a few take both, so each method must keep the
		// form its endpoint expects.
		params.put("app_hash", StringHelper.getSha256(App.getApp().getRegId()));
		params.put("platform", App.getApp().getPlatform());
		params.put("to", toNumber);
		params.put("from", fromId);
		params.put("msg", text);
		params.put("inbox_id", inboxId);
		params.put("app_name", "Virtual SIM");

		StatusRequest request = new StatusRequest(Request.Method.POST, url, params, null, new Response.Listener<Integer>() {
			@Override
			public void onResponse(Integer status) {
				requestListener.onRequestSuccess(status);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				requestListener.onRequestFailure(new VolleyErrorPlus(error));
			}
		});
		request.setShouldCache(false);
		requestQueue.add(request);
	}

	/**
	 * Looks up user data for a number: userId is sent under the key "number", together with
	 * account id, raw app_id and platform. Errors are logged at error level before being
	 * forwarded.
	 */
	public void getUserData(String userId, final RequestListener<UserData> requestListener) {
		String url = App.getApp().getApiUrl() + "getuserdata.php";

		Map<String, String> params = new HashMap<>();

		params.put("id", Long.toString(App.getApp().getAccount()));
		params.put("app_id", App.getApp().getRegId());
		params.put("platform", App.getApp().getPlatform());
		params.put("app_name", "Virtual SIM");
		params.put("number", userId);

		Log.d("ApiDebug", "URL:"+url);
		GsonRequest<UserData> request = new GsonRequest<UserData>(Request.Method.POST, url, params, UserData.class, null, new Response.Listener<UserData>() {
			@Override
			public void onResponse(UserData userData) {
				requestListener.onRequestSuccess(userData);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("ApiDebug", "volleyError:"+error);
				requestListener.onRequestFailure(new VolleyErrorPlus(error));
			}
		});
		request.setShouldCache(false);
		requestQueue.add(request);

	}

	/**
	 * Uploads a file with its sender, recipient and inbox as a multipart POST, and passes the
	 * reply body to the listener as an unparsed String. No cache or retry setting is changed here,
	 * so the queue's defaults apply.
	 */
	public void sendFile (String toNumber, String fromId, String filePath, String inboxId, final RequestListener<String> requestListener) {
		String url = App.getApp().getApiUrl() + "sendfile.php";

		SimpleMultiPartRequest request = new SimpleMultiPartRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				requestListener.onRequestSuccess(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				requestListener.onRequestFailure(new VolleyErrorPlus(error));
				Log.d("ApiDebug","sendFile1"+error);
			}
		});
		Log.d("ApiDebug","sendFile1");
		// Each field is its own multipart part with content type text/plain; the file at filePath
		// is added last, in the part named "uploadedfile".
		request.addMultipartParam("id", "text/plain", Long.toString(App.getApp().getAccount()));
		request.addMultipartParam("app_hash", "text/plain", StringHelper.getSha256(App.getApp().getRegId()));
		request.addMultipartParam("platform", "text/plain", App.getApp().getPlatform());
		request.addMultipartParam("from", "text/plain", fromId);
		request.addMultipartParam("to", "text/plain", toNumber);
		request.addMultipartParam("inbox_id" , "text/plain", inboxId);
		request.addMultipartParam("app_name" , "text/plain", "Virtual SIM");
		request.addFile("uploadedfile", filePath);
		requestQueue.add(request);
	}

	/**
	 * Fetches the message list for the account as a POST and maps it onto MessageList. The
	 * three-argument getMessages further down reads group messages from the same getmessages.php
	 * as a GET.
	 */
	public void getMessages (final RequestListener<MessageList> requestListener) {
		String url = App.getApp().getApiUrl() + "getmessages.php";

		Map<String, String> params = new HashMap<>();

		params.put("id", Long.toString(App.getApp().getAccount()));
		params.put("app_hash", StringHelper.getSha256(App.getApp().getRegId()));
		params.put("platform", App.getApp().getPlatform());
		params.put("app_name", "Virtual SIM");
		Log.d("ApiDebug", "getMessages 2 "+url);
		GsonRequest<MessageList> request = new GsonRequest<MessageList>(Request.Method.POST, url, params, MessageList.class, null, new Response.Listener<MessageList>() {
			@Override
			public void onResponse(MessageList messageList) {
				requestListener.onRequestSuccess(messageList);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				requestListener.onRequestFailure(new VolleyErrorPlus(error));
			}
		});
		request.setShouldCache(false);
		requestQueue.add(request);
	}

	/**
	 * Convenience overload: passes a null country, which the three-argument form treats as no
	 * country filter.
	 */
	public void getTrials (String macAddress, final RequestListener<Trial> requestListener) {
		getTrials(macAddress, null, requestListener);
	}

	/**
	 * Requests trial offers and delivers a Trial. The optional country filter rides in the query
	 * string, while the device and app fields, including both app_id and app_hash, go in the POST
	 * map.
	 */
	public void getTrials (String macAddress, String countryId, final RequestListener<Trial> requestListener) {
		String url = App.getApp().getApiUrl() + "gettrial.php";

		// TextUtils.isEmpty is true for both null and "", so either leaves the URL bare; a
		// countryId of "12" makes it end in gettrial.php?country_id=12.
		if (!TextUtils.isEmpty(countryId)) {
			List<BasicNameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("country_id", countryId));
			url += "?"+URLEncodedUtils.format(params, HTTP.UTF_8);
		}

		// This map is separate from the query list inside the if block, which is out of scope
		// here; only the map is handed to GsonRequest.
		Map<String, String> params = new HashMap<>();
		params.put("app_id", App.getApp().getRegId());
		params.put("app_hash", StringHelper.getSha256(App.getApp().getRegId()));
		params.put("mac", macAddress);
		params.put("platform", App.getApp().getPlatform());
		params.put("debug", Integer.toString(1));
		params.put("app_name", "Virtual SIM");

		GsonRequest<Trial> request = new GsonRequest<>(Request.Method.POST, url, params, Trial.class, null, new Response.Listener<Trial>() {
			@Override
			public void onResponse(Trial trial) {
				requestListener.onRequestSuccess(trial);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				requestListener.onRequestFailure(new VolleyErrorPlus(error));
			}
		});
		request.setShouldCache(false);
		requestQueue.add(request);
	}

	/**
	 * Lists the countries trials are offered for, using a GET whose query string carries app_id,
	 * app_hash, the MAC address, the platform and the app name.
	 */
	public void getTrialCountries (String macAddress, final RequestListener<TrialCountries> requestListener) {
		String url = App.getApp().getApiUrl() + "gettrialcountries.php";

		List<BasicNameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("app_id", App.getApp().getRegId()));
		params.add(new BasicNameValuePair("app_hash", StringHelper.getSha256(App.getApp().getRegId())));
		params.add(new BasicNameValuePair("mac", macAddress));
		params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
		params.add(new BasicNameValuePair("app_name", "Virtual SIM"));
		url += "?"+URLEncodedUtils.format(params, HTTP.UTF_8);

		GsonRequest<TrialCountries> request = new GsonRequest<>(Request.Method.GET, url, TrialCountries.class, null, new Response.Listener<TrialCountries>() {
			@Override
			public void onResponse(TrialCountries trialCountries) {
				requestListener.onRequestSuccess(trialCountries);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				requestListener.onRequestFailure(new VolleyErrorPlus(error));
			}
		});
		request.setShouldCache(false);
		requestQueue.add(request);
	}

	/**
	 * Hiding the caller id is expressed as setting the default number to the literal "hide", so
	 * setdefault.php receives default_number=hide through setDefaultNumber.
	 */
	public void hideCallerId (final RequestListener<Integer> requestListener) {
		setDefaultNumber("hide", requestListener);
	}

    /**
     * Sets which number the account presents as its default. The value is sent as given, and
     * "hide" is the value hideCallerId passes; the reply is an integer status.
     */
    public void setDefaultNumber(String number, final RequestListener<Integer> listener) {
        String path = App.getApp().getApiUrl() + "setdefault.php";
        Map<String, String> map = new HashMap<>();
        map.put("id", Long.toString(App.getApp().getAccount()));
        map.put("app_hash", StringHelper.getSha256(App.getApp().getRegId()));
        map.put("platform", App.getApp().getPlatform());
        map.put("default_number", number);
        map.put("app_name", "Virtual SIM");
        StatusRequest req = new StatusRequest(Request.Method.POST, path, map, null,
                new Response.Listener<Integer>(){
                    @Override
                    public void onResponse(Integer response) {
                        listener.onRequestSuccess(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new VolleyErrorPlus(error));
            }
        });
        req.setShouldCache(false);
        requestQueue.add(req);
    }

    /**
     * Posts simNumber to switchToSim.php with the account id and hashed registration id; brand and
     * app_name both carry the same fixed app name string, and the form is logged before sending.
     */
    public void setSimNumber(String simNumber, final RequestListener<Integer> listener){
        String path = App.getApp().getApiUrl() + "switchToSim.php";
        Map<String, String> map = new HashMap<>();
        map.put("id", Long.toString(App.getApp().getAccount()));
        map.put("app_hash", StringHelper.getSha256(App.getApp().getRegId()));
        map.put("platform", App.getApp().getPlatform());
        map.put("number", simNumber);
        map.put("brand", "Virtual SIM");
        map.put("app_name", "Virtual SIM");
        Log.d("VESA", "setSimNumber " + path + map);
        StatusRequest req = new StatusRequest(Request.Method.POST, path, map, null, new Response.Listener<Integer>() {
            @Override
            public void onResponse(Integer response) {
                listener.onRequestSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new VolleyErrorPlus(error));
            }
        });
        req.setShouldCache(false);
        requestQueue.add(req);
    }

    /**
     * Asks isapplicationnumber.php about num and delivers the reply parsed into a String.
     * checkIfAppNumber below hits the same endpoint, adds lang, and parses a Price instead.
     */
    public void checkIfAppNumberOld(String num, final RequestListener<String> listener) {
        String path = App.getApp().getApiUrl() + "isapplicationnumber.php";
        Map<String, String> map = new HashMap<>();
        map.put("id", Long.toString(App.getApp().getAccount()));
        map.put("app_id", App.getApp().getRegId());
        map.put("number", num);
        map.put("app_name", "Virtual SIM");
        // Declared with the raw GsonRequest type, so the compiler does not check that the
        // listener's String matches String.class; the two have to be kept in step by hand when
        // either changes.
        GsonRequest req = new GsonRequest<>(Request.Method.POST, path, map, String.class, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onRequestSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new VolleyErrorPlus(error));
            }
        });
        req.setShouldCache(false);
        requestQueue.add(req);
    }

    /**
     * Same fields as checkIfAppNumberOld plus the default-locale language, with the reply mapped
     * onto Price so the caller gets a typed result.
     */
    public void checkIfAppNumber(String num, final RequestListener<Price> listener) {
        String path = App.getApp().getApiUrl() + "isapplicationnumber.php";
        Map<String, String> map = new HashMap<>();
        map.put("id", Long.toString(App.getApp().getAccount()));
        map.put("app_id", App.getApp().getRegId());
        map.put("number", num);
        map.put("app_name", "Virtual SIM");
        map.put("lang", Locale.getDefault().getLanguage());
        GsonRequest req = new GsonRequest<>(Request.Method.POST, path, map, Price.class, null, new Response.Listener<Price>() {
            @Override
            public void onResponse(Price response) {
                listener.onRequestSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new VolleyErrorPlus(error));
            }
        });
        req.setShouldCache(false);
        requestQueue.add(req);
    }

    /**
     * Fetches the account's aliases into AliasResponse. The request is tagged "GET_ALIASES", so
     * code holding the queue can cancel a pending lookup with cancelAll and this tag.
     */
    public void getAliases(final RequestListener<AliasResponse> listener){
        String url =  App.getApp().getApiUrl() + "getaliases.php";
        Map<String, String> map = new HashMap<>();
        map.put("id", Long.toString(App.getApp().getAccount()));
        map.put("app_hash", StringHelper.getSha256(App.getApp().getRegId()));
        map.put("platform", App.getApp().getPlatform());
        map.put("app_name", "Virtual SIM");
        GsonRequest req = new GsonRequest<>(Request.Method.GET, url, map,AliasResponse.class, null, new Response.Listener<AliasResponse>() {
            @Override
            public void onResponse(AliasResponse response) {
                listener.onRequestSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new VolleyErrorPlus(error));
            }
        });
        Log.d("VESA", "getAliases" + url+map);
        req.setTag("GET_ALIASES");
        req.setShouldCache(false);
        requestQueue.add(req);
    }

    /**
     * Fetches user data by account id and raw registration id into UserPink, tagged
     * "GET_USER_INFO"; getTVdata reads the same getuserdatafromid.php into TvAccount.
     */
    public void getUserInfo(final RequestListener<UserPink> listener){
        String url =  App.getApp().getApiUrl() + "getuserdatafromid.php";
        Map<String, String> map = new HashMap<>();
        map.put("id", Long.toString(App.getApp().getAccount()));
        map.put("app_id", App.getApp().getRegId());
        GsonRequest req = new GsonRequest<>(Request.Method.GET, url, map,UserPink.class, null, new Response.Listener<UserPink>() {
            @Override
            public void onResponse(UserPink response) {
                listener.onRequestSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new VolleyErrorPlus(error));
            }
        });
        req.setTag("GET_USER_INFO");
        req.setShouldCache(false);
        requestQueue.add(req);
    }

    /**
     * Posts the identity fields to getbalance.php and delivers a Balance. The form is logged
     * first, and the "GET_BALANCE" tag lets pending balance requests be cancelled through the
     * queue.
     */
    public void getBalance(final RequestListener<Balance> listener){
        String url = App.getApp().getApiUrl() + "getbalance.php";
        Map<String, String> map = new HashMap<>();
        map.put("id", Long.toString(App.getApp().getAccount()));
        map.put("app_hash", StringHelper.getSha256(App.getApp().getRegId()));
        map.put("platform", App.getApp().getPlatform());
        map.put("app_name", "Virtual SIM");
        Log.d("VESA", "BALANCE" +url + map);
        GsonRequest req = new GsonRequest<>(Request.Method.POST, url, map,Balance.class, null, new Response.Listener<Balance>() {
            @Override
            public void onResponse(Balance response) {
                listener.onRequestSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new VolleyErrorPlus(error));
            }
        });
        req.setShouldCache(false);
        req.setTag("GET_BALANCE");
        requestQueue.add(req);
    }

    /**
     * Loads the account's active packets in the current default language into ActivePackets,
     * logging URL and form separately; the "GET_ActivePackets" tag marks it for cancellation.
     */
    public void getActivePackets(final RequestListener<ActivePackets> listener){
        String url = App.getApp().getApiUrl() + "getActivePackets.php";
        Map<String, String> map = new HashMap<>();
        map.put("id", Long.toString(App.getApp().getAccount()));
        map.put("app_hash", StringHelper.getSha256(App.getApp().getRegId()));
        map.put("platform", App.getApp().getPlatform());
        map.put("app_name", "Virtual SIM");
        map.put("lang", Locale.getDefault().getLanguage());
        Log.d("VESA", url);
        Log.d("VESA", map.toString());
        GsonRequest req = new GsonRequest<>(Request.Method.POST,
                url, map, ActivePackets.class, null, new Response.Listener<ActivePackets>() {
            @Override
            public void onResponse(ActivePackets response) {
                listener.onRequestSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new VolleyErrorPlus(error));
            }
        });
        req.setShouldCache(false);
        req.setTag("GET_ActivePackets");
        requestQueue.add(req);
    }

    /**
     * Posts token with account id, hashed and raw registration id, fixed app version and platform
     * to switch_to_email_token.php, and delivers SwitchToEmail; the "switchToEmail" tag marks it
     * for cancellation.
     */
    public void switchToEmail(String token, final RequestListener<SwitchToEmail> listener){
        String path = App.getApp().getApiUrl() + "switch_to_email_token.php";
        Map<String, String> map = new HashMap<>();
        map.put("id", Long.toString(App.getApp().getAccount()));
        map.put("app_hash", StringHelper.getSha256(App.getApp().getRegId()));
        map.put("platform", App.getApp().getPlatform());
        map.put("token", token);
        map.put("app_name", "Virtual SIM");
        map.put("app_id", App.getApp().getRegId());
        map.put("app_ver", "4.2.0");
        Log.d("VESA", "switchToEmail " + path);
        GsonRequest req = new GsonRequest<>(Request.Method.POST, path, map, SwitchToEmail.class, null, new Response.Listener<SwitchToEmail>() {
            @Override
            public void onResponse(SwitchToEmail response) {
                listener.onRequestSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new VolleyErrorPlus(error));
            }
        });
        req.setShouldCache(false);
        req.setTag("switchToEmail");
        requestQueue.add(req);
    }

    /**
     * Builds a GET for BuyNumberResponse. url may be a full address chosen by the caller and is
     * replaced by addnumber.php only when null; every field, including lang, is appended to it as
     * a query.
     */
    public void addNumber (String url, String phase, int page, final RequestListener<BuyNumberResponse> listener){
        if(url==null)
            url = App.getApp().getApiUrl() + "addnumber.php";

        // parameters go into the query string of a GET request
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("id", Long.toString(App.getApp().getAccount())));
        nameValuePairs.add(new BasicNameValuePair("app_id", App.getApp().getRegId()));
        nameValuePairs.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        // phase is optional: null leaves the field out entirely rather than sending an empty or
        // "null" value.
        if(phase!=null)
            nameValuePairs.add(new BasicNameValuePair("phase", phase));
        // Page 0 sends no page_number field, which is what the three-argument overload passes;
        // page 3 adds page_number=3.
        if(page!=0)
            nameValuePairs.add(new BasicNameValuePair("page_number", Integer.toString(page)));
        nameValuePairs.add(new BasicNameValuePair("app_name", "Virtual SIM"));
        nameValuePairs.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
        // A caller-supplied url may already hold a query, so the encoded fields are joined with
        // "&" in that case and "?" otherwise; "addnumber.php?country=5" becomes
        // "addnumber.php?country=5&id=...".
        url += url.contains("?") ? "&" : "?";
        url += URLEncodedUtils.format(nameValuePairs, HTTP.UTF_8);
        Log.d("VESA", "URL JE " + url + nameValuePairs);
        GsonRequest req = new GsonRequest<>(Request.Method.GET, url, BuyNumberResponse.class, null, new Response.Listener<BuyNumberResponse>() {
            @Override
            public void onResponse(BuyNumberResponse response) {
                listener.onRequestSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new VolleyErrorPlus(error));
            }
        });
        req.setShouldCache(false);
        requestQueue.add(req);

    }
    /**
     * Overload without a page: forwards page 0, so the request carries no page_number field.
     */
    public void addNumber (String url, String phase, final RequestListener<BuyNumberResponse> listener){

        addNumber(url, phase, 0 ,listener);

    }

    /**
     * Posts num with account id, raw app_id and platform to renew.php and maps the reply onto
     * BaseResponse.
     */
    public void renewNumber(String num, final RequestListener<BaseResponse> listener) {
        String url = App.getApp().getApiUrl() + "renew.php";

        Map<String, String> map = new HashMap<>();
        map.put("id", Long.toString(App.getApp().getAccount()));
        map.put("app_id", App.getApp().getRegId());
        map.put("platform", App.getApp().getPlatform());
        map.put("number", num);
        map.put("app_name", "Virtual SIM");
        GsonRequest req = new GsonRequest<>(Request.Method.POST, url, map, BaseResponse.class, null, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                listener.onRequestSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new VolleyErrorPlus(error));
            }
        });
        req.setShouldCache(false);
        requestQueue.add(req);
    }

    /**
     * Turns automatic renewal of num on or off. The boolean is sent as "1" or "0", unlike
     * setForceApp and setAppFallback, which send "true" or "false".
     */
    public void setAutoRenew(String num, boolean auto, final RequestListener<BaseResponse> listener) {
        String url = App.getApp().getApiUrl() + "setautorenew.php";
        Map<String, String> map = new HashMap<>();
        map.put("id", Long.toString(App.getApp().getAccount()));
        map.put("app_hash", StringHelper.getSha256(App.getApp().getRegId()));
        map.put("platform", App.getApp().getPlatform());
        map.put("number", num);
        map.put("auto", auto?"1":"0");
        map.put("app_name", "Virtual SIM");
        GsonRequest req = new GsonRequest<>(Request.Method.POST, url, map, BaseResponse.class, null,new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                listener.onRequestSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new VolleyErrorPlus(error));
            }
        });
        req.setShouldCache(false);
        requestQueue.add(req);
    }
    /**
     * Reads the account's force-app setting from getForceApp.php into ForceResponse; the form is
     * logged before sending.
     */
    public void getForceApp(final RequestListener<ForceResponse> listener) {
        String path = App.getApp().getApiUrl() + "getForceApp.php";
        Map<String, String> map = new HashMap<>();
        map.put("id", Long.toString(App.getApp().getAccount()));
        map.put("app_hash", StringHelper.getSha256(App.getApp().getRegId()));
        map.put("platform", App.getApp().getPlatform());
        map.put("app_name", "Virtual SIM");
        map.put("brand", "Virtual SIM");
        Log.d("VESA", path + map);
        GsonRequest req = new GsonRequest<>(Request.Method.POST, path, map, ForceResponse.class, null, new Response.Listener<ForceResponse>() {
            @Override
            public void onResponse(ForceResponse response) {
                listener.onRequestSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new VolleyErrorPlus(error));
            }
        });
        req.setShouldCache(false);
        requestQueue.add(req);
    }

    /**
     * Stores the force-app setting. String.valueOf(force) sends the text "true" or "false", and
     * the reply has the same type getForceApp uses.
     */
    public void setForceApp(boolean force, final RequestListener<ForceResponse> listener) {
        String path = App.getApp().getApiUrl() + "setForceApp.php";
        Map<String, String> map = new HashMap<>();
        map.put("id", Long.toString(App.getApp().getAccount()));
        map.put("app_hash", StringHelper.getSha256(App.getApp().getRegId()));
        map.put("platform", App.getApp().getPlatform());
        map.put("force", String.valueOf(force));
        map.put("app_name", "Virtual SIM");
        map.put("brand", "Virtual SIM");
        Log.d("VESA", path + map);
        GsonRequest req = new GsonRequest<>(Request.Method.POST, path, map, ForceResponse.class, null, new Response.Listener<ForceResponse>() {
            @Override
            public void onResponse(ForceResponse response) {
                listener.onRequestSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new VolleyErrorPlus(error));
            }
        });
        req.setShouldCache(false);
        requestQueue.add(req);
    }

    /**
     * Reads the fallback setting from getFallBack.php into AppFallbackResponse, with the same
     * identity fields as getForceApp.
     */
    public void getAppFallback(final RequestListener<AppFallbackResponse> listener) {
        String path = App.getApp().getApiUrl() + "getFallBack.php";
        Map<String, String> map = new HashMap<>();
        map.put("id", Long.toString(App.getApp().getAccount()));
        map.put("app_hash", StringHelper.getSha256(App.getApp().getRegId()));
        map.put("platform", App.getApp().getPlatform());
        map.put("app_name", "Virtual SIM");
        map.put("brand", "Virtual SIM");
        Log.d("VESA", path + map);
        GsonRequest req = new GsonRequest<>(Request.Method.POST, path, map, AppFallbackResponse.class, null, new Response.Listener<AppFallbackResponse>() {
            @Override
            public void onResponse(AppFallbackResponse response) {
                listener.onRequestSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new VolleyErrorPlus(error));
            }
        });
        req.setShouldCache(false);
        requestQueue.add(req);
    }

    /**
     * Stores the fallback setting as "true" or "false" in app_fallback; the reply uses the same
     * type as getAppFallback's.
     */
    public void setAppFallback(boolean fallback, final RequestListener<AppFallbackResponse> listener) {
        String path = App.getApp().getApiUrl() + "setFallBack.php";
        Map<String, String> map = new HashMap<>();
        map.put("id", Long.toString(App.getApp().getAccount()));
        map.put("app_hash", StringHelper.getSha256(App.getApp().getRegId()));
        map.put("platform", App.getApp().getPlatform());
        map.put("app_fallback", String.valueOf(fallback));
        map.put("app_name", "Virtual SIM");
        map.put("brand", "Virtual SIM");
        Log.d("VESA", path + map);
        GsonRequest req = new GsonRequest<>(Request.Method.POST, path, map, AppFallbackResponse.class, null, new Response.Listener<AppFallbackResponse>() {
            @Override
            public void onResponse(AppFallbackResponse response) {
                listener.onRequestSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new VolleyErrorPlus(error));
            }
        });
        req.setShouldCache(false);
        requestQueue.add(req);
    }

    /**
     * Loads the product list with a GET whose only field is app_name; no account or device id is
     * sent, and the reply becomes ProductResponse.
     */
    public void getPaypalProducts(final RequestListener<ProductResponse> listener) {
        String path = App.getApp().getApiUrl() + "getpaypalproducts.php";
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("app_name", "Virtual SIM"));
        path += "?" + URLEncodedUtils.format(nameValuePairs, HTTP.UTF_8);
        GsonRequest req = new GsonRequest<>(Request.Method.GET, path, ProductResponse.class, null, new Response.Listener<ProductResponse>() {
            @Override
            public void onResponse(ProductResponse response) {
                listener.onRequestSuccess(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new VolleyErrorPlus(error));
            }
        });
        req.setShouldCache(false);
        requestQueue.add(req);
    }

    /**
     * Posts amount, pin and the account serial number acc to iPay/IPay.php for the current account
     * and delivers the iPay model; all three values are sent as given.
     */
    public void iPay(String amount, String pin, String acc, final RequestListener<iPay> listener){
        String path = App.getApp().getApiUrl() + "iPay/IPay.php";
        Map<String, String> map = new HashMap<>();
        map.put("id", Long.toString(App.getApp().getAccount()));
        map.put("app_id", App.getApp().getRegId());
        map.put("platform", App.getApp().getPlatform());
        map.put("amount", amount);
        map.put("pin", pin);
        map.put("accountSerialNo", acc);
        map.put("app_name", "Virtual SIM");
        GsonRequest req = new GsonRequest<>(Request.Method.POST, path, map, iPay.class, null, new Response.Listener<iPay>() {
            @Override
            public void onResponse(iPay response) {
                listener.onRequestSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new VolleyErrorPlus(error));
            }
        });
        req.setShouldCache(false);
        requestQueue.add(req);
    }
    /**
     * Redeems code for the account and delivers voucherResponse. lang is added from the default
     * locale; the endpoint is logged before sending.
     */
    public void voucherTopUp(String code, final RequestListener<voucherResponse> listener) {
        String path = App.getApp().getApiUrl() + "redeemHuaweiVoucher.php";
        Map<String, String> map = new HashMap<>();
        map.put("id", Long.toString(App.getApp().getAccount()));
        map.put("app_hash", StringHelper.getSha256(App.getApp().getRegId()));
        map.put("platform", App.getApp().getPlatform());
        map.put("voucher_code", code);
        map.put("app_name", "Virtual SIM");
        if(Locale.getDefault().getLanguage()!=null)
            map.put("lang", Locale.getDefault().getLanguage());
        Log.d("VESA", "redeemHuaweiVoucher " + path);
        GsonRequest req = new GsonRequest<>(Request.Method.POST, path, map, voucherResponse.class, null, new Response.Listener<voucherResponse>() {
            @Override
            public void onResponse(voucherResponse response) {
                listener.onRequestSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new VolleyErrorPlus(error));
            }
        });
        req.setShouldCache(false);
        requestQueue.add(req);
    }

    /**
     * Starts a purchase transaction for productId with account id, raw app_id and platform, and
     * delivers StartTransactionResponse.
     */
    public void startTransaction(String productId, final RequestListener<StartTransactionResponse> listener) {
        String path = App.getApp().getApiUrl() + "starttransaction.php";
        Map<String, String> map = new HashMap<>();
        map.put("id", Long.toString(App.getApp().getAccount()));
        map.put("app_id", App.getApp().getRegId());
        map.put("platform", App.getApp().getPlatform());
        map.put("product_id", productId);
        map.put("app_name", "Virtual SIM");
        GsonRequest req = new GsonRequest<>(Request.Method.POST, path, map, StartTransactionResponse.class, null, new Response.Listener<StartTransactionResponse>() {
            @Override
            public void onResponse(StartTransactionResponse response) {
                listener.onRequestSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new VolleyErrorPlus(error));
            }
        });
        req.setShouldCache(false);
        requestQueue.add(req);
    }

    /**
     * Reports a failed transaction. Each of the four descriptive fields is sent only when
     * non-null, so a call with only errorType set posts id, app_id, type and app_name.
     */
    public void sendTransactionError(String errorType, String errorLog, String product, String orderId, final RequestListener<Integer>listener){
        String path = App.getApp().getApiUrl() + "transactionerror.php";
        Map<String, String> map = new HashMap<>();
        map.put("id", Long.toString(App.getApp().getAccount()));
        map.put("app_id", App.getApp().getRegId());
        if(errorType!=null)
            map.put("type", errorType);
        if(errorLog!=null)
            map.put("error_log", errorLog);
        if(product!=null)
            map.put("product", product);
        if(orderId!=null)
            map.put("order_id", orderId);
        map.put("app_name", "Virtual SIM");
        StatusRequest req = new StatusRequest(Request.Method.POST, path, map, null, new Response.Listener<Integer>() {
            @Override
            public void onResponse(Integer response) {
                listener.onRequestSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new VolleyErrorPlus(error));
            }
        });
        req.setShouldCache(false);
        requestQueue.add(req);
    }

    /**
     * Posts one free-form notif string to log.php, with no app_name and no account or device
     * fields, and passes the integer status on.
     */
    public void sendLog(String notif, final RequestListener<Integer> requestListener){
        final String url = App.getApp().getApiUrl() + "log.php";
        Map<String, String> p = new HashMap<>();
        p.put("notif", notif);

        Request<Integer> request = new StatusRequest(Request.Method.POST, url, p, null, new Listener<Integer>() {
            @Override
            public void onResponse(Integer status) {
                requestListener.onRequestSuccess(status);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestListener.onRequestFailure(new VolleyErrorPlus(volleyError));
            }
        });
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Submits a purchase signature and receipt to addcredit.php with account id, raw app_id and
     * platform, and delivers the integer status.
     */
    public void addCredit(String signature, String receipt, final RequestListener<Integer> requestListener){
        String url = App.getApp().getApiUrl() + "addcredit.php";
        Map<String, String> p = new HashMap<>();
        p.put("id", Long.toString(App.getApp().getAccount()));
        p.put("app_id", App.getApp().getRegId());
        p.put("platform", App.getApp().getPlatform());
        p.put("signature", signature);
        p.put("receipt", receipt);
        p.put("app_name", "Virtual SIM");

        Request<Integer> request = new StatusRequest(Request.Method.POST, url, p, null, new Listener<Integer>() {
            @Override
            public void onResponse(Integer status) {
                requestListener.onRequestSuccess(status);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestListener.onRequestFailure(new VolleyErrorPlus(volleyError));
            }
        });

        // DefaultRetryPolicy(60 * 1000, 0, 1) gives one attempt with a 60 000 ms timeout and no
        // retries, so a slow reply cannot cause the same receipt to be posted a second time by the
        // retry policy.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1));
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Posts to the same addcredit.php as addCredit, but identifies the purchase by order id and
     * product, sets an extra flag field to "true" and carries other_data as a JSON string; it also
     * gets one 60-second attempt.
     */
    public void addPaypalCredit(String uuid, String credit, String other_data, final RequestListener<Integer> requestListener){
        String url = App.getApp().getApiUrl() + "addcredit.php";
        Map<String, String> p = new HashMap<>();
        p.put("id", Long.toString(App.getApp().getAccount()));
        p.put("app_id", App.getApp().getRegId());
        p.put("platform", App.getApp().getPlatform());
        p.put("order_id", uuid);
        p.put("product", credit);
        p.put("paypal", "true");
        p.put("paypal_json", other_data);
        p.put("app_name", "Virtual SIM");
        Request<Integer> request = new StatusRequest(Request.Method.POST, url, p, null, new Listener<Integer>() {
            @Override
            public void onResponse(Integer status) {
                requestListener.onRequestSuccess(status);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestListener.onRequestFailure(new VolleyErrorPlus(volleyError));
            }
        });

        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(60*1000, 0, 1));
        requestQueue.add(request);
    }

    /**
     * Transfers credits to the user identified by email, with the password sent alongside; no
     * retry policy is set, so the queue's default applies.
     */
    public void transferCredit(String email, String credits, String password, final RequestListener<Integer> requestListener){
        String url = App.getApp().getApiUrl() + "transfercredit.php";
        Map<String, String> p = new HashMap<>();
        p.put("id", Long.toString(App.getApp().getAccount()));
        p.put("app_id", App.getApp().getRegId());
        p.put("password", password);
        p.put("amount", credits);
        p.put("sendto", email);
        p.put("app_name", "Virtual SIM");
        Request<Integer> request = new StatusRequest(Request.Method.POST, url, p, null, new Listener<Integer>() {
            @Override
            public void onResponse(Integer status) {
                requestListener.onRequestSuccess(status);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestListener.onRequestFailure(new VolleyErrorPlus(volleyError));
            }
        });

        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Reports status for phone_number to setsipstatus.php; both values are sent as given with the
     * hashed registration id.
     */
    public void setSIPStatus(String status, String phone_number, final RequestListener<Integer> requestListener){
        String url = App.getApp().getApiUrl() + "setsipstatus.php";
        Map<String, String> p = new HashMap<>();

        p.put("id", Long.toString(App.getApp().getAccount()));

        p.put("app_hash", StringHelper.getSha256(App.getApp().getRegId()));

        p.put("platform", App.getApp().getPlatform());
        p.put("number", phone_number);
        p.put("status", status);
        p.put("app_name", "Virtual SIM");

        Request<Integer> request = new StatusRequest(Request.Method.POST, url, p, null, new Listener<Integer>() {
            @Override
            public void onResponse(Integer i) {
               requestListener.onRequestSuccess(i);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestListener.onRequestFailure(new VolleyErrorPlus(volleyError));
            }
        });

        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Reports a version to submitappversion.php; the version field is the fixed value 106,
     * separate from the "4.2.0" string other methods send.
     */
    public void submitAppVersion(final RequestListener<Integer> requestListener){
        final String url = App.getApp().getApiUrl() + "submitappversion.php";
        Map<String, String> p = new HashMap<>();
        p.put("id", Long.toString(App.getApp().getAccount()));
        p.put("app_id", App.getApp().getRegId());
        p.put("platform", App.getApp().getPlatform());
        p.put("version", Integer.toString(106));
        p.put("app_name", "Virtual SIM");

        Request<Integer> request = new StatusRequest(Request.Method.POST, url, p, null, new Listener<Integer>() {
            @Override
            public void onResponse(Integer statusCode) {
                requestListener.onRequestSuccess(statusCode);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestListener.onRequestFailure(new VolleyErrorPlus(volleyError));
            }
        });

        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Cancels number for the account; username and password travel in the same form as the
     * identity fields, and the reply is an integer status.
     */
    public void removeNumber(String number, String username, String password, final RequestListener<Integer> requestListener){
        final String url = App.getApp().getApiUrl() + "cancelnumber.php";
        Map<String, String> p = new HashMap<String, String>();
        p.put("id", Long.toString(App.getApp().getAccount()));

        p.put("app_hash", StringHelper.getSha256(App.getApp().getRegId()));

        p.put("platform", App.getApp().getPlatform());
        p.put("username", username);
        p.put("password", password);
        p.put("number", number);
        p.put("app_name", "Virtual SIM");
        Request<Integer> request = new StatusRequest(Request.Method.POST, url, p, null, new Listener<Integer>() {
            @Override
            public void onResponse(Integer statusCode) {
                requestListener.onRequestSuccess(statusCode);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestListener.onRequestFailure(new VolleyErrorPlus(volleyError));
            }
        });

        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Checks email with checkemail.php and maps the reply onto CheckEmailResponse; the URL and the
     * whole form are written to the debug log.
     */
    public void checkEmail(String email, final RequestListener<CheckEmailResponse> requestListener){
        String url = App.getApp().getApiUrl() + "checkemail.php";

        Map<String, String> p = new HashMap<String, String>();
        p.put("app_id", App.getApp().getRegId());
        p.put("email", email);
        p.put("platform", App.getApp().getPlatform());
        p.put("app_name", "Virtual SIM");
        Log.d("ApiDebug", url + "----" + p);

        Request<CheckEmailResponse> request = new GsonRequest<>(Request.Method.POST, url, p, CheckEmailResponse.class, null, new Listener<CheckEmailResponse>() {
            @Override
            public void onResponse(CheckEmailResponse checkEmailResponse) {
                requestListener.onRequestSuccess(checkEmailResponse);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestListener.onRequestFailure(new VolleyErrorPlus(volleyError));
            }
        });
        request.setShouldCache(false);
        requestQueue.add(request);

    }

    /**
     * Same fields as checkEmail, sent to checkandcall.php, with one 60-second attempt and no
     * retries instead of the queue default.
     */
    public void checkEmailAndCall(String email, final RequestListener<CheckEmailResponse> requestListener){
        String url = App.getApp().getApiUrl() + "checkandcall.php";

        Map<String, String> p = new HashMap<String, String>();
        p.put("app_id", App.getApp().getRegId());
        p.put("email", email);
        p.put("platform", App.getApp().getPlatform());
        p.put("app_name", "Virtual SIM");
        Log.d("ApiDebug", url + "----" + p);

        Request<CheckEmailResponse> request = new GsonRequest<>(Request.Method.POST, url, p, CheckEmailResponse.class, null, new Listener<CheckEmailResponse>() {
            @Override
            public void onResponse(CheckEmailResponse checkEmailResponse) {
                requestListener.onRequestSuccess(checkEmailResponse);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestListener.onRequestFailure(new VolleyErrorPlus(volleyError));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(60*1000, 0, 1));
        request.setShouldCache(false);
        requestQueue.add(request);

    }

    /**
     * Validates token with checktoken.php into CheckEmailResponse; only the form keys are logged,
     * not their values. One 60-second attempt applies.
     */
    public void checkToken(String token, final RequestListener<CheckEmailResponse> requestListener){
        String url = App.getApp().getApiUrl() + "checktoken.php";

        Map<String, String> p = new HashMap<String, String>();
        p.put("app_id", App.getApp().getRegId());
        p.put("token", token);
        p.put("platform", App.getApp().getPlatform());
        p.put("app_name", "Virtual SIM");
        Log.d("ApiDebug", url + "----" + p.keySet());

        Request<CheckEmailResponse> request = new GsonRequest<>(Request.Method.POST, url, p, CheckEmailResponse.class, null, new Listener<CheckEmailResponse>() {
            @Override
            public void onResponse(CheckEmailResponse checkEmailResponse) {
                requestListener.onRequestSuccess(checkEmailResponse);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestListener.onRequestFailure(new VolleyErrorPlus(volleyError));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(60*1000, 0, 1));
        request.setShouldCache(false);
        requestQueue.add(request);

    }

    /**
     * Registers this device under email through registerdevice.php with the fixed app version and
     * the MAC address; imsi, lang and ref_id are optional, and the reply is UserRegisterResponse.
     */
    public void registerDevice(String email, String imsi, String mac, final RequestListener<UserRegisterResponse> requestListener){
        final String url = App.getApp().getApiUrl() + "registerdevice.php";

        String regId = App.getApp().getRegId();
        String referrer = App.getApp().getReferrer();

        Map<String, String> p = new HashMap<>();
        p.put("app_id", regId);
        p.put("email", email);
        p.put("platform", App.getApp().getPlatform());
        p.put("app_ver", "4.2.0");
        p.put("app_name", "Virtual SIM");
        p.put("mac", mac);
        // A null imsi drops the field rather than sending "null"; getCountryCodeByImsi further
        // down sends the text "null" instead.
        if (imsi != null)
            p.put("imsi", imsi);
        if (Locale.getDefault().getLanguage() != null)
            p.put("lang", Locale.getDefault().getLanguage());
        // TextUtils.isEmpty covers null and "", so ref_id is sent only when App.getReferrer()
        // returns real text.
        if (!TextUtils.isEmpty(referrer))
            p.put("ref_id", referrer);
        Log.d("ApiDebug", url + p);

        Request<UserRegisterResponse> request = new GsonRequest<>(Request.Method.POST, url, p, UserRegisterResponse.class, null, new Listener<UserRegisterResponse>() {
            @Override
            public void onResponse(UserRegisterResponse userRegisterResponse) {
                requestListener.onRequestSuccess(userRegisterResponse);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestListener.onRequestFailure(new VolleyErrorPlus(volleyError));
            }
        });

        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Like registerDevice but adds pin, logs only the form keys, and uses one 60-second attempt
     * with no retries.
     */
    public void registerDeviceWithPin(String email, String pin, String imsi, String mac, final RequestListener<UserRegisterResponse> requestListener){
        final String url = App.getApp().getApiUrl() + "registerdevice.php";

        String regId = App.getApp().getRegId();
        String referrer = App.getApp().getReferrer();

        Map<String, String> p = new HashMap<>();
        p.put("app_id", regId);
        p.put("email", email);
        p.put("pin", pin);
        p.put("platform", App.getApp().getPlatform());
        p.put("app_ver", "4.2.0");
        p.put("app_name", "Virtual SIM");
        p.put("mac", mac);
        if (imsi != null)
            p.put("imsi", imsi);
        if (Locale.getDefault().getLanguage() != null)
            p.put("lang", Locale.getDefault().getLanguage());
        if (!TextUtils.isEmpty(referrer))
            p.put("ref_id", referrer);
        Log.d("ApiDebug", url + p.keySet());

        Request<UserRegisterResponse> request = new GsonRequest<>(Request.Method.POST, url, p, UserRegisterResponse.class, null, new Listener<UserRegisterResponse>() {
            @Override
            public void onResponse(UserRegisterResponse userRegisterResponse) {
                requestListener.onRequestSuccess(userRegisterResponse);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestListener.onRequestFailure(new VolleyErrorPlus(volleyError));
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(60*1000, 0, 1));

        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Logs the device in with email and password through logindevice.php. It also sends
     * utc_time_zone, which the PIN and token login variants do not.
     */
    public void loginDevice(String email, String password, String imsi, String mac, final RequestListener<UserRegisterResponse> requestListener){
        final String url = App.getApp().getApiUrl() + "logindevice.php";

        Map<String, String> p = new HashMap<>();
        p.put("app_id", App.getApp().getRegId());
        p.put("email", email);
        p.put("password", password);
        p.put("platform", App.getApp().getPlatform());
        p.put("app_ver", "4.2.0");
        p.put("app_name", "Virtual SIM");
        p.put("mac", mac);
        p.put("utc_time_zone", Integer.toString(DateHelper.getUTCOffsetHours()));
        if (imsi != null)
            p.put("imsi", imsi);
        if (Locale.getDefault().getLanguage() != null)
            p.put("lang", Locale.getDefault().getLanguage());
        Log.d("ApiDebug", "LOG WHATTTTTT loginWithPin" + url + p.keySet());

        Request<UserRegisterResponse> request = new GsonRequest<>(Request.Method.POST, url, p, UserRegisterResponse.class, null, new Listener<UserRegisterResponse>() {


            @Override
            public void onResponse(UserRegisterResponse login) {
                requestListener.onRequestSuccess(login);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestListener.onRequestFailure(new VolleyErrorPlus(volleyError));
            }
        });
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Logs in through the same logindevice.php with pin in place of password, using one 60-second
     * attempt; the registration id is logged with the form keys.
     */
    public void loginDeviceWithPin(String email, String pin, String imsi, String mac, final RequestListener<UserRegisterResponse> requestListener ){
        final String url = App.getApp().getApiUrl() + "logindevice.php";

        Map<String, String> p = new HashMap<>();
        String regId = App.getApp().getRegId();
        p.put("app_id", regId);
        p.put("email", email);
        p.put("pin", pin);
        p.put("platform", App.getApp().getPlatform());
        p.put("app_ver", "4.2.0");
        p.put("app_name", "Virtual SIM");
        p.put("mac", mac);

        if (Locale.getDefault().getLanguage() != null)
            p.put("lang", Locale.getDefault().getLanguage());
        Log.d("ApiDebug", "LOG WHATTTTTT loginWithPin " + url + p.keySet() + "---regid--" + regId);

        Request<UserRegisterResponse> request = new GsonRequest<>(Request.Method.POST, url, p, UserRegisterResponse.class, null, new Listener<UserRegisterResponse>() {


            @Override
            public void onResponse(UserRegisterResponse login) {
                requestListener.onRequestSuccess(login);
            }

        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestListener.onRequestFailure(new VolleyErrorPlus(volleyError));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(60*1000, 0, 1));
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Token login through logindevice_token.php; the fields match loginDeviceWithPin with token in
     * place of pin, and the same single 60-second attempt applies.
     */
    public void loginDeviceWithToken(String email, String token, String imsi, String mac, final RequestListener<UserRegisterResponse> requestListener ){
        final String url = App.getApp().getApiUrl() + "logindevice_token.php";

        Map<String, String> p = new HashMap<>();
        String regId = App.getApp().getRegId();
        p.put("app_id", App.getApp().getRegId());
        p.put("email", email);
        p.put("token", token);
        p.put("platform", App.getApp().getPlatform());
        p.put("app_ver", "4.2.0");
        p.put("app_name", "Virtual SIM");
        p.put("mac", mac);

        if (Locale.getDefault().getLanguage() != null)
            p.put("lang", Locale.getDefault().getLanguage());
        Log.d("ApiDebug", "LOG WHATTTTTT loginWithPin " + url + p.keySet() + "---regid--" + regId);

        Request<UserRegisterResponse> request = new GsonRequest<>(Request.Method.POST, url, p, UserRegisterResponse.class, null, new Listener<UserRegisterResponse>() {


            @Override
            public void onResponse(UserRegisterResponse login) {
                requestListener.onRequestSuccess(login);
            }

        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestListener.onRequestFailure(new VolleyErrorPlus(volleyError));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(60*1000, 0, 1));
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Registers with token through registerdevice_token.php; the parsed reply is logged before it
     * is passed to the listener.
     */
    public void registerDeviceWithToken(String email, String token, String imsi, String mac, final RequestListener<UserRegisterResponse> requestListener ){
        final String url = App.getApp().getApiUrl() + "registerdevice_token.php";

        Map<String, String> p = new HashMap<>();
        p.put("app_id", App.getApp().getRegId());
        p.put("email", email);
        p.put("token", token);
        p.put("platform", App.getApp().getPlatform());
        p.put("app_ver", "4.2.0");
        p.put("app_name", "Virtual SIM");
        p.put("mac", mac);

        if (Locale.getDefault().getLanguage() != null)
            p.put("lang", Locale.getDefault().getLanguage());
        Log.d("ApiDebug", "LOG WHATTTTTT registerDeviceWithToken " + url + p.keySet());

        Request<UserRegisterResponse> request = new GsonRequest<>(Request.Method.POST, url, p, UserRegisterResponse.class, null, new Listener<UserRegisterResponse>() {
            @Override
            public void onResponse(UserRegisterResponse login) {
                Log.d("ApiDebug", "LOG WHATTTTTT registerDeviceWithToken RESPONSE " + login);
                requestListener.onRequestSuccess(login);
            }

        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestListener.onRequestFailure(new VolleyErrorPlus(volleyError));
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(60*1000, 0, 1));
        request.setShouldCache(false);
        requestQueue.add(request);
    }


    /**
     * Starts password recovery for email through passwordrecovery.php and delivers
     * ForgotPasswordResponse; recoverPassword above uses another endpoint and returns an integer
     * status.
     */
    public void forgotPassword(String email, final RequestListener<ForgotPasswordResponse> requestListener){
        String url = App.getApp().getApiUrl() + "passwordrecovery.php";
        Map<String, String> p = new HashMap<String, String>();
        p.put("app_id", App.getApp().getRegId());
        p.put("email", email);
        p.put("platform", App.getApp().getPlatform());
        p.put("app_ver", "4.2.0");
        p.put("app_name", "Virtual SIM");
        Request<ForgotPasswordResponse> request = new GsonRequest<>(Request.Method.POST, url, p, ForgotPasswordResponse.class, null, new Listener<ForgotPasswordResponse>() {
            @Override
            public void onResponse(ForgotPasswordResponse response) {
                requestListener.onRequestSuccess(response);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestListener.onRequestFailure(new VolleyErrorPlus(volleyError));
            }
        });
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Logs the device out, identifying it by registration id and the email App.getUserEmail()
     * returns, and maps the reply onto BaseResponse.
     */
    public void logoutDevice(final RequestListener<BaseResponse> requestListener){
        String url = App.getApp().getApiUrl() + "logoutdevice.php";
        Map<String, String> p = new HashMap<String, String>();
        p.put("app_id", App.getApp().getRegId());
        p.put("email", App.getApp().getUserEmail());
        p.put("app_name", "Virtual SIM");
        Request<BaseResponse> request = new GsonRequest<>(Request.Method.POST, url, p, BaseResponse.class, null,
                new Listener<BaseResponse>() {
                    // Has no @Override annotation, but the signature matches Response.Listener, so
                    // Volley still calls it with the parsed reply.
                    public void onResponse(BaseResponse response) {
                        requestListener.onRequestSuccess(response);
                    }
                },
                new ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        requestListener.onRequestFailure(new VolleyErrorPlus(error));
                    }
                });
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Checks phone_number with virtualnumbers.php using account id and raw app_id, and delivers
     * MessageNumberResponse.
     */
    public void checkMessageNumber(String phone_number, final RequestListener<MessageNumberResponse> requestListener){
        final String url = App.getApp().getApiUrl() + "virtualnumbers.php";
        Map<String, String> p = new HashMap<String, String>();
        p.put("id", Long.toString(App.getApp().getAccount()));
        p.put("app_id", App.getApp().getRegId());
        p.put("app_name", "Virtual SIM");
        p.put("number", phone_number);

        Request<MessageNumberResponse> request = new GsonRequest<>(Request.Method.POST, url, p, MessageNumberResponse.class, null,
                new Listener<MessageNumberResponse>() {
                    public void onResponse(MessageNumberResponse response) {
                        requestListener.onRequestSuccess(response);
                    }
                },
                new ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        requestListener.onRequestFailure(new VolleyErrorPlus(error));
                    }
                });
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Uploads a file with the contacts.
     * @param file Path of the contacts file.
     * @param listener Listener of the call.
     */
	public void uploadContacts(final String file, final RequestListener<BaseResponse> listener) {
		// Queues the upload asynchronously; the two tickle variants below send the same fields but
		// block the caller and hand back the raw reply text.
		String url = App.getApp().getApiUrl() + "uploadcontacts.php";
        MultiPartRequest<BaseResponse> multiPartRequest = new MultiPartRequest<BaseResponse>(Method.POST, url,
				new Response.Listener<BaseResponse>() {
					@Override
					public void onResponse(BaseResponse response) {
						listener.onRequestSuccess(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onRequestFailure(new VolleyErrorPlus(error));
					}
				}) {
            // The body is ignored: a default-constructed BaseResponse is returned for any reply
            // Volley treats as success, so the listener learns only that the upload went through
            // at HTTP level, not what the server answered.
            @Override
            protected Response<BaseResponse> parseNetworkResponse(
                    NetworkResponse response) {
                BaseResponse baseResponse = new BaseResponse();

                // parseCacheHeaders builds the cache entry from the response headers; with
                // setShouldCache(false) that entry is not stored.
                return Response.success(baseResponse,
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        };

        // The file goes in the part named "contacts"; the text parts that follow identify the
        // account.
        multiPartRequest.addFile("contacts", file);
        multiPartRequest.addMultipartParam("id", "text/plain", Long.toString(App.getApp().getAccount()));
        multiPartRequest.addMultipartParam("app_hash", "text/plain", StringHelper.getSha256(App.getApp().getRegId()));
        // platform is the fixed string "GOOGLE" in all contact uploads and recommendApp, not
        // App.getPlatform().
        multiPartRequest.addMultipartParam("platform", "text/plain", "GOOGLE");
        multiPartRequest.addMultipartParam("app_name", "text/plain", "Virtual SIM");
        multiPartRequest.setShouldCache(false);
        requestQueue.add(multiPartRequest);
	}

    /**
     * Uploads the contacts file synchronously and hands back the reply body as text. It blocks the
     * calling thread until the response arrives, so it has to run off the main thread.
     */
    public void uploadContactsTickle(Context ctx, final String file, final RequestListener<String> listener) {
        String url = App.getApp().getApiUrl() + "uploadcontacts.php";
        // Listeners are null because the result is read straight from start()'s return value
        // rather than delivered through callbacks.
        MultiPartRequest<BaseResponse> multiPartRequest = new MultiPartRequest<BaseResponse>(Method.POST, url,
                null, null) {
            @Override
            protected Response<BaseResponse> parseNetworkResponse(
                    NetworkResponse response) {
                BaseResponse baseResponse = new BaseResponse();

                return Response.success(baseResponse,
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        };

        multiPartRequest.addFile("contacts", file);
        multiPartRequest.addMultipartParam("id", "text/plain", Long.toString(App.getApp().getAccount()));
        multiPartRequest.addMultipartParam("app_hash", "text/plain", StringHelper.getSha256(App.getApp().getRegId()));
        multiPartRequest.addMultipartParam("platform", "text/plain", "GOOGLE");
        multiPartRequest.addMultipartParam("app_name", "text/plain", "Virtual SIM");
        multiPartRequest.setShouldCache(false);

        mRequestTickleInternal.add(multiPartRequest);
        // start() sends what was added to this runner and returns the NetworkResponse on the
        // calling thread.
        NetworkResponse response = mRequestTickleInternal.start();
        // Success is judged by the first digit of the status code: 200 or 204 pass, while 304 or
        // 500 fail and the listener gets onRequestFailure(null), so failure handlers must accept a
        // null error.
        if (Integer.toString(response.statusCode).startsWith("2")) {
            // VolleyTickle.parseResponse turns the response bytes into the String the listener
            // receives.
            listener.onRequestSuccess(VolleyTickle.parseResponse(response));
        } else {
            listener.onRequestFailure(null);
        }
    }

    /**
     * Same blocking upload as uploadContactsTickle, with the same fields and status test, sent to
     * uploadcontacts_new.php.
     */
    public void uploadContactsTickleNew(Context ctx, final String file, final RequestListener<String> listener) {
        String url = App.getApp().getApiUrl() + "uploadcontacts_new.php";
        MultiPartRequest<BaseResponse> multiPartRequest = new MultiPartRequest<BaseResponse>(Method.POST, url,
                null, null) {
            @Override
            protected Response<BaseResponse> parseNetworkResponse(
                    NetworkResponse response) {
                BaseResponse baseResponse = new BaseResponse();

                return Response.success(baseResponse,
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        };

        multiPartRequest.addFile("contacts", file);
        multiPartRequest.addMultipartParam("id", "text/plain", Long.toString(App.getApp().getAccount()));
        multiPartRequest.addMultipartParam("app_hash", "text/plain", StringHelper.getSha256(App.getApp().getRegId()));
        multiPartRequest.addMultipartParam("platform", "text/plain", "GOOGLE");
        multiPartRequest.addMultipartParam("app_name", "text/plain", "Virtual SIM");
        multiPartRequest.setShouldCache(false);

        mRequestTickleInternal.add(multiPartRequest);
        NetworkResponse response = mRequestTickleInternal.start();
        if (Integer.toString(response.statusCode).startsWith("2")) {
            listener.onRequestSuccess(VolleyTickle.parseResponse(response));
        } else {
            listener.onRequestFailure(null);
        }
    }
	
	/**
     * Checks the free contacts of the current account.
     * @param listener Listener of the call.
     */
	public void checkFreeContancts(final RequestListener<FreeContactsResponse> listener) {
		// Asynchronous check of free contacts as a GET with identity fields in the query;
		// checkFreeContanctsTickle below is the blocking form.
		String url = App.getApp().getApiUrl() + "checkfree.php";
		
		// Create the params of the request
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", Long.toString(App.getApp().getAccount())));
		params.add(new BasicNameValuePair("app_hash", StringHelper.getSha256(App.getApp().getRegId())));
		params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
		params.add(new BasicNameValuePair("app_name", "Virtual SIM"));
		
		// Encode them into url
		String urlWithParams = url + "?" + URLEncodedUtils.format(params, "UTF-8");
		
		// GsonRequest maps the reply onto FreeContactsResponse; the fields are already in
		// urlWithParams, so no params map is passed.
		GsonRequest<FreeContactsResponse> objRequest = new GsonRequest<FreeContactsResponse>(
				Method.GET, urlWithParams, FreeContactsResponse.class, null,
				new Response.Listener<FreeContactsResponse>() {
					@Override
					public void onResponse(FreeContactsResponse response) {
				        listener.onRequestSuccess(response);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onRequestFailure(new VolleyErrorPlus(error));
					}
				});
		
		objRequest.setShouldCache(false);
		requestQueue.add(objRequest);
	}
	
	/**
	 * Blocking form of checkFreeContancts: waits on mRequestTickleInternal, then parses the body
	 * itself, so it has to run off the main thread.
	 */
	public void checkFreeContanctsTickle(final RequestListener<FreeContactsResponse> listener) {
		String url = App.getApp().getApiUrl() + "checkfree.php";
		
		// Create the params of the request
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", Long.toString(App.getApp().getAccount())));
		params.add(new BasicNameValuePair("app_hash", StringHelper.getSha256(App.getApp().getRegId())));
		params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
		params.add(new BasicNameValuePair("app_name", "Virtual SIM"));
		
		// Encode them into url
		String urlWithParams = url + "?" + URLEncodedUtils.format(params, "UTF-8");
		Log.i("VSIM", urlWithParams);
		// A StringRequest with null listeners: only its method and URL matter, because the tickle
		// returns the raw response to this method.
		StringRequest objRequest = new StringRequest(Method.GET, urlWithParams, null, null);
		
		objRequest.setShouldCache(false);
		mRequestTickleInternal.add(objRequest);
		NetworkResponse response = mRequestTickleInternal.start();
		if (Integer.toString(response.statusCode).startsWith("2")) {
            try {
            	Log.i("VSIM", "" + VolleyTickle.parseResponse(response));
				// Parsed with a plain new Gson() rather than a GsonRequest builder, so settings
				// such a builder adds do not apply here.
				FreeContactsResponse resp = new Gson().fromJson(VolleyTickle.parseResponse(response), FreeContactsResponse.class);
				listener.onRequestSuccess(resp);
			} catch (Exception e) {
				listener.onRequestFailure(null);
			}
        } else {
        	listener.onRequestFailure(null);
        }
	}
	
	/**
	 * Posts verification data for num and digitsId, merging every pair from the given map into the
	 * same form, and passes the raw reply text on.
	 */
	public void submitDigitsData(final String num, final String digitsId, final Map digitsData, final RequestListener<String> listener) {
		String url = App.getApp().getApiUrl() + "verifydigits.php";
		
		// Sends the Digits verification data to the server.
		StringRequest myReq = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					
					@Override
					public void onResponse(String response) {
				        listener.onRequestSuccess(response);
					}
					
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onRequestFailure(new VolleyErrorPlus(error));
					}
				}) {
			
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				
				String regId = App.getApp().getRegId();
				
				params.put("id", Long.toString(App.getApp().getAccount()));
				params.put("app_id", regId);
				params.put("msisdn", num);
				params.put("digits-id", digitsId);
				
				// Copies the entries, removing them from the given map
				Iterator it = digitsData.entrySet().iterator();
			    while (it.hasNext()) {
			        Map.Entry pairs = (Map.Entry)it.next();
			        System.out.println(pairs.getKey() + " = " + pairs.getValue());
			        // Keys and values are cast to String, so a non-String entry in the raw map
			        // throws ClassCastException while the body is built.
			        params.put((String)pairs.getKey(), (String)pairs.getValue());
			        it.remove();
			    }
				
				return params;
			}
		};
		
		myReq.setShouldCache(false);
		requestQueue.add(myReq);
	}
	
	/**
     * Registers the device.
     * @param emailOrPhone E-mail or phone of the user.
     * @param imsiEmailOrPhone The IMSI, sent only if provided.
     * @param mac MAC address.
     * @param mac1 MAC address.
     * @param listener Listener of the call.
     */
	public void registerDeviceEasyCall(final String emailOrPhone, final String imsiEmailOrPhone, final String mac, final String mac1, final RequestListener<UserRegisterResponse> listener) {
		// Registers the device through registereasycall.php with the same optional imsi, lang and
		// ref_id rules as registerDevice.
		String url = App.getApp().getApiUrl() + "registereasycall.php";
		
		String regId = App.getApp().getRegId();
		String referrer = App.getApp().getReferrer();
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("app_id", regId);
		params.put("email", emailOrPhone);
		params.put("platform", App.getApp().getPlatform());
		params.put("app_ver", "4.2.0");
		params.put("app_name", "Virtual SIM");
        params.put("mac", mac);
        params.put("mac", mac1);
		
		if(imsiEmailOrPhone != null)
			params.put("imsi", imsiEmailOrPhone);
		if(Locale.getDefault().getLanguage() != null)
			params.put("lang", Locale.getDefault().getLanguage());
		if(!TextUtils.isEmpty(referrer))
			params.put("ref_id", referrer);
		
		GsonRequest<UserRegisterResponse> objRequest = new GsonRequest<UserRegisterResponse>(
				Method.POST, url, params, UserRegisterResponse.class, null,
				new Response.Listener<UserRegisterResponse>() {
					
					@Override
					public void onResponse(UserRegisterResponse response) {
				        listener.onRequestSuccess(response);
					}
					
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onRequestFailure(new VolleyErrorPlus(error));
					}
				});
		
		objRequest.setShouldCache(false);
		requestQueue.add(objRequest);
	}

    /**
     * Get all country codes.
     * @param listener Listener of the call.
     */
	public void getAllCountryCodes(final RequestListener<CountryCodes> listener) {
		// Fetches every country code with a GET whose query carries only app_id, into
		// CountryCodes.
		String url = App.getApp().getApiUrl() + "getallcodes.php";
		
		// Create the params of the request
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_id", App.getApp().getRegId()));
		
		// Encode them into url
		String urlWithParams = url + "?" + URLEncodedUtils.format(params, "UTF-8");
		
		GsonRequest<CountryCodes> objRequest = new GsonRequest<CountryCodes>(
				Method.GET, urlWithParams, CountryCodes.class, null,
				new Response.Listener<CountryCodes>() {
                    @Override
                    public void onResponse(CountryCodes response) {
				        	listener.onRequestSuccess(response);
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
						listener.onRequestFailure(new VolleyErrorPlus(error));
                    }
                });
		
		objRequest.setShouldCache(false);
		requestQueue.add(objRequest);
	}

    /**
     * Gets the country code for the user's country (based on IMSI, if provided).
     * @param imsi IMSI number.
     * @param listener Listener of the call.
     */
    public void getCountryCodeByImsi(final String imsi, final RequestListener<CountryCode> listener)
    {
		// Asks getcountrycode.php for the country code matching imsi, with one 4-second attempt,
		// logging the URL and the outcome.
		String url = App.getApp().getApiUrl() + "getcountrycode.php";
		
		// Create the params of the request
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_id", App.getApp().getRegId()));
        // A null imsi is sent as the four-letter text "null" rather than omitted, so the server
        // always receives an imsi field.
        if (imsi != null) {
            params.add(new BasicNameValuePair("imsi", imsi));
        } else {
            params.add(new BasicNameValuePair("imsi", "null"));
        }
		params.add(new BasicNameValuePair("app_name", "Virtual SIM"));
		// Encode them into url
		String urlWithParams = url + "?" + URLEncodedUtils.format(params, "UTF-8");
		Log.d("VESA", "----*getCountryCodeByImsi--" + urlWithParams);
		GsonRequest<CountryCode> objRequest = new GsonRequest<CountryCode>(
				Method.GET, urlWithParams, CountryCode.class, null,
				new Response.Listener<CountryCode>() {
                    @Override
                    public void onResponse(CountryCode response) {
                            Log.d("VESA", "----*getCountryCodeByImsi--S");
                            listener.onRequestSuccess(response);
                    }

                }, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
                            listener.onRequestFailure(new VolleyErrorPlus(error));
                            // getStackTrace()[0] is the top frame recorded when the error object
                            // was created.
                            Log.d("VESA", "----*getCountryCodeByImsi--E"+error.getStackTrace()[0]);
                            // fillInStackTrace() records this call site into the error's trace
                            // before it is logged, replacing the trace it had.
                            Log.d("VESA", "EROR :", error.fillInStackTrace());
					}
				});
		
		objRequest.setShouldCache(false);
		// 4000 ms timeout, 0 retries, backoff 1: one short attempt, so an absent reply fails after
		// about four seconds.
		objRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1f));
		requestQueue.add(objRequest);
		
	}
	
	/**
	 * Loads the SIM account benefits for lang, the language passed in rather than the default
	 * locale, into SimCardConnect.
	 */
	public void getSimConnectBenefit(final String lang, final RequestListener<SimCardConnect> listener) 
	{
		String url = App.getApp().getApiUrl()+ "get_sim_account_benefits.php";
		// Create the params of the request
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("lang", lang));
				// Encode them into url
				String urlWithParams = url +"?"+ URLEncodedUtils.format(params, "UTF-8");
				GsonRequest<SimCardConnect> objRequest = new GsonRequest<SimCardConnect>(
						Method.GET, urlWithParams, SimCardConnect.class, null,
						new Response.Listener<SimCardConnect>() {
			                @Override
			                public void onResponse(SimCardConnect response) {                       
			                       listener.onRequestSuccess(response);
			                }
			            }, new Response.ErrorListener() {
							
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.d("VESA", "EROR :", error.fillInStackTrace());
								listener.onRequestFailure(new VolleyErrorPlus(error));
							}
						});
				
				objRequest.setShouldCache(false);
				objRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1f));
				
				requestQueue.add(objRequest);
	}

	/**
	 * Three-argument overload of switchToEmail; it issues the same GET to
	 * get_sim_account_benefits.php as getSimConnectBenefit, with lang as the only field, and
	 * delivers SimCardConnect.
	 */
	public void switchToEmail(String ma, final String lang, final RequestListener<SimCardConnect> listener)
	{
		String url = App.getApp().getApiUrl()+ "get_sim_account_benefits.php";
		// Create the params of the request
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("lang", lang));
				// Encode them into url
				String urlWithParams = url +"?"+ URLEncodedUtils.format(params, "UTF-8");
				GsonRequest<SimCardConnect> objRequest = new GsonRequest<SimCardConnect>(
						Method.GET, urlWithParams, SimCardConnect.class, null,
						new Response.Listener<SimCardConnect>() {
			                @Override
			                public void onResponse(SimCardConnect response) {                       
			                       listener.onRequestSuccess(response);
			                }
			            }, new Response.ErrorListener() {
							
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.d("VESA", "EROR :", error.fillInStackTrace());
								listener.onRequestFailure(new VolleyErrorPlus(error));
							}
						});
				
				objRequest.setShouldCache(false);
				objRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1f));
				
				requestQueue.add(objRequest);	
	}
	
	/**
	 * Loads SIM promotions in the given language into simPromotions with one 4-second attempt; the
	 * URL is logged.
	 */
	public void getSimPromotions(final String lang, final RequestListener<simPromotions> listener)
	{
		String url = App.getApp().getApiUrl()+ "getsimpromotions.php";
		// Create the params of the request
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("lang", lang));
				// Encode them into url
				String urlWithParams = url +"?"+ URLEncodedUtils.format(params, "UTF-8");
				Log.d("VESA", "getSimPromotions :"+ urlWithParams);
				GsonRequest<simPromotions> objRequest = new GsonRequest<simPromotions>(
						Method.GET, urlWithParams, simPromotions.class, null,
						new Response.Listener<simPromotions>() {
			                @Override
			                public void onResponse(simPromotions response) {                       
			                       listener.onRequestSuccess(response);
			                }
			            }, new Response.ErrorListener() {
							
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.d("VESA", "EROR :", error.fillInStackTrace());
								listener.onRequestFailure(new VolleyErrorPlus(error));
							}
						});
				
				objRequest.setShouldCache(false);
				objRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1f));
				
				requestQueue.add(objRequest);	
	}
	
	/**
	 * Sets the auto renewal of a packet.
	 * @param packetId
	 * @param autoRenew
	 * @param listener
	 */
	public void setPacketAutoRenew(int packetId, boolean autoRenew, final RequestListener<AutoRenewResponse> listener)
	{
		// Sets auto renewal for packetId with a GET; autoRenew goes out as "true" or "false" with
		// the identity fields and default-locale language.
		String url = App.getApp().getApiUrl()+ "autoRenewPacket.php";
		// Create the params of the request
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("id", Long.toString(App.getApp().getAccount())));
				params.add(new BasicNameValuePair("app_hash", StringHelper.getSha256(App.getApp().getRegId())));
				params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
				params.add(new BasicNameValuePair("packet_id", String.valueOf(packetId)));
				params.add(new BasicNameValuePair("auto_renew", String.valueOf(autoRenew)));
				params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
				params.add(new BasicNameValuePair("app_ver", "4.2.0"));
				
				// Encode them into url
				String urlWithParams = url +"?"+ URLEncodedUtils.format(params, "UTF-8");
				Log.d("VESA", "setPacketAutoRenew:"+ urlWithParams);
				GsonRequest<AutoRenewResponse> objRequest = new GsonRequest<AutoRenewResponse>(
						Method.GET, urlWithParams, AutoRenewResponse.class, null,
						new Response.Listener<AutoRenewResponse>() {
			                @Override
			                public void onResponse(AutoRenewResponse response) {                       
			                       listener.onRequestSuccess(response);
			                }
			            }, new Response.ErrorListener() {
							
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.d("VESA", "EROR :", error.fillInStackTrace());
								listener.onRequestFailure(new VolleyErrorPlus(error));
							}
						});
				
				objRequest.setShouldCache(false);
				objRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1f));
				
				requestQueue.add(objRequest);	
		
	}
	
	
	/**
	 * Asks shouldOpenWebViewPacketActivation.php about activating packetId with these options,
	 * sending the same fields as activatePacket except voucher_code, and delivers ShoudOpenWeb.
	 */
	public void shouldOpenWeb(int packetId, boolean autoRenew, boolean chargeFromCard,final RequestListener<ShoudOpenWeb> listener)
	{
		String url = App.getApp().getApiUrl()+ "shouldOpenWebViewPacketActivation.php";
		// Create the params of the request
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("id", Long.toString(App.getApp().getAccount())));
				params.add(new BasicNameValuePair("app_hash", StringHelper.getSha256(App.getApp().getRegId())));
				params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
				params.add(new BasicNameValuePair("packet_id", String.valueOf(packetId)));
				params.add(new BasicNameValuePair("auto_renew", String.valueOf(autoRenew)));
				params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
				params.add(new BasicNameValuePair("app_ver", "4.2.0"));
				params.add(new BasicNameValuePair("charge_from_card", String.valueOf(chargeFromCard)));
				
				// Encode them into url
				String urlWithParams = url +"?"+ URLEncodedUtils.format(params, "UTF-8");
				Log.d("VESA", "shouldOpenWeb:"+ urlWithParams);
				GsonRequest<ShoudOpenWeb> objRequest = new GsonRequest<ShoudOpenWeb>(
						Method.GET, urlWithParams, ShoudOpenWeb.class, null,
						new Response.Listener<ShoudOpenWeb>() {
			                @Override
			                public void onResponse(ShoudOpenWeb response) {                       
			                       listener.onRequestSuccess(response);
			                }
			            }, new Response.ErrorListener() {
							
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.d("VESA", "EROR :", error.fillInStackTrace());
								listener.onRequestFailure(new VolleyErrorPlus(error));
							}
						});
				
				objRequest.setShouldCache(false);
				objRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1f));
				
				requestQueue.add(objRequest);	
		
	}
	
	/**
	 * Activates packetId. On failure it also hides progress and may show a toast, so it touches
	 * UI, needs a non-null ProgressBar, and relies on ActiveAndroid's Cache holding a context.
	 */
	public void activatePacket(int packetId, boolean autoRenew, boolean chargeFromCard , String voucherCode, final ProgressBar progress,final RequestListener<AutoRenewResponse> listener)
	{
		String url = App.getApp().getApiUrl()+ "activatePacket.php";
		// Create the params of the request
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("id", Long.toString(App.getApp().getAccount())));
				params.add(new BasicNameValuePair("app_hash", StringHelper.getSha256(App.getApp().getRegId())));
				params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
				params.add(new BasicNameValuePair("packet_id", String.valueOf(packetId)));
				params.add(new BasicNameValuePair("auto_renew", String.valueOf(autoRenew)));
				params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
				params.add(new BasicNameValuePair("charge_from_card", String.valueOf(chargeFromCard)));
				// String.valueOf on a null voucherCode yields the text "null", so the field is
				// sent even when no voucher was given.
				params.add(new BasicNameValuePair("voucher_code", String.valueOf(voucherCode)));
				params.add(new BasicNameValuePair("app_ver", "4.2.0"));

				// Encode them into url
				String urlWithParams = url +"?"+ URLEncodedUtils.format(params, "UTF-8");
				Log.d("VESA", "activatePacket:"+ urlWithParams);
				GsonRequest<AutoRenewResponse> objRequest = new GsonRequest<AutoRenewResponse>(
						Method.GET, urlWithParams, AutoRenewResponse.class, null,
						new Response.Listener<AutoRenewResponse>() {
			                @Override
			                public void onResponse(AutoRenewResponse response) {                       
			                       listener.onRequestSuccess(response);
			                }
			            }, new Response.ErrorListener() {
							
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.d("VESA", "EROR :", error.fillInStackTrace());
								// Only a reply that carried a body has text to show the user;
								// timeouts and connection failures have no networkResponse.
								if(error.networkResponse != null && error.networkResponse.data != null)
								{
									// The body bytes are decoded with the platform default charset
									// and wrapped in a VolleyError only to carry them as its
									// message.
									VolleyError bodyError = new VolleyError(new String(error.networkResponse.data));
									Log.w("VESA", "EROR :"+bodyError.getMessage());
									progress.setVisibility(View.GONE);
									try {
										// If the body is JSON with a "result" string, that text is
										// toasted; {"result":"Packet not available"} shows exactly
										// that message.
										Toast.makeText(Cache.getContext(), new JSONObject(bodyError.getMessage()).getString("result"), Toast.LENGTH_LONG).show();
									} catch (JSONException e) {
										// Non-JSON bodies, or JSON without "result", fall back to
										// the common_error string in the current language.
										Toast.makeText(Cache.getContext(), R.string.common_error, Toast.LENGTH_LONG).show();
										e.printStackTrace();
									}
									// The original error, not bodyError, is forwarded, so the
									// listener still sees the status code and body.
									listener.onRequestFailure(new VolleyErrorPlus(error));
								} else {
									// With no body only the progress bar is hidden; no toast is
									// shown.
									progress.setVisibility(View.GONE);
									listener.onRequestFailure(new VolleyErrorPlus(error));
								}
							}
						});
				
				objRequest.setShouldCache(false);
				objRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1f));
				
				requestQueue.add(objRequest);	
		
	}
	
	/**
	 * Loads offers for package group group into ActiveOffers, with one 4-second attempt.
	 */
	public void getActivePacketOffer(String group, final RequestListener<ActiveOffers> listener)
	{
		String url = App.getApp().getApiUrl()+ "getPackageGroupOffer.php";
		// Create the params of the request
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("id", Long.toString(App.getApp().getAccount())));
				params.add(new BasicNameValuePair("app_hash", StringHelper.getSha256(App.getApp().getRegId())));
				params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
				params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
				params.add(new BasicNameValuePair("group_id", group));
				params.add(new BasicNameValuePair("app_ver", "4.2.0"));

				// Encode them into url
				String urlWithParams = url +"?"+ URLEncodedUtils.format(params, "UTF-8");
				Log.d("VESA", "getActivePacketOffer:"+ urlWithParams);
				GsonRequest<ActiveOffers> objRequest = new GsonRequest<ActiveOffers>(
						Method.GET, urlWithParams, ActiveOffers.class, null,
						new Response.Listener<ActiveOffers>() {
			                @Override
			                public void onResponse(ActiveOffers response) {                       
			                       listener.onRequestSuccess(response);
			                }
			            }, new Response.ErrorListener() {
							
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.d("VESA", "EROR :", error.fillInStackTrace());
								listener.onRequestFailure(new VolleyErrorPlus(error));
							}
						});
				
				objRequest.setShouldCache(false);
				objRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1f));
				
				requestQueue.add(objRequest);	
	}

    /**
     * Same endpoint and fields as getActivePacketOffer, with the reply mapped onto
     * ActiveRoamingOffers instead.
     */
    public void getActiveRoamingPacketOffer(String packageID, final RequestListener<ActiveRoamingOffers> listener) {
        String url = App.getApp().getApiUrl() + "getPackageGroupOffer.php";
        List<BasicNameValuePair> urlParams = new ArrayList<BasicNameValuePair>();
        urlParams.add(new BasicNameValuePair("id", Long.toString(App.getApp().getAccount())));
        urlParams.add(new BasicNameValuePair("app_hash", StringHelper.getSha256(App.getApp().getRegId())));
        urlParams.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        urlParams.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
        urlParams.add(new BasicNameValuePair("group_id", packageID));
        urlParams.add(new BasicNameValuePair("app_ver", "4.2.0"));
        url = url + "?" + URLEncodedUtils.format(urlParams, "UTF-8");
        Log.d("ALDO", "getActivePacketOffer:" + url);
        GsonRequest<ActiveRoamingOffers> gsonRequest = new GsonRequest<ActiveRoamingOffers>(
                Request.Method.GET, url, ActiveRoamingOffers.class,
                null, new Response.Listener<ActiveRoamingOffers>() {

            @Override
            public void onResponse(ActiveRoamingOffers activeRoamingOffers) {
                listener.onRequestSuccess(activeRoamingOffers);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("ALDO", "EROR :", volleyError.fillInStackTrace());
                listener.onRequestFailure(new VolleyErrorPlus(volleyError));
            }
        });
        gsonRequest.setShouldCache(false);
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1));
        requestQueue.add(gsonRequest);
    }

    /**
     * Same endpoint without group_id, delivering ActiveGroupOffers; which groups come back is
     * decided by the server.
     */
    public void getActivePacketGroupOffer(final RequestListener<ActiveGroupOffers> listener) {
        String url = App.getApp().getApiUrl() + "getPackageGroupOffer.php";
        List<BasicNameValuePair> urlParams = new ArrayList<BasicNameValuePair>();
        urlParams.add(new BasicNameValuePair("id", Long.toString(App.getApp().getAccount())));
        urlParams.add(new BasicNameValuePair("app_hash", StringHelper.getSha256(App.getApp().getRegId())));
        urlParams.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        urlParams.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
        urlParams.add(new BasicNameValuePair("app_ver", "4.2.0"));
        url = url + "?" + URLEncodedUtils.format(urlParams, "UTF-8");
        Log.d("ALDO", "getActivePacketOffer:" + url);
        GsonRequest<ActiveGroupOffers> gsonRequest = new GsonRequest<ActiveGroupOffers>(
                Request.Method.GET, url, ActiveGroupOffers.class,
                null, new Response.Listener<ActiveGroupOffers>() {

            @Override
            public void onResponse(ActiveGroupOffers groupOffers) {
                listener.onRequestSuccess(groupOffers);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("ALDO", "EROR :", volleyError.fillInStackTrace());
                listener.onRequestFailure(new VolleyErrorPlus(volleyError));
            }
        });
        gsonRequest.setShouldCache(false);
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1));
        requestQueue.add(gsonRequest);
    }


    /**
     * Sends voucher_code and group_id in one GET to
     * redeemHuaweiVoucherAndGetPackageGroupOffer.php, delivering ActiveGroupOffersVoucher.
     */
    public void getHuaweiVoucherActivePacketOffer(String packageID, String code, final RequestListener<ActiveGroupOffersVoucher> listener) {
        String url = App.getApp().getApiUrl() + "redeemHuaweiVoucherAndGetPackageGroupOffer.php";
        List<BasicNameValuePair> urlParams = new ArrayList<BasicNameValuePair>();
        urlParams.add(new BasicNameValuePair("id", Long.toString(App.getApp().getAccount())));
        urlParams.add(new BasicNameValuePair("app_hash", StringHelper.getSha256(App.getApp().getRegId())));
        urlParams.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        urlParams.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
        urlParams.add(new BasicNameValuePair("voucher_code", code));
        urlParams.add(new BasicNameValuePair("group_id", packageID));
        urlParams.add(new BasicNameValuePair("app_ver", "4.2.0"));
        url = url + "?" + URLEncodedUtils.format(urlParams, "UTF-8");
        Log.d("ALDO", "getActivePacketOffer:" + url);
        GsonRequest<ActiveGroupOffersVoucher> gsonRequest = new GsonRequest<ActiveGroupOffersVoucher>(
                Request.Method.GET, url, ActiveGroupOffersVoucher.class,
                null, new Response.Listener<ActiveGroupOffersVoucher>() {

            @Override
            public void onResponse(ActiveGroupOffersVoucher groupOffers) {
                listener.onRequestSuccess(groupOffers);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("ALDO", "EROR :", volleyError.fillInStackTrace());
                listener.onRequestFailure(new VolleyErrorPlus(volleyError));
            }
        });
        gsonRequest.setShouldCache(false);
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1));
        requestQueue.add(gsonRequest);
    }


    /**
     * Creates a group chat for number with the given members and delivers the created GroupChat,
     * with one 10-second attempt.
     */
    public void createGroup(String number, String groupName, List<String> groupMembers, final RequestListener<GroupChat> listener) {
        String url = App.getApp().getApiUrl() + "creategroup.php";
        List<BasicNameValuePair> urlParams = new ArrayList<BasicNameValuePair>();
        urlParams.add(new BasicNameValuePair("id", Long.toString(App.getApp().getAccount())));
        urlParams.add(new BasicNameValuePair("app_hash", StringHelper.getSha256(App.getApp().getRegId())));
        urlParams.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        urlParams.add(new BasicNameValuePair("brand", "Virtual SIM"));
        urlParams.add(new BasicNameValuePair("number", number));
        // A null groupName omits the field.
        if (groupName != null)
            urlParams.add(new BasicNameValuePair("group_name", groupName));

        url = url + "?" + URLEncodedUtils.format(urlParams, "UTF-8");
        // Members are appended outside URLEncodedUtils: Uri.encode keeps its second argument's
        // characters, so commas stay literal while others are encoded; ["+3811", "a b"] becomes
        // group_members=%2B3811,a%20b. groupMembers must not be null.
        url += "&group_members=" + Uri.encode(TextUtils.join(",", groupMembers), ",");
        // POST with every field in the URL and no params map passed to GsonRequest.
        GsonRequest<GroupChat> gsonRequest = new GsonRequest<GroupChat>(
                Request.Method.POST, url, GroupChat.class,
                null, new Response.Listener<GroupChat>() {
            @Override
            public void onResponse(GroupChat groupChat) {
                listener.onRequestSuccess(groupChat);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listener.onRequestFailure(new VolleyErrorPlus(volleyError));
            }
        });
        gsonRequest.setShouldCache(false);
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1));
        requestQueue.add(gsonRequest);
    }

    /**
     * Renames group conversationId to title; conversationId must be non-null because toString is
     * called on it.
     */
    public void updateGroupName(Long conversationId, String title, final RequestListener<GroupChat> listener) {
        String url = App.getApp().getApiUrl() + "editgroupname.php";
        List<BasicNameValuePair> urlParams = new ArrayList<BasicNameValuePair>();
        urlParams.add(new BasicNameValuePair("id", Long.toString(App.getApp().getAccount())));
        urlParams.add(new BasicNameValuePair("group_id", conversationId.toString()));
        urlParams.add(new BasicNameValuePair("app_hash", StringHelper.getSha256(App.getApp().getRegId())));
        urlParams.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        urlParams.add(new BasicNameValuePair("brand", "Virtual SIM"));
        urlParams.add(new BasicNameValuePair("name", title));

        url = url + "?" + URLEncodedUtils.format(urlParams, "UTF-8");
        GsonRequest<GroupChat> gsonRequest = new GsonRequest<GroupChat>(
                Request.Method.POST, url, GroupChat.class,
                null, new Response.Listener<GroupChat>() {
            @Override
            public void onResponse(GroupChat groupChat) {
                listener.onRequestSuccess(groupChat);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listener.onRequestFailure(new VolleyErrorPlus(volleyError));
            }
        });
        gsonRequest.setShouldCache(false);
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1));
        requestQueue.add(gsonRequest);
    }

    /**
     * Lists the account's groups, or only group conversationId when it is non-null; the URL is
     * logged.
     */
    public void getGroups(String conversationId, final RequestListener<GroupChatList> listener) {
        String url = App.getApp().getApiUrl() + "getgroups.php";
        List<BasicNameValuePair> urlParams = new ArrayList<BasicNameValuePair>();
        urlParams.add(new BasicNameValuePair("id", Long.toString(App.getApp().getAccount())));
        urlParams.add(new BasicNameValuePair("app_hash", StringHelper.getSha256(App.getApp().getRegId())));
        urlParams.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        urlParams.add(new BasicNameValuePair("app_name", "Virtual SIM"));
        if (conversationId != null) {
            urlParams.add(new BasicNameValuePair("group_id", conversationId));
        }
        url = url + "?" + URLEncodedUtils.format(urlParams, "UTF-8");
        Log.i("VSIM", url);

        GsonRequest<GroupChatList> gsonRequest = new GsonRequest<GroupChatList>(
                Request.Method.GET, url, GroupChatList.class,
                null, new Response.Listener<GroupChatList>() {
            @Override
            public void onResponse(GroupChatList groupChatList) {
                listener.onRequestSuccess(groupChatList);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listener.onRequestFailure(new VolleyErrorPlus(volleyError));
            }
        });
        gsonRequest.setShouldCache(false);
        requestQueue.add(gsonRequest);
    }

    /**
     * Null conversation id: requests all groups with no group_id field.
     */
    public void getGroups(final RequestListener<GroupChatList> listener) {
        getGroups(null, listener);
    }

    /**
     * Group overload: sends messageBody to group conversationId as a GET to sendmessage.php, with
     * every field in the query and one 10-second attempt.
     */
    public void sendMessage(Long conversationId, String messageBody, String replyMsgId, RequestListener<GroupChatMessage> requestListener) {
        final String url = App.getApp().getApiUrl() + "sendmessage.php";

        List<BasicNameValuePair> urlParams = new ArrayList<>();
        urlParams.add(new BasicNameValuePair("id", Long.toString(App.getApp().getAccount())));
        urlParams.add(new BasicNameValuePair("app_ver", "4.2.0"));
        urlParams.add(new BasicNameValuePair("app_hash", StringHelper.getSha256(App.getApp().getRegId())));
        urlParams.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        urlParams.add(new BasicNameValuePair("brand", "Virtual SIM"));
        if (conversationId != null) {
            urlParams.add(new BasicNameValuePair("group_id", conversationId.toString()));
        } else {
            // A null conversationId is sent as group_id=0.
            urlParams.add(new BasicNameValuePair("group_id", "0"));
        }
        urlParams.add(new BasicNameValuePair("msg_body", messageBody));

        // reply_msg_id is added only for a non-empty replyMsgId, so null and "" both send a plain
        // message.
        if (!TextUtils.isEmpty(replyMsgId))
            urlParams.add(new BasicNameValuePair("reply_msg_id", replyMsgId));

        String finalUrl = url + "?" + URLEncodedUtils.format(urlParams, "UTF-8");

        Log.d("ALDO", "sendmessage " + finalUrl + urlParams);

        GsonRequest<GroupChatMessage> gsonRequest = new GsonRequest<>(
                Request.Method.GET, finalUrl, GroupChatMessage.class,
                null, new Response.Listener<GroupChatMessage>() {
            @Override
            public void onResponse(GroupChatMessage groupChat) {
                requestListener.onRequestSuccess(groupChat);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestListener.onRequestFailure(new VolleyErrorPlus(volleyError));
            }
        });
        gsonRequest.setShouldCache(false);
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1));
        requestQueue.add(gsonRequest);
    }

    /**
     * Fetches group messages, sending lastMessage as last_msg_id; a null conversation_id omits
     * group_id.
     */
    public void getMessages(String conversation_id, String lastMessage, RequestListener<GroupChatMessageList> requestListener) {
        String url = App.getApp().getApiUrl() + "getmessages.php";
        List<BasicNameValuePair> urlParams = new ArrayList<BasicNameValuePair>();
        urlParams.add(new BasicNameValuePair("id", Long.toString(App.getApp().getAccount())));
        urlParams.add(new BasicNameValuePair("app_hash", StringHelper.getSha256(App.getApp().getRegId())));
        urlParams.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        urlParams.add(new BasicNameValuePair("brand", "Virtual SIM"));
        if (conversation_id != null)
            urlParams.add(new BasicNameValuePair("group_id", conversation_id));
        // A null lastMessage is sent as "0".
        if (lastMessage == null)
            lastMessage = "0";
        urlParams.add(new BasicNameValuePair("last_msg_id", lastMessage));
        // Logged before the query is appended, so the log shows the base URL followed by the
        // parameter list.
        Log.d("ALDO", "getMessages 3 " + url + urlParams);

        url = url + "?" + URLEncodedUtils.format(urlParams, "UTF-8");

        GsonRequest<GroupChatMessageList> gsonRequest = new GsonRequest<GroupChatMessageList>(
                Request.Method.GET, url, GroupChatMessageList.class,
                null, new Response.Listener<GroupChatMessageList>() {
            @Override
            public void onResponse(GroupChatMessageList groupChat) {
                requestListener.onRequestSuccess(groupChat);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestListener.onRequestFailure(new VolleyErrorPlus(volleyError));
            }
        });
        gsonRequest.setShouldCache(false);
        requestQueue.add(gsonRequest);
    }

    /**
     * Signals typing in group conversation_id, which must be non-null; the reply is parsed by
     * GsonRequest into a String, with one 30-second attempt.
     */
    public void sendTyping(Long conversation_id, RequestListener<String> requestListener) {
        String url = App.getApp().getApiUrl() + "sendtyping.php";
        List<BasicNameValuePair> urlParams = new ArrayList<BasicNameValuePair>();
        urlParams.add(new BasicNameValuePair("id", Long.toString(App.getApp().getAccount())));
        urlParams.add(new BasicNameValuePair("app_hash", StringHelper.getSha256(App.getApp().getRegId())));
        urlParams.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        urlParams.add(new BasicNameValuePair("brand", "Virtual SIM"));
        urlParams.add(new BasicNameValuePair("group_id", conversation_id.toString()));

        url = url + "?" + URLEncodedUtils.format(urlParams, "UTF-8");

        GsonRequest<String> gsonRequest = new GsonRequest<String>(
                Request.Method.POST, url, String.class,
                null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requestListener.onRequestSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestListener.onRequestFailure(new VolleyErrorPlus(volleyError));
            }
        });
        gsonRequest.setShouldCache(false);

        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1));
        requestQueue.add(gsonRequest);
    }

    /**
     * Uploads file to group conversationId as a multipart POST together with item.msg_body, then
     * parses the reply into GroupChatMessage itself.
     */
    public void sendAttachment(final Long conversationId, String file, GroupChatMessage item, final RequestListener<GroupChatMessage> requestListener) {
        // Built from GsonRequest.defaultBuilder(), so the manual parse below uses that builder's
        // settings.
        final Gson gson = GsonRequest.defaultBuilder().create();
        String url = App.getApp().getApiUrl() + "sendfile.php";
        Log.d("ALDO", "sendAttachment");
        SimpleMultiPartRequest req = new SimpleMultiPartRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // A reply that does not parse becomes a failure with message "Parsing error"; this
                // catch also receives anything the listener's own onRequestSuccess throws.
                try {
                    GroupChatMessage groupChatMessage = gson.fromJson(response, GroupChatMessage.class);
                    requestListener.onRequestSuccess(groupChatMessage);
                } catch (Exception e) {
                    VolleyError volleyError = new VolleyError("Parsing error");
                    requestListener.onRequestFailure(new VolleyErrorPlus(volleyError));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                requestListener.onRequestFailure(new VolleyErrorPlus(error));
                // no network response on timeouts or connection failures
                if (error.networkResponse != null) {
                    Log.d("ALDO", "sendAttachment====" + error.networkResponse.statusCode);
                }
            }
        });

        req.addMultipartParam("id", "text/plain", Long.toString(App.getApp().getAccount()));
        req.addMultipartParam("app_ver", "text/plain", "4.2.0");
        req.addMultipartParam("app_hash", "text/plain", StringHelper.getSha256(App.getApp().getRegId()));
        req.addMultipartParam("platform", "text/plain", App.getApp().getPlatform());
        req.addMultipartParam("brand", "text/plain", "Virtual SIM");
        // conversationId and item must be non-null: toString and msg_body are read here before the
        // request is queued.
        req.addMultipartParam("group_id", "text/plain", conversationId.toString());
        req.addMultipartParam("msg_body", "text/plain", item.msg_body);

        req.addFile("uploadedfile", file);
        req.setShouldCache(false);
        req.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1));
        requestQueue.add(req);
    }


    /**
     * Adds members to group conversaion_id; members are encoded as in createGroup, commas kept
     * literal, with one 30-second attempt.
     */
    public void addMembersToGroup(Long conversaion_id, List<String> members, final RequestListener<GroupChat> requestListener) {
        String url = App.getApp().getApiUrl() + "addusertogroup.php";
        List<BasicNameValuePair> urlParams = new ArrayList<>();
        urlParams.add(new BasicNameValuePair("id", Long.toString(App.getApp().getAccount())));
        urlParams.add(new BasicNameValuePair("app_hash", StringHelper.getSha256(App.getApp().getRegId())));
        urlParams.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        urlParams.add(new BasicNameValuePair("app_name", "Virtual SIM"));
        urlParams.add(new BasicNameValuePair("group_id", conversaion_id.toString()));

        url = url + "?" + URLEncodedUtils.format(urlParams, "UTF-8");
        url += "&group_members=" + Uri.encode(TextUtils.join(",", members), ",");
        Log.i("VSIM", "add member to group : " + url);
        GsonRequest<GroupChat> gsonRequest = new GsonRequest<GroupChat>(
                Request.Method.POST, url, GroupChat.class,
                null, new Response.Listener<GroupChat>() {
            @Override
            public void onResponse(GroupChat groupChat) {
                requestListener.onRequestSuccess(groupChat);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestListener.onRequestFailure(new VolleyErrorPlus(volleyError));
            }
        });
        gsonRequest.setShouldCache(false);

        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1));
        requestQueue.add(gsonRequest);
    }

    /**
     * Removes one member, sent as item.user_no in group_members.
     */
    public void removeMemberFromGroup(Long conversation_id, GroupChatMember item, final RequestListener<GroupChat> requestListener) {
        String url = App.getApp().getApiUrl() + "removeuserfromgroup.php";
        List<BasicNameValuePair> urlParams = new ArrayList<BasicNameValuePair>();
        urlParams.add(new BasicNameValuePair("id", Long.toString(App.getApp().getAccount())));
        urlParams.add(new BasicNameValuePair("app_hash", StringHelper.getSha256(App.getApp().getRegId())));
        urlParams.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        urlParams.add(new BasicNameValuePair("brand", "Virtual SIM"));
        urlParams.add(new BasicNameValuePair("group_id", conversation_id.toString()));
        urlParams.add(new BasicNameValuePair("group_members", item.user_no));

        url = url + "?" + URLEncodedUtils.format(urlParams, "UTF-8");
        Log.i("VSIM", "removeGroup: " + url);
        GsonRequest<GroupChat> gsonRequest = new GsonRequest<GroupChat>(
                Request.Method.POST, url, GroupChat.class,
                null, new Response.Listener<GroupChat>() {
            @Override
            public void onResponse(GroupChat groupChat) {
                requestListener.onRequestSuccess(groupChat);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestListener.onRequestFailure(new VolleyErrorPlus(volleyError));
            }
        });
        gsonRequest.setShouldCache(false);

        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1));
        requestQueue.add(gsonRequest);
    }

    /**
     * Asks lastseenonline.php about user_id; a null user_id omits the field.
     */
    public void checkLastSeen(Long user_id, RequestListener<LastSeenOnline> requestListener) {
        String url = App.getApp().getApiUrl() + "lastseenonline.php";
        List<BasicNameValuePair> urlParams = new ArrayList<BasicNameValuePair>();
        urlParams.add(new BasicNameValuePair("id", Long.toString(App.getApp().getAccount())));
        urlParams.add(new BasicNameValuePair("app_id", App.getApp().getRegId()));
        urlParams.add(new BasicNameValuePair("app_hash", StringHelper.getSha256(App.getApp().getRegId())));
        urlParams.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        urlParams.add(new BasicNameValuePair("app_name", "Virtual SIM"));
        urlParams.add(new BasicNameValuePair("app_ver", "4.2.0"));
        if (user_id != null) {
            urlParams.add(new BasicNameValuePair("user_id", user_id.toString()));
        }
        url = url + "?" + URLEncodedUtils.format(urlParams, "UTF-8");

        GsonRequest<LastSeenOnline> gsonRequest = new GsonRequest<LastSeenOnline>(
                Request.Method.GET, url, LastSeenOnline.class,
                null, new Response.Listener<LastSeenOnline>() {
            @Override
            public void onResponse(LastSeenOnline groupChat) {
                requestListener.onRequestSuccess(groupChat);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestListener.onRequestFailure(new VolleyErrorPlus(volleyError));
            }
        });
        gsonRequest.setShouldCache(false);
        requestQueue.add(gsonRequest);
    }

    /**
     * Marks messageId as seen; StatusRequest is built without a params map, so everything travels
     * in the URL query.
     */
    public void seenMessage(Long messageId, RequestListener<Integer> requestListener) {
        String url = App.getApp().getApiUrl() + "seenmessage.php";
        List<BasicNameValuePair> urlParams = new ArrayList<>();
        urlParams.add(new BasicNameValuePair("id", Long.toString(App.getApp().getAccount())));
        urlParams.add(new BasicNameValuePair("app_hash", StringHelper.getSha256(App.getApp().getRegId())));
        urlParams.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        urlParams.add(new BasicNameValuePair("msg_id", messageId.toString()));

        url = url + "?" + URLEncodedUtils.format(urlParams, "UTF-8");
        Log.i("VSIM", "seen: " + url);

        StatusRequest gsonRequest = new StatusRequest(
                Request.Method.POST, url,
                null, new Response.Listener<Integer>() {
            @Override
            public void onResponse(Integer response) {
                requestListener.onRequestSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestListener.onRequestFailure(new VolleyErrorPlus(volleyError));
            }
        });
        gsonRequest.setShouldCache(false);

        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1));
        requestQueue.add(gsonRequest);
    }

    /**
     * Uploads a file of numbers and blocks on mRequestTickle until the reply arrives; the listener
     * then gets the body text or onRequestFailure(null).
     */
    public void recommendApp(Context context, String pathToNumbers, final RequestListener<String> listener){
        String url = App.getApp().getApiUrl() + "add_recommendations.php";

        MultiPartRequest<BaseResponse> multi= new MultiPartRequest<BaseResponse>(
                com.android.volley.Request.Method.POST, url, null, null
        ) {
            @Override
            protected Response<BaseResponse> parseNetworkResponse(NetworkResponse response) {
                BaseResponse model = new BaseResponse();
                return Response.success(model, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        multi.addFile("numbers", pathToNumbers);

        // The account id goes under user_id here rather than id.
        multi.addMultipartParam("user_id", "text/plain", Long.toString(App.getApp().getAccount()));
        multi.addMultipartParam("app_id", "text/plain", App.getApp().getRegId());
        multi.addMultipartParam("app_hash", "text/plain", StringHelper.getSha256(App.getApp().getRegId()));
        multi.addMultipartParam("platform", "text/plain", "GOOGLE");
        multi.addMultipartParam("app_name", "text/plain", "Virtual SIM");

        multi.setShouldCache(false);

        // Synchronous send: the tickle blocks until the response arrives
        mRequestTickle.add(multi);
        NetworkResponse response = mRequestTickle.start();

        // Same first-digit test as the contact uploads: only 2xx codes count as success.
        if (Integer.toString(response.statusCode).startsWith("2"))
            listener.onRequestSuccess(
            VolleyTickle.parseResponse(response)
            );
        else
            listener.onRequestFailure(null);
    }





    /**
     * Reads the same getuserdatafromid.php as getUserInfo, but as a GET with fields in the query
     * and brand added, delivering TvAccount.
     */
    public void getTVdata(final RequestListener<TvAccount> listener){
        String url = App.getApp().getApiUrl() + "getuserdatafromid.php";
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", Long.toString(App.getApp().getAccount())));
        params.add(new BasicNameValuePair("app_id", App.getApp().getRegId()));
        params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        params.add(new BasicNameValuePair("brand", "Virtual SIM"));
        final String paramString = URLEncodedUtils.format(params, "UTF-8");
        url += "?" + paramString;
        GsonRequest<TvAccount> request = new GsonRequest<TvAccount>(com.android.volley.Request.Method.GET, url, TvAccount.class,  null,
                new Listener<TvAccount>() {
                    @Override
                    public void onResponse(TvAccount response) {
                        listener.onRequestSuccess(response);
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onRequestFailure(new VolleyErrorPlus(error));
                    }
                }
        );
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }


    /**
     * Fetches the wallet registration overview as a GET with one 30-second attempt; the response
     * is logged after the listener runs.
     */
    public void getRegistrationOverwie(final RequestListener<registrationOverview> listener){
        String url = App.getApp().getApiUrl() + "/iPayWalletV2/getRegistrationOverview.php";
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", Long.toString(App.getApp().getAccount())));
        params.add(new BasicNameValuePair("app_id", App.getApp().getRegId()));
        params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        params.add(new BasicNameValuePair("app_ver", "4.2.0"));
        params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
        params.add(new BasicNameValuePair("app_name", "Virtual SIM"));
        final String paramString = URLEncodedUtils.format(params, HTTP.UTF_8);
        url += "?" + paramString;


        GsonRequest<registrationOverview> request = new GsonRequest<registrationOverview>(
                com.android.volley.Request.Method.GET, url, registrationOverview.class,  null,
                new Listener<registrationOverview>() {
                    @Override
                    public void onResponse(registrationOverview response) {
                        listener.onRequestSuccess(response);
                        Log.d("VESA ", ""+response);
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onRequestFailure(new VolleyErrorPlus(error));
                    }
                }
        );
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }


    /**
     * Checks the wallet account state into checkAccountMC.
     */
    public void checkAccountMC( final RequestListener<checkAccountMC> listener){
        String url = App.getApp().getApiUrl() + "/iPayWalletV2/checkAccount.php";

        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", Long.toString(App.getApp().getAccount())));
        params.add(new BasicNameValuePair("app_id", App.getApp().getRegId()));
        params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        params.add(new BasicNameValuePair("app_ver", "4.2.0"));
        params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
        params.add(new BasicNameValuePair("app_name", "Virtual SIM"));
        final String paramString = URLEncodedUtils.format(params, HTTP.UTF_8);
        url += "?" + paramString;







        GsonRequest<checkAccountMC> request = new GsonRequest<checkAccountMC>(
                com.android.volley.Request.Method.GET, url, checkAccountMC.class, null,
                new Listener<checkAccountMC>() {
                    @Override
                    public void onResponse(checkAccountMC response) {
                        listener.onRequestSuccess(response);
                        Log.d("VESA ", ""+response);
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onRequestFailure(new VolleyErrorPlus(error));
                    }
                }
        );
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * Creates the wallet account with personal and address fields, all in a GET query; deviceId is
     * sent as both device_id and nickname.
     */
    public void createAccountMC(String deviceId, String public_key, String first_name,
                                String last_name, String email, String address_street_address, String address_place, String address_country, String address_postal_code,
                                final RequestListener<checkAccountMC> listener){
        String url = App.getApp().getApiUrl() + "/iPayWalletV2/createAccount.php";

        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", Long.toString(App.getApp().getAccount())));
        params.add(new BasicNameValuePair("app_id", App.getApp().getRegId()));
        params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
        params.add(new BasicNameValuePair("app_name", "globaltel"));


        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("first_name", first_name));
        params.add(new BasicNameValuePair("last_name", last_name));
        params.add(new BasicNameValuePair("address_street_address",address_street_address));
        params.add(new BasicNameValuePair("address_place", address_place));
        params.add(new BasicNameValuePair("address_country", address_country));
        params.add(new BasicNameValuePair("address_postal_code", address_postal_code));
        params.add(new BasicNameValuePair("device_id", deviceId));
        params.add(new BasicNameValuePair("public_key", public_key));
        params.add(new BasicNameValuePair("nickname", deviceId));
        params.add(new BasicNameValuePair("app_ver", "4.2.0"));





        final String paramString = URLEncodedUtils.format(params, HTTP.UTF_8);
        url += "?" + paramString;





        GsonRequest<checkAccountMC> request = new GsonRequest<checkAccountMC>(
                com.android.volley.Request.Method.GET, url, checkAccountMC.class, null,
                new Listener<checkAccountMC>() {
                    @Override
                    public void onResponse(checkAccountMC response) {
                        listener.onRequestSuccess(response);
                        Log.d("VESA ", ""+response);
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onRequestFailure(new VolleyErrorPlus(error));
                    }
                }
        );
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }


    /**
     * Updates the same personal and address fields as createAccountMC, without device or key
     * fields, and delivers checkAccountMC.
     */
    public void updateAccountMC( String first_name,
                                String last_name, String email, String address_street_address, String address_place, String address_country, String address_postal_code,
                                final RequestListener<checkAccountMC> listener){
        String url = App.getApp().getApiUrl() + "/iPayWalletV2/updateAccount.php";

        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", Long.toString(App.getApp().getAccount())));
        params.add(new BasicNameValuePair("app_id", App.getApp().getRegId()));
        params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
        params.add(new BasicNameValuePair("app_name", "Virtual SIM"));


        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("first_name", first_name));
        params.add(new BasicNameValuePair("last_name", last_name));
        params.add(new BasicNameValuePair("app_ver", "4.2.0"));
        params.add(new BasicNameValuePair("address_street_address",address_street_address));
        params.add(new BasicNameValuePair("address_place", address_place));
        params.add(new BasicNameValuePair("address_country", address_country));
        params.add(new BasicNameValuePair("address_postal_code", address_postal_code));




        final String paramString = URLEncodedUtils.format(params, HTTP.UTF_8);
        url += "?" + paramString;





        GsonRequest<checkAccountMC> request = new GsonRequest<checkAccountMC>(
                com.android.volley.Request.Method.GET, url, checkAccountMC.class, null,
                new Listener<checkAccountMC>() {
                    @Override
                    public void onResponse(checkAccountMC response) {
                        listener.onRequestSuccess(response);
                        Log.d("VESA ", ""+response);
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onRequestFailure(new VolleyErrorPlus(error));
                    }
                }
        );
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }


    /**
     * Registers a device and its public key with the wallet; deviceId again doubles as nickname.
     */
    public void registerDeviceMC(String public_key, String deviceId,
                                final RequestListener<checkAccountMC> listener){
        String url = App.getApp().getApiUrl() + "/iPayWalletV2/registerDevice.php";

        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", Long.toString(App.getApp().getAccount())));
        params.add(new BasicNameValuePair("app_id", App.getApp().getRegId()));
        params.add(new BasicNameValuePair("app_name", App.getApp().getRegId()));
        params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
        params.add(new BasicNameValuePair("app_name", "Virtual SIM"));
        params.add(new BasicNameValuePair("device_id", deviceId));
        params.add(new BasicNameValuePair("public_key", public_key));
        params.add(new BasicNameValuePair("nickname", deviceId));






        final String paramString = URLEncodedUtils.format(params, HTTP.UTF_8);
        url += "?" + paramString;






        GsonRequest<checkAccountMC> request = new GsonRequest<checkAccountMC>(
                com.android.volley.Request.Method.GET, url, checkAccountMC.class,  null,
                new Listener<checkAccountMC>() {
                    @Override
                    public void onResponse(checkAccountMC response) {
                        listener.onRequestSuccess(response);
                        Log.d("VESA ", ""+response);
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onRequestFailure(new VolleyErrorPlus(error));
                    }
                }
        );
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }


    /**
     * Asks the wallet to resend its verification email.
     */
    public void resendVerificationEmailMC( final RequestListener<resendVerificationEmail> listener){
        String url = App.getApp().getApiUrl() + "/iPayWalletV2/resendVerificationEmail.php";

        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", Long.toString(App.getApp().getAccount())));
        params.add(new BasicNameValuePair("app_id", App.getApp().getRegId()));
        params.add(new BasicNameValuePair("app_name", App.getApp().getRegId()));
        params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
        params.add(new BasicNameValuePair("app_name", "Virtual SIM"));

        final String paramString = URLEncodedUtils.format(params, HTTP.UTF_8);
        url += "?" + paramString;






        GsonRequest<resendVerificationEmail> request = new GsonRequest<resendVerificationEmail>(
                com.android.volley.Request.Method.GET, url, resendVerificationEmail.class, null,
                new Listener<resendVerificationEmail>() {
                    @Override
                    public void onResponse(resendVerificationEmail response) {
                        listener.onRequestSuccess(response);
                        Log.d("VESA ", ""+response);
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onRequestFailure(new VolleyErrorPlus(error));
                    }
                }
        );
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }



    /**
     * Fetches the wallet account for deviceId into getAccountMC.
     */
    public void getAccountMC(String deviceId, final RequestListener<getAccountMC> listener){
        String url = App.getApp().getApiUrl() + "/iPayWalletV2/getAccount.php";

        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", Long.toString(App.getApp().getAccount())));
        params.add(new BasicNameValuePair("app_id", App.getApp().getRegId()));
        params.add(new BasicNameValuePair("app_name", App.getApp().getRegId()));
        params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
        params.add(new BasicNameValuePair("app_name", "Virtual SIM"));

        params.add(new BasicNameValuePair("device_id", deviceId));
        params.add(new BasicNameValuePair("app_ver", "4.2.0"));

        final String paramString = URLEncodedUtils.format(params, HTTP.UTF_8);
        url += "?" + paramString;






        GsonRequest<getAccountMC> request = new GsonRequest<getAccountMC>(
                com.android.volley.Request.Method.GET, url, getAccountMC.class, null,
                new Listener<getAccountMC>() {
                    @Override
                    public void onResponse(getAccountMC response) {
                        listener.onRequestSuccess(response);
                        Log.d("VESA ", ""+response);
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onRequestFailure(new VolleyErrorPlus(error));
                    }
                }
        );
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }


    /**
     * Requests a transfer of amount for deviceId; amount is sent as given in a GET query, with one
     * 30-second attempt and no retries.
     */
    public void transferMoneyMC(String amount, String deviceId, final RequestListener<transferMoneyMC> listener){
        String url = App.getApp().getApiUrl() + "/iPayWalletV2/transferUserCreditToMasterCard.php";

        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", Long.toString(App.getApp().getAccount())));
        params.add(new BasicNameValuePair("app_id", App.getApp().getRegId()));
        params.add(new BasicNameValuePair("app_name", App.getApp().getRegId()));
        params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));

        params.add(new BasicNameValuePair("device_id", deviceId));
        params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));



        params.add(new BasicNameValuePair("amount", amount));


        final String paramString = URLEncodedUtils.format(params, HTTP.UTF_8);
        url += "?" + paramString;






        GsonRequest<transferMoneyMC> request = new GsonRequest<transferMoneyMC>(
                com.android.volley.Request.Method.GET, url, transferMoneyMC.class, null,
                new Listener<transferMoneyMC>() {
                    @Override
                    public void onResponse(transferMoneyMC response) {
                        listener.onRequestSuccess(response);
                        Log.d("VESA ", ""+response);
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onRequestFailure(new VolleyErrorPlus(error));
                    }
                }
        );
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }


    /**
     * Fetches the commission and minimal payment for deviceId into getCommissionMC.
     */
    public void getCommissionMC(String deviceId, final RequestListener<getCommissionMC> listener){
        String url = App.getApp().getApiUrl() + "/iPayWalletV2/getCommissionAndMinimalPayment.php";

        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", Long.toString(App.getApp().getAccount())));
        params.add(new BasicNameValuePair("app_id", App.getApp().getRegId()));
        params.add(new BasicNameValuePair("app_name", "Virtual SIM"));
        params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));

        params.add(new BasicNameValuePair("brand", "Virtual SIM"));
        params.add(new BasicNameValuePair("device_id", deviceId));





        final String paramString = URLEncodedUtils.format(params, HTTP.UTF_8);
        url += "?" + paramString;






        GsonRequest<getCommissionMC> request = new GsonRequest<getCommissionMC>(
                com.android.volley.Request.Method.GET, url, getCommissionMC.class, null,
                new Listener<getCommissionMC>() {
                    @Override
                    public void onResponse(getCommissionMC response) {
                        listener.onRequestSuccess(response);
                        Log.d("VESA ", ""+response);
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onRequestFailure(new VolleyErrorPlus(error));
                    }
                }
        );
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }


    /**
     * Fetches wallet transactions; page_number 1 with page_size 100 requests only that first page,
     * so later entries need another page_number.
     */
    public void getTransactions(String deviceId, final RequestListener<lastTransactionMC> listener){
        String url = App.getApp().getApiUrl() + "/iPayWalletV2/getTransactions.php";

        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", Long.toString(App.getApp().getAccount())));
        params.add(new BasicNameValuePair("app_id", App.getApp().getRegId()));
        params.add(new BasicNameValuePair("app_name", "Virtual SIM"));
        params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));

        params.add(new BasicNameValuePair("brand", "Virtual SIM"));
        params.add(new BasicNameValuePair("device_id", deviceId));
        params.add(new BasicNameValuePair("device_id", deviceId));
        params.add(new BasicNameValuePair("page_number", "1"));
        params.add(new BasicNameValuePair("page_size", "100"));





        final String paramString = URLEncodedUtils.format(params, HTTP.UTF_8);
        url += "?" + paramString;






        GsonRequest<lastTransactionMC> request = new GsonRequest<lastTransactionMC>(
                com.android.volley.Request.Method.GET, url, lastTransactionMC.class, null,
                new Listener<lastTransactionMC>() {
                    @Override
                    public void onResponse(lastTransactionMC response) {
                        listener.onRequestSuccess(response);
                        Log.d("VESA ", ""+response);
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onRequestFailure(new VolleyErrorPlus(error));
                    }
                }
        );
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }


    /**
     * Fetches payment instructions for deviceId into getPaymentInstructionMC.
     */
    public void getPaymentInstructionsMC(String deviceId, final RequestListener<getPaymentInstructionMC> listener){
        String url = App.getApp().getApiUrl() + "/iPayWalletV2/getPaymentInstructions.php";

        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", Long.toString(App.getApp().getAccount())));
        params.add(new BasicNameValuePair("app_id", App.getApp().getRegId()));
        params.add(new BasicNameValuePair("app_name", App.getApp().getRegId()));
        params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));

        params.add(new BasicNameValuePair("brand", "Virtual SIM"));
        params.add(new BasicNameValuePair("app_ver", "4.2.0"));
        params.add(new BasicNameValuePair("device_id", deviceId));





        final String paramString = URLEncodedUtils.format(params, HTTP.UTF_8);
        url += "?" + paramString;






        GsonRequest<getPaymentInstructionMC> request = new GsonRequest<getPaymentInstructionMC>(
                com.android.volley.Request.Method.GET, url, getPaymentInstructionMC.class, null,
                new Listener<getPaymentInstructionMC>() {
                    @Override
                    public void onResponse(getPaymentInstructionMC response) {
                        listener.onRequestSuccess(response);
                        Log.d("VESA ", ""+response);
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onRequestFailure(new VolleyErrorPlus(error));
                    }
                }
        );
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1f));
        requestQueue.add(request);
    }

    /**
     * Asks checkEligibleAndAvailable.php about the account and delivers checkEligible; the full
     * URL is logged.
     */
    public void checkEligible(final RequestListener<checkEligible> listener) {
        String requestEndpoint = App.getApp().getApiUrl() + "/iPayWalletV2/checkEligibleAndAvailable.php";

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", Long.toString(App.getApp().getAccount())));
        params.add(new BasicNameValuePair("app_id", App.getApp().getRegId()));
        params.add(new BasicNameValuePair("app_name", App.getApp().getRegId()));
        params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        params.add(new BasicNameValuePair("app_ver", "4.2.0"));
        params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
        String paramString = URLEncodedUtils.format(params, "UTF-8");
        requestEndpoint = requestEndpoint + "?" + paramString;
        Log.d("WALLET checkEligible ", requestEndpoint);

        GsonRequest<checkEligible> request = new GsonRequest<checkEligible>(
                com.android.volley.Request.Method.GET,
                requestEndpoint, checkEligible.class, null,
                new Response.Listener<checkEligible>() {
                    @Override
                    public void onResponse(checkEligible jsonGetPackages) {
                        listener.onRequestSuccess(jsonGetPackages);
                        Log.d("WALLET ", "" + jsonGetPackages);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new VolleyErrorPlus(error));
            }
        });
        request.setShouldCache(false);

        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));
        requestQueue.add(request);
    }

    /**
     * Fetches the verification-in-progress message into getVerifyEmailMessage, the model the next
     * method uses for another endpoint.
     */
    public void getVerificationInProgressMessage(final RequestListener<getVerifyEmailMessage> listener) {
        String requestEndpoint = App.getApp().getApiUrl() + "/iPayWalletV2/getVerificationInProgressMessage.php";

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", Long.toString(App.getApp().getAccount())));
        params.add(new BasicNameValuePair("app_id", App.getApp().getRegId()));
        params.add(new BasicNameValuePair("app_name", App.getApp().getRegId()));
        params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        params.add(new BasicNameValuePair("app_ver", "4.2.0"));
        params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
        String paramString = URLEncodedUtils.format(params, "UTF-8");
        requestEndpoint = requestEndpoint + "?" + paramString;
        Log.d("WALLET", "getVerifyEmailMessage" + requestEndpoint);

        GsonRequest<getVerifyEmailMessage> request = new GsonRequest<getVerifyEmailMessage>(
                com.android.volley.Request.Method.GET,
                requestEndpoint, getVerifyEmailMessage.class, null,
                new Response.Listener<getVerifyEmailMessage>() {
                    @Override
                    public void onResponse(getVerifyEmailMessage jsonGetPackages) {
                        listener.onRequestSuccess(jsonGetPackages);
                        Log.d("WALLET ", "" + jsonGetPackages);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new VolleyErrorPlus(error));
            }
        });
        request.setShouldCache(false);

        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));
        requestQueue.add(request);
    }

    /**
     * Fetches the verify-email message into getVerifyEmailMessage, with one 30-second attempt.
     */
    public void getVerifyEmailMessage(final RequestListener<getVerifyEmailMessage> listener) {
        String requestEndpoint = App.getApp().getApiUrl() + "/iPayWalletV2/getVerifyEmailMessage.php";

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("user_id", Long.toString(App.getApp().getAccount())));
        params.add(new BasicNameValuePair("app_id", App.getApp().getRegId()));
        params.add(new BasicNameValuePair("app_name", App.getApp().getRegId()));
        params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        params.add(new BasicNameValuePair("app_ver", "4.2.0"));
        params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
        String paramString = URLEncodedUtils.format(params, "UTF-8");
        requestEndpoint = requestEndpoint + "?" + paramString;
        Log.d("WALLET", "getVerifyEmailMessage" + requestEndpoint);

        GsonRequest<getVerifyEmailMessage> request = new GsonRequest<getVerifyEmailMessage>(
                com.android.volley.Request.Method.GET,
                requestEndpoint, getVerifyEmailMessage.class, null,
                new Response.Listener<getVerifyEmailMessage>() {
                    @Override
                    public void onResponse(getVerifyEmailMessage jsonGetPackages) {
                        listener.onRequestSuccess(jsonGetPackages);
                        Log.d("WALLET ", "" + jsonGetPackages);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRequestFailure(new VolleyErrorPlus(error));
            }
        });
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));
        requestQueue.add(request);
    }


	/**
	 * Builds and returns a URL only; nothing is sent. vcall_path is encoded into the query like
	 * the other fields.
	 */
	public String getApiVideoCallUrl(String vcall_path) {
		String requestEndpoint = App.getApp().getApiUrl() + "iPay/mastercardRegistration";

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", Long.toString(App.getApp().getAccount())));
		params.add(new BasicNameValuePair("app_id", App.getApp().getRegId()));
		params.add(new BasicNameValuePair("app_name", App.getApp().getRegId()));
		params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
		params.add(new BasicNameValuePair("app_ver", "4.2.0"));
		params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
		params.add(new BasicNameValuePair("vcall_path", vcall_path));
		String paramString = URLEncodedUtils.format(params, "UTF-8");
		requestEndpoint = requestEndpoint + "?" + paramString;

		return requestEndpoint;
	}



	/**
	 * Fetches video identification user data into user_id_response_data.
	 */
	public void getUserIdData(final RequestListener<user_id_response_data> listener) {
		String requestEndpoint = App.getApp().getApiUrl() + "iPayWalletV2/video_identification/getUserData.php";

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", Long.toString(App.getApp().getAccount())));
		params.add(new BasicNameValuePair("app_id", App.getApp().getRegId()));
		params.add(new BasicNameValuePair("app_name", App.getApp().getRegId()));
		params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
		params.add(new BasicNameValuePair("app_ver", "4.2.0"));
		params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
		String paramString = URLEncodedUtils.format(params, "UTF-8");
		requestEndpoint = requestEndpoint + "?" + paramString;
		Log.d("WALLET", "getUserIdData" + requestEndpoint);

		GsonRequest<user_id_response_data> request = new GsonRequest<user_id_response_data>(
				com.android.volley.Request.Method.GET,
				requestEndpoint, user_id_response_data.class, null,
				new Response.Listener<user_id_response_data>() {
					@Override
					public void onResponse(user_id_response_data user_id_response_data) {
						listener.onRequestSuccess(user_id_response_data);
						Log.d("WALLET ", "" + user_id_response_data);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onRequestFailure(new VolleyErrorPlus(error));
			}
		});
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));
		requestQueue.add(request);
	}

	/**
	 * Registers interest; unlike checkEligible it also sends app_hash, but delivers the same
	 * checkEligible model.
	 */
	public void registerInterest(final RequestListener<checkEligible> listener) {
		String requestEndpoint = App.getApp().getApiUrl() + "/iPayWalletV2/registerInterest.php";

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", Long.toString(App.getApp().getAccount())));
		params.add(new BasicNameValuePair("app_id", App.getApp().getRegId()));
		params.add(new BasicNameValuePair("app_name", App.getApp().getRegId()));
		params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
		params.add(new BasicNameValuePair("app_ver", "4.2.0"));
		params.add(new BasicNameValuePair("app_hash", StringHelper.getSha256(App.getApp().getRegId())));
		params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
		String paramString = URLEncodedUtils.format(params, "UTF-8");
		requestEndpoint = requestEndpoint + "?" + paramString;
		Log.d("WALLET checkEligible ", requestEndpoint);

		GsonRequest<checkEligible> request = new GsonRequest<checkEligible>(
				com.android.volley.Request.Method.GET,
				requestEndpoint, checkEligible.class, null,
				new Response.Listener<checkEligible>() {
					@Override
					public void onResponse(checkEligible jsonGetPackages) {
						listener.onRequestSuccess(jsonGetPackages);
						Log.d("WALLET ", "" + jsonGetPackages);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onRequestFailure(new VolleyErrorPlus(error));
			}
		});
		request.setShouldCache(false);

		request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));
		requestQueue.add(request);
	}

    /**
     * Starts video identification via viCallInitialize.php and delivers
     * IpayInitializeRegistrationResponse; errors are logged.
     */
    public void initMasterCardRegistration(final RequestListener<IpayInitializeRegistrationResponse> listener) {
        String requestEndpoint = App.getApp().getApiUrl() + "/iPayWalletV2/video_identification/viCallInitialize.php";

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id", Long.toString(App.getApp().getAccount())));
        params.add(new BasicNameValuePair("app_id", App.getApp().getRegId()));
        params.add(new BasicNameValuePair("app_name", App.getApp().getRegId()));
        params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
        String paramString = URLEncodedUtils.format(params, "UTF-8");
        requestEndpoint = requestEndpoint + "?" + paramString;
        Log.d("initMasterCardReg ", requestEndpoint);

        GsonRequest<IpayInitializeRegistrationResponse> request = new GsonRequest<>(
                com.android.volley.Request.Method.GET,
                requestEndpoint, IpayInitializeRegistrationResponse.class, null,
                new Response.Listener<IpayInitializeRegistrationResponse>() {
                    @Override
                    public void onResponse(IpayInitializeRegistrationResponse response) {
                        listener.onRequestSuccess(response);
                        Log.d("KYC", "initMasterCardRegistration: " + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.w("KYC", "initMasterCardRegistration: " + error.getMessage());
                listener.onRequestFailure(new VolleyErrorPlus(error));
            }
        });
        request.setShouldCache(false);

        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));
        requestQueue.add(request);
    }

    /**
     * Lists free video identification events into IpayAvailableEvents.
     */
    public void getMCFreeRegistrationEvents(final RequestListener<IpayAvailableEvents> listener) {
        String requestEndpoint = App.getApp().getApiUrl() + "/iPayWalletV2/video_identification/viGetFreeEvents.php";

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id", Long.toString(App.getApp().getAccount())));
        params.add(new BasicNameValuePair("app_id", App.getApp().getRegId()));
        params.add(new BasicNameValuePair("app_name", App.getApp().getRegId()));
        params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
        String paramString = URLEncodedUtils.format(params, "UTF-8");
        requestEndpoint = requestEndpoint + "?" + paramString;
        Log.d("getRegistrationEvents", requestEndpoint);

        GsonRequest<IpayAvailableEvents> request = new GsonRequest<>(
                com.android.volley.Request.Method.GET,
                requestEndpoint, IpayAvailableEvents.class, null,
                new Response.Listener<IpayAvailableEvents>() {
                    @Override
                    public void onResponse(IpayAvailableEvents response) {
                        listener.onRequestSuccess(response);
                        Log.d("KYC", "getMCFreeRegistrationEvents: " + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.w("KYC", "getMCFreeRegistrationEvents: " + error.getMessage());
                listener.onRequestFailure(new VolleyErrorPlus(error));
            }
        });
        request.setShouldCache(false);

        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));
        requestQueue.add(request);
    }

    /**
     * Reads the reservation link state from viGetReservationLink.php into the reservation response
     * model.
     */
    public void checkMCRegistrationStatus(final RequestListener<MasterCardReservationResponse> listener) {
        String requestEndpoint = App.getApp().getApiUrl() + "/iPayWalletV2/video_identification/viGetReservationLink.php";

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id", Long.toString(App.getApp().getAccount())));
        params.add(new BasicNameValuePair("app_id", App.getApp().getRegId()));
        params.add(new BasicNameValuePair("app_name", App.getApp().getRegId()));
        params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
        String paramString = URLEncodedUtils.format(params, "UTF-8");
        requestEndpoint = requestEndpoint + "?" + paramString;
        Log.d("checkMCRegistrationStat", requestEndpoint);

        GsonRequest<MasterCardReservationResponse> request = new GsonRequest<>(
            com.android.volley.Request.Method.GET,
            requestEndpoint, MasterCardReservationResponse.class, null,
            new Response.Listener<MasterCardReservationResponse>() {
                @Override
                public void onResponse(MasterCardReservationResponse response) {
                    listener.onRequestSuccess(response);
                    Log.d("KYC", "checkMCRegistrationStatus: " + response);
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.w("KYC", "checkMCRegistrationStat: " + error.getMessage());
                listener.onRequestFailure(new VolleyErrorPlus(error));
            }
        });
        request.setShouldCache(false);

        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));
        requestQueue.add(request);
    }

    /**
     * Reserves event eventId; the reply uses the same model as the status check above.
     */
    public void makeMCEventAppointment(String eventId, final RequestListener<MasterCardReservationResponse> listener) {
        String requestEndpoint = App.getApp().getApiUrl() + "/iPayWalletV2/video_identification/viReserveEvent.php";

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id", Long.toString(App.getApp().getAccount())));
        params.add(new BasicNameValuePair("app_id", App.getApp().getRegId()));
        params.add(new BasicNameValuePair("app_name", App.getApp().getRegId()));
        params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
        params.add(new BasicNameValuePair("event_id", eventId));
        String paramString = URLEncodedUtils.format(params, "UTF-8");
        requestEndpoint = requestEndpoint + "?" + paramString;
        Log.d("makeMCEventAppointment", requestEndpoint);

        GsonRequest<MasterCardReservationResponse> request = new GsonRequest<>(
                com.android.volley.Request.Method.GET,
                requestEndpoint, MasterCardReservationResponse.class, null,
                new Response.Listener<MasterCardReservationResponse>() {
                    @Override
                    public void onResponse(MasterCardReservationResponse response) {
                        listener.onRequestSuccess(response);
                        Log.d("KYC", "makeMCEventAppointment: " + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.w("KYC", "makeMCEventAppointment: " + error.getMessage());
                listener.onRequestFailure(new VolleyErrorPlus(error));
            }
        });
        request.setShouldCache(false);

        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));
        requestQueue.add(request);
    }

    /**
     * Cancels the reservation for eventId and delivers JsonResponseTemplate.
     */
    public void cancelMCEventAppointment(String eventId, final RequestListener<JsonResponseTemplate> listener) {
        String requestEndpoint = App.getApp().getApiUrl() + "/iPayWalletV2/video_identification/viCancelEvent.php";

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_id", Long.toString(App.getApp().getAccount())));
        params.add(new BasicNameValuePair("app_id", App.getApp().getRegId()));
        params.add(new BasicNameValuePair("app_name", App.getApp().getRegId()));
        params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
        params.add(new BasicNameValuePair("event_id", eventId));
        String paramString = URLEncodedUtils.format(params, "UTF-8");
        requestEndpoint = requestEndpoint + "?" + paramString;
        Log.d("cancelMCAppointment ", requestEndpoint);

        GsonRequest<JsonResponseTemplate> request = new GsonRequest<>(
                com.android.volley.Request.Method.GET,
                requestEndpoint, JsonResponseTemplate.class, null,
                new Response.Listener<JsonResponseTemplate>() {
                    @Override
                    public void onResponse(JsonResponseTemplate response) {
                        listener.onRequestSuccess(response);
                        Log.d("KYC", "cancelMCEventAppointment: " + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.w("KYC", "cancelMCEventAppointment: " + error.getMessage());
                listener.onRequestFailure(new VolleyErrorPlus(error));
            }
        });
        request.setShouldCache(false);

        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));
        requestQueue.add(request);
    }


	/**
	 * Uploads an identification file of the given type as a multipart POST to validateIdFiles.php;
	 * the reply text is passed on unparsed.
	 */
	public void sendMasterCardID(String type, String file, final RequestListener<String> listener) {

		String requestEndpoint = App.getApp().getApiUrl() + "iPayWalletV2/validateIdFiles.php";
		Log.d("WALLET", "sendMasterCardID");

		SimpleMultiPartRequest smr = new SimpleMultiPartRequest(com.android.volley.Request.Method.POST, requestEndpoint,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String json) {
						// Nothing is parsed here, so the catch fires only if the listener's
						// onRequestSuccess itself throws; that is then reported as a "Parsing
						// error" failure.
						try {
							Log.d("WALLET", "sendMasterCardID onResponse" + json);
							listener.onRequestSuccess(json);
						} catch (Exception e) {
							Log.d("WALLET", "sendMasterCardID e " + e);
							listener.onRequestFailure(new VolleyErrorPlus(new VolleyError("Parsing error")));

						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onRequestFailure(new VolleyErrorPlus(error));
				if (error != null)
					Log.d("WALLET", "sendMasterCardID====" + error.getMessage());
			}
		});
		smr.addMultipartParam("user_id", "text/plain", Long.toString(App.getApp().getAccount()));
		smr.addMultipartParam("app_id", "text/plain", App.getApp().getRegId());
		smr.addMultipartParam("app_name", "text/plain", "Virtual SIM");
		smr.addMultipartParam("platform", "text/plain", App.getApp().getPlatform());
		smr.addMultipartParam("app_ver", "text/plain", "4.2.0");
		smr.addMultipartParam("type", "text/plain", type);

		// The file travels in the part named "file"; one 30-second attempt, no retries.
		smr.addFile("file", file);
		Log.d("WALLET", "sendMasterCardID" + smr);
		smr.setShouldCache(false);
		smr.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));
		requestQueue.add(smr);

	}

	/**
	 * Sends choice as "true" or "false" in a GET and passes the raw reply on; cache and retry
	 * settings stay at Volley's defaults.
	 */
	public void confirmMasterId(boolean choice, final RequestListener<String> listener) {
		String requestEndpoint = App.getApp().getApiUrl() + "iPayWalletV2/video_identification/userConfirmationChoice.php";
		Log.d("WALLET", "url " + requestEndpoint);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", Long.toString(App.getApp().getAccount())));
		params.add(new BasicNameValuePair("app_id", App.getApp().getRegId()));
		params.add(new BasicNameValuePair("app_name", "Virtual SIM"));
		params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
		params.add(new BasicNameValuePair("app_ver", "4.2.0"));
		params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
		params.add(new BasicNameValuePair("choice", String.valueOf(choice)));
		Log.d("WALLET", "params " + params);
		String paramString = URLEncodedUtils.format(params, "UTF-8");
		requestEndpoint = requestEndpoint + "?" + paramString;

		StringRequest request = new StringRequest(
				com.android.volley.Request.Method.GET,
				requestEndpoint,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						listener.onRequestSuccess(response);

					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onRequestFailure(new VolleyErrorPlus(error));
					}
				});


		requestQueue.add(request);
	}

	/**
	 * Sends the identification type "doc" in a GET and passes the raw reply on, with Volley's
	 * default cache and retry settings.
	 */
	public void chooseIdentificationType(final RequestListener<String> listener) {
		String requestEndpoint = App.getApp().getApiUrl() + "iPayWalletV2/chooseIdentificationType.php";
		Log.d("WALLET", "url " + requestEndpoint);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", Long.toString(App.getApp().getAccount())));
		params.add(new BasicNameValuePair("app_id", App.getApp().getRegId()));
		params.add(new BasicNameValuePair("app_name", "Virtual SIM"));
		params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
		params.add(new BasicNameValuePair("type", "doc"));
		params.add(new BasicNameValuePair("type", "doc"));
		params.add(new BasicNameValuePair("app_ver", "4.2.0"));
		params.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
		Log.d("WALLET", "params " + params);
		String paramString = URLEncodedUtils.format(params, "UTF-8");
		requestEndpoint = requestEndpoint + "?" + paramString;

		StringRequest request = new StringRequest(
				com.android.volley.Request.Method.GET,
				requestEndpoint,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						listener.onRequestSuccess(response);

					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onRequestFailure(new VolleyErrorPlus(error));
					}
				});


		requestQueue.add(request);
	}

}
