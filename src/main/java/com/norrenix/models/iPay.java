/*
 * Plain holder whose six fields are all strings, balance and error codes included, so nothing is
 * parsed here; toString prints each value quoted.
 */
package com.norrenix.models;

public class iPay {
    public String result;
    public String errorCode;
    public String balance;
    public String reqId;
    public String errno;
    public String billingResult;

    @Override
    public String toString() {
        return "iPay{" +
                "result='" + result + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", balance='" + balance + '\'' +
                ", reqId='" + reqId + '\'' +
                ", errno='" + errno + '\'' +
                ", billingResult='" + billingResult + '\'' +
                '}';
    }
}
