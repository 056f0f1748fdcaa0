/*
 * Record of a product's id, name, sku and numeric price.
 */
package com.norrenix.models;

public class Product {
    public long id;
    public String name;
    public String sku;
    public double price;
}
