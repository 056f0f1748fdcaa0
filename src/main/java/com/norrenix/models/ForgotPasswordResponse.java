/*
 * Single-field response object carrying one status string.
 */
package com.norrenix.models;

public class ForgotPasswordResponse {
    public String status;
}
