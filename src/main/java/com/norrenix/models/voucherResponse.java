/*
 * Holds a voucher reply's result and error as strings; toString quotes both fields.
 */
package com.norrenix.models;

public class voucherResponse {
    public String result;
    public String error;

    @Override
    public String toString() {
        return "voucherResponse{" +
                "result='" + result + '\'' +
                ", error='" + error + '\'' +
                '}';
    }
}
