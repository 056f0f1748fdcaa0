/*
 * Response record of status, character, price, currency and link strings.
 */
package com.norrenix.models;

public class MessageNumberResponse {
    public String status;
    public String character;
    public String price;
    public String currency;
    public String link;
}
