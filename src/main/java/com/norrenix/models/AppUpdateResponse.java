/*
 * Adds an update flag and a link to the inherited message field.
 */
package com.norrenix.models;

public class AppUpdateResponse extends BaseResponse {
    public boolean update_available;
    public String upldate_url;
}
