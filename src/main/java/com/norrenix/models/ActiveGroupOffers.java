/*
 * Pairs a list of group offers with one root offer.
 */
package com.norrenix.models;

import java.util.List;

public class ActiveGroupOffers {
    public List<ActiveGroupOffer> root_group_list;
    public ActiveGroupOffer root_group;
}
