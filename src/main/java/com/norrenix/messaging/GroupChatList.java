/*
 * A named ArrayList of GroupChat objects, adding no behavior of its own.
 */
package com.norrenix.messaging;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class GroupChatList extends ArrayList<GroupChat> {
}
