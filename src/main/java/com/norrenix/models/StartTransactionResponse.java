package com.norrenix.models;

/**
 * Holds one public string field, ORDER_ID, and has no methods.
 */
public class StartTransactionResponse {
    public String ORDER_ID;
}
