/*
 * Holds one transaction id with its error message as a plain record for Gson serialization.
 */
package com.norrenix.models;

import com.google.gson.annotations.Expose;

public class TransactionError {

    @Expose
    public String transaction_id;
    @Expose
    public String error_message;

    public TransactionError(String transaction_id, String error_message) {
        this.transaction_id = transaction_id;
        this.error_message = error_message;
    }
}
