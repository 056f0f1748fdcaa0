/*
 * Wraps the list of active packets in a single field.
 */
package com.norrenix.models;

import java.util.List;

public class ActivePackets {
    public List<ActivePacketItem> packets;
}
