package com.norrenix.network;
import android.util.Log;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.norrenix.App;
import com.norrenix.models.ActivePackets;
import com.norrenix.models.AliasResponse;
import com.norrenix.models.AppFallbackResponse;
import com.norrenix.models.Balance;
import com.norrenix.models.BaseResponse;
import com.norrenix.models.BuyNumberResponse;
import com.norrenix.models.ForceResponse;
import com.norrenix.models.Price;
import com.norrenix.models.ProductResponse;
import com.norrenix.models.StartTransactionResponse;
import com.norrenix.models.SwitchToEmail;
import com.norrenix.models.UserPink;
import com.norrenix.models.iPay;
import com.norrenix.models.voucherResponse;
import com.norrenix.utils.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class Api {

    private RequestQueue requestQueue;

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

    public void checkIfAppNumberOld(String num, final RequestListener<String> listener) {
        String path = App.getApp().getApiUrl() + "isapplicationnumber.php";
        Map<String, String> map = new HashMap<>();
        map.put("id", Long.toString(App.getApp().getAccount()));
        map.put("app_id", App.getApp().getRegId());
        map.put("number", num);
        map.put("app_name", "Virtual SIM");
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

    public void addNumber (String url, String phase, int page, final RequestListener<BuyNumberResponse> listener){
        if(url==null)
            url = App.getApp().getApiUrl() + "addnumber.php";

        // parameters go into the query string of a GET request
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("id", Long.toString(App.getApp().getAccount())));
        nameValuePairs.add(new BasicNameValuePair("app_id", App.getApp().getRegId()));
        nameValuePairs.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        if(phase!=null)
            nameValuePairs.add(new BasicNameValuePair("phase", phase));
        if(page!=0)
            nameValuePairs.add(new BasicNameValuePair("page_number", Integer.toString(page)));
        nameValuePairs.add(new BasicNameValuePair("app_name", "Virtual SIM"));
        nameValuePairs.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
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
    public void addNumber (String url, String phase, final RequestListener<BuyNumberResponse> listener){

        addNumber(url, phase, 0 ,listener);

    }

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


}
