/*
 * Extends the result-only response with a url string and a reserved_event kept as an unparsed Gson
 * JsonObject. toString also prints the inherited result.
 */
package com.norrenix.models;

import com.google.gson.JsonObject;

public class MasterCardReservationResponse extends JsonResponseTemplate {
    public String url;
    public JsonObject reserved_event;

    @Override
    public String toString() {
        return "MasterCardReservationResponse{" +
                "result=" + result +
                ", reserved_event=" + reserved_event +
                ", url=" + url +
                '}';
    }
}
