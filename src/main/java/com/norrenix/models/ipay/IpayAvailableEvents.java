/*
 * Wraps a Gson JsonArray of available events; its getter gives a fresh empty array, never null,
 * when the field is unset.
 */
package com.norrenix.models.ipay;

import com.google.gson.JsonArray;

public class IpayAvailableEvents {
    public JsonArray available_events;

    public JsonArray getAvailable_events() {
        return available_events != null ? available_events : new JsonArray();
    }

    @Override
    public String toString() {
        return "IpayAvailableEvents{" +
                "available_events=" + available_events +
                '}';
    }
}
