package com.norrenix.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.activeandroid.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.RequestTickle;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.MultiPartRequest;
import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.VolleyTickle;
import com.google.gson.Gson;
import com.norrenix.App;
import com.norrenix.R;
import com.norrenix.models.ActiveOffers;
import com.norrenix.models.AutoRenewResponse;
import com.norrenix.models.BaseResponse;
import com.norrenix.models.CountryCode;
import com.norrenix.models.CountryCodes;
import com.norrenix.models.FreeContactsResponse;
import com.norrenix.models.ShoudOpenWeb;
import com.norrenix.models.SimCardConnect;
import com.norrenix.models.UserRegisterResponse;
import com.norrenix.models.simPromotions;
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
import org.json.JSONException;
import org.json.JSONObject;

public class Api {
    private RequestTickle mRequestTickleInternal;
    private RequestQueue requestQueue;

    /**
     * Uploads a file with the contacts.
     * @param file Path of the contacts file.
     * @param listener Listener of the call.
     */
	public void uploadContacts(final String file, final RequestListener<BaseResponse> listener) {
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
        requestQueue.add(multiPartRequest);
	}

    public void uploadContactsTickle(Context ctx, final String file, final RequestListener<String> listener) {
        String url = App.getApp().getApiUrl() + "uploadcontacts.php";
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
		String url = App.getApp().getApiUrl() + "checkfree.php";
		
		// Create the params of the request
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", Long.toString(App.getApp().getAccount())));
		params.add(new BasicNameValuePair("app_hash", StringHelper.getSha256(App.getApp().getRegId())));
		params.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
		params.add(new BasicNameValuePair("app_name", "Virtual SIM"));
		
		// Encode them into url
		String urlWithParams = url + "?" + URLEncodedUtils.format(params, "UTF-8");
		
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
		StringRequest objRequest = new StringRequest(Method.GET, urlWithParams, null, null);
		
		objRequest.setShouldCache(false);
		mRequestTickleInternal.add(objRequest);
		NetworkResponse response = mRequestTickleInternal.start();
		if (Integer.toString(response.statusCode).startsWith("2")) {
            try {
            	Log.i("VSIM", "" + VolleyTickle.parseResponse(response));
				FreeContactsResponse resp = new Gson().fromJson(VolleyTickle.parseResponse(response), FreeContactsResponse.class);
				listener.onRequestSuccess(resp);
			} catch (Exception e) {
				listener.onRequestFailure(null);
			}
        } else {
        	listener.onRequestFailure(null);
        }
	}
	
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
		String url = App.getApp().getApiUrl() + "getcountrycode.php";
		
		// Create the params of the request
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_id", App.getApp().getRegId()));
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
                            Log.d("VESA", "----*getCountryCodeByImsi--E"+error.getStackTrace()[0]);
                            Log.d("VESA", "EROR :", error.fillInStackTrace());
					}
				});
		
		objRequest.setShouldCache(false);
		objRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1f));
		requestQueue.add(objRequest);
		
	}
	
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
							}
						});
				
				objRequest.setShouldCache(false);
				objRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1f));
				
				requestQueue.add(objRequest);
	}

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
							}
						});
				
				objRequest.setShouldCache(false);
				objRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1f));
				
				requestQueue.add(objRequest);	
	}
	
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
							}
						});
				
				objRequest.setShouldCache(false);
				objRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1f));
				
				requestQueue.add(objRequest);	
		
	}
	
	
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
								if(error.networkResponse != null && error.networkResponse.data != null)
								{
									VolleyError bodyError = new VolleyError(new String(error.networkResponse.data));
									Log.w("VESA", "EROR :"+bodyError.getMessage());
									progress.setVisibility(View.GONE);
									try {
										Toast.makeText(Cache.getContext(), new JSONObject(bodyError.getMessage()).getString("result"), Toast.LENGTH_LONG).show();
									} catch (JSONException e) {
										Toast.makeText(Cache.getContext(), R.string.common_error, Toast.LENGTH_LONG).show();
										e.printStackTrace();
									}
									listener.onRequestFailure(new VolleyErrorPlus(error));
								}
							}
						});
				
				objRequest.setShouldCache(false);
				objRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1f));
				
				requestQueue.add(objRequest);	
		
	}
	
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
							}
						});
				
				objRequest.setShouldCache(false);
				objRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1f));
				
				requestQueue.add(objRequest);	
	}

}
