/*
 * A page of number offers with a header, order details, page count and current phase.
 */
package com.norrenix.models;

import java.util.List;

public class BuyNumberResponse {
    public List<BuyNumberItem> items;
    public String message_header;
    public Order order_details;
    public int pages;
    public String current_phase;
}
