package com.norrenix.network;
import android.text.TextUtils;
import android.util.Log;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.google.gson.Gson;
import com.norrenix.App;
import com.norrenix.messaging.GroupChat;
import com.norrenix.messaging.GroupChatList;
import com.norrenix.messaging.GroupChatMember;
import com.norrenix.messaging.GroupChatMessage;
import com.norrenix.messaging.GroupChatMessageList;
import com.norrenix.models.ActiveGroupOffers;
import com.norrenix.models.ActiveGroupOffersVoucher;
import com.norrenix.models.ActiveRoamingOffers;
import com.norrenix.models.LastSeenOnline;
import com.norrenix.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class Api {
    private RequestQueue requestQueue;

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
                (Map) null, new Response.Listener<ActiveRoamingOffers>() {

            @Override
            public void onResponse(ActiveRoamingOffers activeRoamingOffers) {
                listener.onRequestSuccess(activeRoamingOffers);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("ALDO", "EROR :", volleyError.fillInStackTrace());
            }
        });
        gsonRequest.setShouldCache(false);
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1));
        requestQueue.add(gsonRequest);
    }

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
                (Map) null, new Response.Listener<ActiveGroupOffers>() {

            @Override
            public void onResponse(ActiveGroupOffers groupOffers) {
                listener.onRequestSuccess(groupOffers);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("ALDO", "EROR :", volleyError.fillInStackTrace());
            }
        });
        gsonRequest.setShouldCache(false);
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1));
        requestQueue.add(gsonRequest);
    }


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
                (Map) null, new Response.Listener<ActiveGroupOffersVoucher>() {

            @Override
            public void onResponse(ActiveGroupOffersVoucher groupOffers) {
                listener.onRequestSuccess(groupOffers);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("ALDO", "EROR :", volleyError.fillInStackTrace());
            }
        });
        gsonRequest.setShouldCache(false);
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1));
        requestQueue.add(gsonRequest);
    }


    public void createGroup(String number, String groupName, List<String> groupMembers, final RequestListener<GroupChat> listener) {
        String url = App.getApp().getApiUrl() + "creategroup.php";
        List<BasicNameValuePair> urlParams = new ArrayList<BasicNameValuePair>();
        urlParams.add(new BasicNameValuePair("id", Long.toString(App.getApp().getAccount())));
        urlParams.add(new BasicNameValuePair("app_hash", StringHelper.getSha256(App.getApp().getRegId())));
        urlParams.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        urlParams.add(new BasicNameValuePair("brand", "Virtual SIM"));
        urlParams.add(new BasicNameValuePair("number", number));
        if (groupName != null)
            urlParams.add(new BasicNameValuePair("group_name", ""));

        url = url + "?" + URLEncodedUtils.format(urlParams, "UTF-8");
        url += "&group_members=" + TextUtils.join(",", groupMembers);
        GsonRequest<GroupChat> gsonRequest = new GsonRequest<GroupChat>(
                Request.Method.POST, url, GroupChat.class,
                (Map) null, new Response.Listener<GroupChat>() {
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
                (Map) null, new Response.Listener<GroupChat>() {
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
                (Map) null, new Response.Listener<GroupChatList>() {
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

    public void getGroups(final RequestListener<GroupChatList> listener) {
        getGroups(null, listener);
    }

    public void sendMessage(Long conversationId, String messageBody, String replayMessage, RequestListener<GroupChatMessage> requestListener) {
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
            urlParams.add(new BasicNameValuePair("group_id", "0"));
        }
        urlParams.add(new BasicNameValuePair("msg_body", messageBody));

        if (!TextUtils.isEmpty(replayMessage))
            urlParams.add(new BasicNameValuePair("reply_msg_id", replayMessage));

        String finalUrl = url + "?" + URLEncodedUtils.format(urlParams, "UTF-8");

        Log.d("ALDO", "sendmessage " + finalUrl + urlParams);

        GsonRequest<GroupChatMessage> gsonRequest = new GsonRequest<>(
                Request.Method.GET, finalUrl, GroupChatMessage.class,
                (Map) null, new Response.Listener<GroupChatMessage>() {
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

    public void getMessages(String conversation_id, String lastMessage, RequestListener<GroupChatMessageList> requestListener) {
        String url = App.getApp().getApiUrl() + "getmessages.php";
        List<BasicNameValuePair> urlParams = new ArrayList<BasicNameValuePair>();
        urlParams.add(new BasicNameValuePair("id", Long.toString(App.getApp().getAccount())));
        urlParams.add(new BasicNameValuePair("app_hash", StringHelper.getSha256(App.getApp().getRegId())));
        urlParams.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        urlParams.add(new BasicNameValuePair("brand", "Virtual SIM"));
        if (conversation_id != null)
            urlParams.add(new BasicNameValuePair("group_id", conversation_id));
        if (lastMessage == null)
            lastMessage = "0";
        urlParams.add(new BasicNameValuePair("last_msg_id", lastMessage));
        Log.d("ALDO", "getMessages 3 " + url + urlParams);

        url = url + "?" + URLEncodedUtils.format(urlParams, "UTF-8");

        GsonRequest<GroupChatMessageList> gsonRequest = new GsonRequest<GroupChatMessageList>(
                Request.Method.GET, url, GroupChatMessageList.class,
                (Map) null, new Response.Listener<GroupChatMessageList>() {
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
                (Map) null, new Response.Listener<String>() {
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

    public void sendAttachment(final Long conversationId, String file, GroupChatMessage item, final RequestListener<GroupChatMessage> requestListener) {
        final Gson gson = GsonRequest.defaultBuilder().create();
        String url = App.getApp().getApiUrl() + "sendfile.php";
        Log.d("ALDO", "sendAttachment");
        SimpleMultiPartRequest req = new SimpleMultiPartRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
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
        req.addMultipartParam("group_id", "text/plain", conversationId.toString());
        req.addMultipartParam("msg_body", "text/plain", item.msg_body);

        req.addFile("uploadedfile", file);
        req.setShouldCache(false);
        req.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1));
        requestQueue.add(req);
    }


    public void addMembersToGroup(Long conversaion_id, List<String> members, final RequestListener<GroupChat> requestListener) {
        String url = App.getApp().getApiUrl() + "addusertogroup.php";
        List<BasicNameValuePair> urlParams = new ArrayList<>();
        urlParams.add(new BasicNameValuePair("id", Long.toString(App.getApp().getAccount())));
        urlParams.add(new BasicNameValuePair("app_hash", StringHelper.getSha256(App.getApp().getRegId())));
        urlParams.add(new BasicNameValuePair("platform", App.getApp().getPlatform()));
        urlParams.add(new BasicNameValuePair("app_name", "Virtual SIM"));
        urlParams.add(new BasicNameValuePair("group_id", conversaion_id.toString()));

        url = url + "?" + URLEncodedUtils.format(urlParams, "UTF-8");
        url += "&group_members=" + TextUtils.join(",", members);
        Log.i("VSIM", "add member to group : " + url);
        GsonRequest<GroupChat> gsonRequest = new GsonRequest<GroupChat>(
                Request.Method.POST, url, GroupChat.class,
                (Map) null, new Response.Listener<GroupChat>() {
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
                (Map) null, new Response.Listener<GroupChat>() {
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

    public void checkLastSeen(Long user_id, RequestListener<LastSeenOnline> requestListener) {
        String url = App.getApp().getApiUrl() + "lastseenonline.php";
        List<BasicNameValuePair> urlParams = new ArrayList<BasicNameValuePair>();
        urlParams.add(new BasicNameValuePair("user_id", Long.toString(App.getApp().getAccount())));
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
                (Map) null, new Response.Listener<LastSeenOnline>() {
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
                (Map) null, new Response.Listener<Integer>() {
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
}
