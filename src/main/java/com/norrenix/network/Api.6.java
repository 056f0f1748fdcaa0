package com.norrenix.network;

import android.content.Context;
import android.util.Log;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.RequestTickle;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.error.VolleyError;
import com.android.volley.request.MultiPartRequest;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.VolleyTickle;
import com.norrenix.App;
import com.norrenix.models.BaseResponse;
import com.norrenix.models.TvAccount;
import com.norrenix.models.checkAccountMC;
import com.norrenix.models.getAccountMC;
import com.norrenix.models.getCommissionMC;
import com.norrenix.models.getPaymentInstructionMC;
import com.norrenix.models.lastTransactionMC;
import com.norrenix.models.registrationOverview;
import com.norrenix.models.resendVerificationEmail;
import com.norrenix.models.transferMoneyMC;
import com.norrenix.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class Api {

    private RequestTickle mRequestTickle;
    private RequestQueue requestQueue;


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

        multi.addMultipartParam("user_id", "text/plain", Long.toString(App.getApp().getAccount()));
        multi.addMultipartParam("app_id", "text/plain", App.getApp().getRegId());
        multi.addMultipartParam("app_hash", "text/plain", StringHelper.getSha256(App.getApp().getRegId()));
        multi.addMultipartParam("platform", "text/plain", "GOOGLE");
        multi.addMultipartParam("app_name", "text/plain", "Virtual SIM");

        multi.setShouldCache(false);

        // Synchronous send: the tickle blocks until the response arrives
        mRequestTickle.add(multi);
        NetworkResponse response = mRequestTickle.start();

        if (Integer.toString(response.statusCode).startsWith("2"))
            listener.onRequestSuccess(
            VolleyTickle.parseResponse(response)
            );
        else
            listener.onRequestFailure(null);
    }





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



}
