package com.norrenix.models;

/**
 * Plain holder with one public string field, bullet.
 */
public class bullet {
                    public String bullet;
}
