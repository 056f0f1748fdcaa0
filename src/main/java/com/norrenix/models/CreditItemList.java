/*
 * Named ArrayList of CreditItem, fixing the element type in the class itself.
 */
package com.norrenix.models;

import java.util.ArrayList;

public class CreditItemList extends ArrayList<CreditItem>{}
