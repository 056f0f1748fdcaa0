package com.norrenix.network;
import android.text.TextUtils;
import android.util.Log;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.error.VolleyError;
import com.norrenix.App;
import com.norrenix.models.BaseResponse;
import com.norrenix.models.CheckEmailResponse;
import com.norrenix.models.ForgotPasswordResponse;
import com.norrenix.models.MessageNumberResponse;
import com.norrenix.models.UserRegisterResponse;
import com.norrenix.utils.DateHelper;
import com.norrenix.utils.StringHelper;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

// Request methods that send log, credit, SIP status, account and device registration
// and login calls through the shared request queue.
public class Api
{
    private RequestQueue requestQueue;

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

        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1));
        request.setShouldCache(false);
        requestQueue.add(request);
    }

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

    public void checkEmailAndCall(String email, final RequestListener<CheckEmailResponse> requestListener){
        String url = App.getApp().getApiUrl();
        url = App.getApp().getApiUrl() + "checkandcall.php";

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
        if (imsi != null)
            p.put("imsi", imsi);
        if (Locale.getDefault().getLanguage() != null)
            p.put("lang", Locale.getDefault().getLanguage());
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

    public void registerDeviceWithToken(String email, String token, String imsi, String mac, final RequestListener<UserRegisterResponse> requestListener ){
        final String url = App.getApp().getApiUrl() + "registerdevice_token.php";

        Map<String, String> p = new HashMap<>();
        App.getApp().getRegId();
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

    public void logoutDevice(final RequestListener<BaseResponse> requestListener){
        String url = App.getApp().getApiUrl() + "logoutdevice.php";
        Map<String, String> p = new HashMap<String, String>();
        p.put("app_id", App.getApp().getRegId());
        p.put("email", App.getApp().getUserEmail());
        p.put("app_name", "Virtual SIM");
        Request<BaseResponse> request = new GsonRequest<>(Request.Method.POST, url, p, BaseResponse.class, null,
                new Listener<BaseResponse>() {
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

}
