package com.norrenix.models;

/** A row of the packet shop (AddPacketGroupActivity): a packet group (e.g. a roaming country) by name and id. */
public class RoamingCountryItem {
    private final String itemName;
    private final int groupId;

    public RoamingCountryItem(String itemName, int groupId) {
        this.itemName = itemName;
        this.groupId = groupId;
    }

    public String getItemName() {
        return itemName;
    }

    public int getGroupId() {
        return groupId;
    }

    @Override
    public String toString() {
        return itemName;
    }
}
