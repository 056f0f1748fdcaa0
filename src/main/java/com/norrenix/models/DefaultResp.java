/*
 * Single-field response object carrying one msg string.
 */
package com.norrenix.models;

public class DefaultResp {
    public String msg;

}
