package com.norrenix.network;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RequestTickle;
import com.android.volley.Response;
import com.android.volley.cache.DiskLruBasedCache;
import com.android.volley.cache.plus.SimpleImageLoader;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.VolleyTickle;
import com.norrenix.App;
import com.norrenix.models.AppUpdateResponse;
import com.norrenix.models.CheckResponse;
import com.norrenix.models.DefaultResp;
import com.norrenix.models.MessageList;
import com.norrenix.models.Trial;
import com.norrenix.models.TrialCountries;
import com.norrenix.models.UserData;
import com.norrenix.utils.DateHelper;
import com.norrenix.utils.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class Api {

	private static Api instance;
	private RequestQueue requestQueue;
	private DiskLruBasedCache.ImageCacheParams cacheParams;
	private SimpleImageLoader mImageFetcher;
	private RequestTickle mRequestTickle;
	private RequestTickle mRequestTickleInternal;

	public static Api getInstance () {
		return instance == null ? instance = new Api() : instance;
	}

	public void init (Context context) {
		requestQueue = Volley.newRequestQueue(context);
		// Apply the UI language saved in preferences
		String lang = context.getSharedPreferences("ProtectedApps", Context.MODE_PRIVATE).getBoolean("language_en", false) ? "en" : "sr";
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
		mRequestTickle = VolleyTickle.newRequestTickle(context);
		mRequestTickleInternal = VolleyTickle.newRequestTickle(context);
		cacheParams = new DiskLruBasedCache.ImageCacheParams(context.getApplicationContext(), "media");
		cacheParams.setMemCacheSizePercent(.5f);
	}

	public SimpleImageLoader getImageLoader () {
		return mImageFetcher;
	}

	public RequestQueue getRequestQueue () {
		return requestQueue;
	}

	public RequestTickle getmRequestTickle() {
		return mRequestTickle;
	}

	public void getDefaultUrl (final RequestListener<String> requestListener) {
		List<BasicNameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("app_name", "Virtual SIM"));
		String url = "https://www.app-backend.example/api6/getdefaulturl.php?"+ URLEncodedUtils.format(params, HTTP.UTF_8);
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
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
		requestQueue.add(request);
	}

	public void check (String appId, String mac, final RequestListener<CheckResponse> requestListener) {
		Map<String, String> params = new HashMap<>();
		params.put("app_id", appId);
		params.put("mac", mac);
		params.put("version", "4.2.0");
		params.put("platform", App.getApp().getPlatform());
		params.put("debug", Integer.toString(1));
		params.put("app_name", "Virtual SIM");


		String url = App.getApp().getApiUrl() +"check.php";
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

		request.setShouldCache(false);

		requestQueue.add(request);
	}

	public void checkUpdate (final RequestListener<AppUpdateResponse> requestListener) {
		String url = App.getApp().getApiUrl() +"checkupdate.php";

		List<BasicNameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("version", "4.2.0"));
		params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
		params.add(new BasicNameValuePair("app_name", "Virtual SIM"));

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

	public void updateAppId (String oldAppId, String newAppId, final RequestListener<Integer> requestListener) {
		String url = App.getApp().getApiUrl() + "updateappid.php";

		Map<String, String> params = new HashMap<>();
		params.put("id", Long.toString(App.getApp().getAccount()));
		params.put("app_id", oldAppId);
		params.put("new_app_id", newAppId);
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

	public void sendMessage (String toNumber, String fromId, String text, String inboxId, final RequestListener<Integer> requestListener) {
		String url = App.getApp().getApiUrl() + "sendmessage.php";

		Map<String, String> params = new HashMap<>();

		params.put("id", Long.toString(App.getApp().getAccount()));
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

	public void getTrials (String macAddress, final RequestListener<Trial> requestListener) {
		getTrials(macAddress, null, requestListener);
	}

	public void getTrials (String macAddress, String countryId, final RequestListener<Trial> requestListener) {
		String url = App.getApp().getApiUrl() + "gettrial.php";

		if (!TextUtils.isEmpty(countryId)) {
			List<BasicNameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("country_id", countryId));
			url += "?"+URLEncodedUtils.format(params, HTTP.UTF_8);
		}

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

	public void hideCallerId (final RequestListener<Integer> requestListener) {
		setDefaultNumber("hide", requestListener);
	}

}
