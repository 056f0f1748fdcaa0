/*
 * Provides a named list type of group chat members, with all behaviour inherited unchanged from
 * ArrayList.
 */
package com.norrenix.messaging;

import java.util.ArrayList;

/**
 * ArrayList is Serializable, so this suppresses the warning about the missing serialVersionUID.
 */
@SuppressWarnings("serial")
public class GroupChatMemberList extends ArrayList<GroupChatMember> {

}
