/*
 * Roaming offer fields: a promotion record, texts and boxed Boolean flags, each of which stays
 * null when unset. There is no behaviour beyond the fields.
 */
package com.norrenix.models;

public class ActiveOfferRoaming {
    public promoDbRoaming promotionDb;
    public String name;
    public String description;
    public Boolean reactToAutoRenewStateChange;
    public String content;
    public Boolean cardPaymentState;
    public String duration;
    public String paramsLang;
    public Boolean autoRenewState;
    public String autoRenewMessage;
    public Boolean userHasCofCard;
    public String addCofCardUrl;
    public Boolean cardPaymentEnabled;
    public Boolean showCardPaymentToggle;
}
