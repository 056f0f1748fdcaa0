/*
 * Single-field error object carrying one message string.
 */
package com.norrenix.models;

public class GernericError {
    public String message;

}
