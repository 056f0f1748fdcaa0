/*
 * Holds the data of a group offer: a nested promotion record, text fields and boxed Boolean flags
 * that stay null when unset.
 */
package com.norrenix.models;

public class ActiveGroupOffer {
    public promoGroupDb promoGroupDb;
    public String name;
    public String description;
    public String paramsLang;
    public String content;
    public String duration;
    public Boolean cardPayment;
    public Boolean reactToStateChange;
    public Boolean autoRenewState;
    public String autoRenewMessage;
    public Boolean userHasCofCard;
    public String addCofCardUrl;
    public Boolean cardPaymentEnabled;

    /**
     * Lists every field except cardPaymentEnabled. String fields are wrapped in single quotes, so
     * a null prints as 'null'.
     */
    @Override
    public String toString() {
        return "ActiveGroupOffer{" +
                "promoGroupDb=" + promoGroupDb +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", paramsLang='" + paramsLang + '\'' +
                ", content='" + content + '\'' +
                ", duration='" + duration + '\'' +
                ", cardPayment=" + cardPayment +
                ", reactToStateChange=" + reactToStateChange +
                ", autoRenewState=" + autoRenewState +
                ", autoRenewMessage='" + autoRenewMessage + '\'' +
                ", userHasCofCard=" + userHasCofCard +
                ", addCofCardUrl='" + addCofCardUrl + '\'' +
                '}';
    }
}
