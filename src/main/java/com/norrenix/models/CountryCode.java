/*
 * Plain record of a country name, a prefix string and an iso2 string.
 */
package com.norrenix.models;

public class CountryCode {
    public String country;
    public String prefix;
    public String iso2;
}
