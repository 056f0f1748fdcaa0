/*
 * Plain record of an id, an autoRenew int, params and a price held as text.
 */
package com.norrenix.models;

public class promoDb {
    public int id;
    public int autoRenew;
    public String params;
    public String price;
}
