/*
 * A named ArrayList of GroupChatMessage that adds no members of its own.
 */
package com.norrenix.messaging;

import java.util.ArrayList;

public class GroupChatMessageList extends ArrayList<GroupChatMessage> {
}
