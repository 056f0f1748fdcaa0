/*
 * Concrete list type for simpromotion entries; it adds nothing to ArrayList.
 */
package com.norrenix.models;

import java.util.ArrayList;

public class simPromotions extends ArrayList<simpromotion> {
}
