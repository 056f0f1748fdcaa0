/*
 * Single-field response object carrying one force string.
 */
package com.norrenix.models;

public class ForceResponse {
    public String force;

}
