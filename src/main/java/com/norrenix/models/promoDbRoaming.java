/*
 * Plain record adding language params, content, duration and nullable Boolean flags to promoDb's
 * fields, and nesting a promoDb as groupDb.
 */
package com.norrenix.models;

public class promoDbRoaming {
    public int id;
    public int autoRenew;
    public String params;
    public String paramsLang;
    public String content;
    public String duration;
    public String autoRenewMessage;
    public Boolean autoRenewState;
    public Boolean cardPayment;
    public Boolean reactToStateChange;
    public Boolean userHasCofCard;
    public promoDb groupDb;
    public String price;
    public String addCofCardUrl;
}
