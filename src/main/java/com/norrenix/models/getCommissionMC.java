package com.norrenix.models;

/**
 * Holds a Boolean result, an Integer commission, its description and an Integer minimal_payment,
 * all boxed so that absent values stay null, plus a toString that prints each field.
 */
public class getCommissionMC {
    public Boolean result;
    public Integer commission ;
    public String commission_description;
    public Integer minimal_payment;

    @Override
    public String toString() {
        return "getCommissionMC{" +
                "result=" + result +
                ", commission=" + commission +
                ", commission_description='" + commission_description + '\'' +
                ", minimal_payment=" + minimal_payment +
                '}';
    }
}
