/*
 * Holds one string field, app_fallback, and has no behaviour.
 */
package com.norrenix.models;

public class AppFallbackResponse {
    public String app_fallback;
}
