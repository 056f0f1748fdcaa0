package com.norrenix.models;

/**
 * Holds a user_name and password pair as public fields, with no methods.
 */
public class TvAccount {

    public String user_name;
    public String password;
}
