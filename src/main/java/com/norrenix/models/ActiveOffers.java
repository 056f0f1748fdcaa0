/*
 * Groups a list of roaming offers with one group offer.
 */
package com.norrenix.models;

import java.util.List;

public class ActiveOffers {
    public List<ActiveOfferRoaming> package_list;
    public ActiveGroupOffer group;

    /**
     * ActiveOfferRoaming has no toString, so list entries print in Object's default form.
     */
    @Override
    public String toString() {
        return "ActiveOffers{" +
                "package_list=" + package_list +
                ", group=" + group +
                '}';
    }
}
