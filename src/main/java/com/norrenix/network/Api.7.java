package com.norrenix.network;
import android.util.Log;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.android.volley.request.StringRequest;
import com.norrenix.App;
import com.norrenix.models.JsonResponseTemplate;
import com.norrenix.models.MasterCardReservationResponse;
import com.norrenix.models.checkEligible;
import com.norrenix.models.getVerifyEmailMessage;
import com.norrenix.models.ipay.IpayAvailableEvents;
import com.norrenix.models.ipay.IpayInitializeRegistrationResponse;
import com.norrenix.models.user_id_response_data;
import com.norrenix.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

// Network calls for the wallet and identification endpoints: each builds a request URL
// with the user's parameters, sends it through the request queue, and reports the result to a listener.
public class Api {

    private RequestQueue requestQueue;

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


	public void sendMasterCardID(String type, String file, final RequestListener<String> listener) {

		GsonRequest.defaultBuilder().create();

		String requestEndpoint = App.getApp().getApiUrl() + "iPayWalletV2/validateIdFiles.php";
		Log.d("WALLET", "sendMasterCardID");

		SimpleMultiPartRequest smr = new SimpleMultiPartRequest(com.android.volley.Request.Method.POST, requestEndpoint,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String json) {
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

		smr.addFile("file", file);
		Log.d("WALLET", "sendMasterCardID" + smr);
		smr.setShouldCache(false);
		smr.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));
		requestQueue.add(smr);

	}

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
