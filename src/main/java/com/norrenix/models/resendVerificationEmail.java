/*
 * Holds only a nullable result flag, which toString prints under the checkAccountMC label.
 */
package com.norrenix.models;

public class resendVerificationEmail {
    public Boolean result;

    @Override
    public String toString() {
        return "checkAccountMC{" +
                "result=" + result +
                '}';
    }
}
