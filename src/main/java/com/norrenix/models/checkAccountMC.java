/*
 * Holds one nullable Boolean result; toString prints it, null included.
 */
package com.norrenix.models;

public class checkAccountMC {
    public Boolean result;

    @Override
    public String toString() {
        return "checkAccountMC{" +
                "result=" + result +
                '}';
    }
}
