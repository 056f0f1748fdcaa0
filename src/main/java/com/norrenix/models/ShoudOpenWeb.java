package com.norrenix.models;

/**
 * Holds a result string and a url string as plain public fields, without logic.
 */
public class ShoudOpenWeb {
    public String result;
    public String url;
}
