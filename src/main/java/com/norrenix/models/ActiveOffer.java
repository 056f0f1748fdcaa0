/*
 * Small holder for a roaming promotion record, a name and a description.
 */
package com.norrenix.models;

public class ActiveOffer {
    public promoDbRoaming promotionDb;
    public String name;
    public String description;
}
