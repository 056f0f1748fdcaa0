/*
 * Declares an empty class with no fields or methods.
 */
package com.norrenix.models;

public class UserPink {
}
