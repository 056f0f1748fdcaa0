/*
 * Holds a nullable result flag and a boxed tansaction_id; toString prints both under the
 * checkAccountMC label.
 */
package com.norrenix.models;

public class transferMoneyMC {
    public Boolean result;
    public Integer tansaction_id;

    @Override
    public String toString() {
        return "checkAccountMC{" +
                "result=" + result +
                ", tansaction_id='" + tansaction_id + '\'' +
                '}';
    }
}
