/*
 * Holds a chat message body as its text, an optional location and attachment descriptions. It
 * works out which GroupChatMessageBody type constant the body represents, which GroupChatMessage
 * then stores in message_app_type. It can also turn the location into a Google Maps LatLng.
 */
package com.norrenix.messaging;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class GroupChatMessageBody {
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_FILE = 1;
    public static final int TYPE_LOCATION = 2;
    public static final int TYPE_PHOTO = 11;
    public static final int TYPE_VIDEO = 12;
    public static final int TYPE_GIF = 33;

    public String text;
    public GroupChatLocation location;
    public List<GroupChatAttachment> attachments;

    public GroupChatMessageBody() {
    }

    /**
     * A location wins over any attachments. Otherwise the first attachment's type decides,
     * ignoring case: "IMAGE" gives TYPE_PHOTO (11), and an unknown type gives TYPE_FILE. With no
     * attachments the body is TYPE_TEXT.
     */
    public int getMessageType() {
        if (location != null)
            return TYPE_LOCATION;
        else if (attachments != null && attachments.size() > 0) {
            if ("image".equalsIgnoreCase(attachments.get(0).type))
                return TYPE_PHOTO;
            else if ("video".equalsIgnoreCase(attachments.get(0).type))
                return TYPE_VIDEO;
            else if ("GIF".equalsIgnoreCase(attachments.get(0).type))
                return TYPE_GIF;
            else
                return TYPE_FILE;
        } else   return TYPE_TEXT;

    }


    /**
     * Returns null when the body has no location, so callers must check before placing a map
     * marker.
     */
    public LatLng getLocationLatLng(){
        if(location != null){
            return new LatLng(location.lat,location.lng);
        }else
            return null;
    }
}
