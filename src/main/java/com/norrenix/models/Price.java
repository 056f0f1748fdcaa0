/*
 * Record holding price and start strings plus a promotions flag.
 */
package com.norrenix.models;

public class Price {
    public String price;
    public String start;
    public boolean promotions;
}
