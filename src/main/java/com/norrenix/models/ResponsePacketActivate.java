package com.norrenix.models;

/**
 * Holds a single public result string and has no behaviour of its own.
 */
public class ResponsePacketActivate {
    public String result;
}
