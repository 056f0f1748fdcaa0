/*
 * Base class that gives each subclass a shared message string field.
 */
package com.norrenix.models;

public class BaseResponse {
    public String message;
}
