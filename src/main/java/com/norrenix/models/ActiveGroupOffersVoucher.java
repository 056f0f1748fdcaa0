/*
 * Voucher result holding two flags, a message and the offers it returned.
 */
package com.norrenix.models;

public class ActiveGroupOffersVoucher {
    public boolean result;
    public boolean voucher_status;
    public ActiveOffers packages;
    public String message;

    /**
     * Quotes only message; the nested packages print through ActiveOffers.toString.
     */
    @Override
    public String toString() {
        return "ActiveGroupOffersVoucher{" +
                "result=" + result +
                ", voucher_status=" + voucher_status +
                ", packages=" + packages +
                ", message='" + message + '\'' +
                '}';
    }
}
