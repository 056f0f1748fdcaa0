/*
 * Pairs a subgroup list of group offers with one group offer.
 */
package com.norrenix.models;

import java.util.List;

public class ActiveRoamingOffers {
    public List<ActiveGroupOffer> subgroup_list;
    public ActiveGroupOffer group;
}
