package com.norrenix.models;

/**
 * Holds a first name, a last name and an image url as plain public strings.
 */
public class UserData {
    public String first_name;
    public String last_name;
    public String url_image;
}
