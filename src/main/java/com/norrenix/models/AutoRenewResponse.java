/*
 * Holds a single result string and has no behaviour.
 */
package com.norrenix.models;

public class AutoRenewResponse {
    public String  result;
}
