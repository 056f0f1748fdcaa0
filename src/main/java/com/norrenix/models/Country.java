/*
 * Plain record of a country's id, name and url.
 */
package com.norrenix.models;

public class Country {
    public String url;
    public long id;
    public String name;
}
