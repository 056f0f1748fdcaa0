/*
 * Plain pair of a title string and a value string.
 */
package com.norrenix.models;

public class simpromotion {
    public String title, value;
}
