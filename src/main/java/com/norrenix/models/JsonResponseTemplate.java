/*
 * Base response with a nullable Boolean result, which subclasses extend with their own fields.
 */
package com.norrenix.models;

public class JsonResponseTemplate {
    public Boolean result;

    @Override
    public String toString() {
        return "JsonResponseTemplate{" +
                "result=" + result +
                '}';
    }
}
