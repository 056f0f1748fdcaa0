/*
 * Pairs a nullable result flag with a user_id_data object; toString embeds the nested object's own
 * toString output.
 */
package com.norrenix.models;

public class user_id_response_data {

    public Boolean result;
    public user_id_data user_id_data;

    @Override
    public String toString() {
        return "user_id_response_data{" +
                "result=" + result +
                ", user_id_data=" + user_id_data +
                '}';
    }
}
