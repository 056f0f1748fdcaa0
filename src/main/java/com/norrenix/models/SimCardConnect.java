package com.norrenix.models;

/**
 * Holds a single public msg string and has no methods.
 */
public class SimCardConnect {
    public String msg;
}
