/*
 * Wrapper holding the products list of Product records.
 */
package com.norrenix.models;

import java.util.List;

public class ProductResponse {
    public List<Product> products;
}
