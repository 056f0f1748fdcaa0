/*
 * Plain holder for a latitude and longitude pair, read by GroupChatMessageBody.
 */
package com.norrenix.messaging;

public class GroupChatLocation {
    public double lat;
    public double lng;
}
