/*
 * Gives an ArrayList of PurchaseOption a type of its own, with no added members.
 */
package com.norrenix.models;

import java.util.ArrayList;

public class PurchaseOptionList extends ArrayList<PurchaseOption> {
}
