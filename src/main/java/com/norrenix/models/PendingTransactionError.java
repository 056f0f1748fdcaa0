/*
 * ActiveAndroid row in transaction_errors recording a SKU, an order id and an error message.
 */
package com.norrenix.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "transaction_errors")
public class PendingTransactionError extends Model {
    @Column(name = "sku_item")
    public String sku_item;
    @Column(name = "order_id")
    public String order_id;
    @Column(name = "error_message")
    public String error_message;

    /**
     * No-argument constructor, used when the library builds loaded rows itself.
     */
    public PendingTransactionError() {}

    /**
     * Takes sku_item before order_id, while the sibling pending-order model takes order_id first,
     * so check argument order at call sites.
     */
    public PendingTransactionError(String sku_item, String order_id, String error_message) {
        this.sku_item = sku_item;
        this.order_id = order_id;
        this.error_message = error_message;
    }
}
