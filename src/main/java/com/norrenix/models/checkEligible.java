/*
 * Holds a Boolean result, which stays null when not set.
 */
package com.norrenix.models;

public class checkEligible {
    public Boolean result;

    @Override
    public String toString() {
        return "checkEligible{" +
                "result=" + result +
                '}';
    }
}
