/*
 * Holds the credit, bonus credit and validity date; both credit values are doubles.
 */
package com.norrenix.models;

public class Balance {
    public double credit;
    public double bonus_credit;
    public String valid_until;
}
