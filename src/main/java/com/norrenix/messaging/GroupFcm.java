/*
 * Holds the public fields of a group message; every id is a boxed Long, so any of them may be
 * null.
 */
package com.norrenix.messaging;

public class GroupFcm {
    public String type;
    public Long group_id;
    public Long userId;
    public Long msg_id;
    public String status;
    public Long fromId;
    public Long messageId;
}
