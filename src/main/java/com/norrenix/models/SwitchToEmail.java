/*
 * Holds a code and message as public strings; toString prints both in quotes.
 */
package com.norrenix.models;

public class SwitchToEmail {
    public String code;
    public String msg;

    @Override
    public String toString() {
        return "SwitchToEmail{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }
}
