/*
 * Holds a registration reply: a boolean result, false by default, plus error code and message
 * strings; toString prints all three fields.
 */
package com.norrenix.models.ipay;

public class IpayInitializeRegistrationResponse {
    public boolean result;
    public String error_code;
    public String error_message;

    @Override
    public String toString() {
        return "IpayInitializeRegistrationResponse{" +
                "result=" + result +
                ", error_code='" + error_code + '\'' +
                ", error_message='" + error_message + '\'' +
                '}';
    }
}
