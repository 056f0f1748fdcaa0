/*
 * ActiveAndroid row in paypal_pending holding a SKU, an order id and a content string.
 */
package com.norrenix.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "paypal_pending")
public class PendingPayPalTransaction extends Model {
    @Column(name = "sku_item")
    public String sku_item;
    @Column(name = "order_id")
    public String order_id;
    @Column(name = "content")
    public String content;
    /**
     * ActiveAndroid needs this no-argument constructor to instantiate rows it loads.
     */
    public PendingPayPalTransaction() {}

    /**
     * Takes order_id first and sku_item second, which is the reverse of PendingTransactionError's
     * constructor.
     */
    public PendingPayPalTransaction(String order_id, String sku_item, String content) {
        this.sku_item = sku_item;
        this.order_id = order_id;
        this.content = content;
    }
}
