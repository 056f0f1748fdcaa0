/*
 * Holds the same two fields as ActiveOffers, without a toString.
 */
package com.norrenix.models;

import java.util.List;

public class ActiveOffersRoaming {
    public List<ActiveOfferRoaming> package_list;
    public ActiveGroupOffer group;
}
