/*
 * An empty model class with no fields or methods; its instances carry no data.
 */
package com.norrenix.models;

public class Order {
}
