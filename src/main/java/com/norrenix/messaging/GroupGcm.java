/*
 * Public fields holding a group message notification's status, type and ids.
 */
package com.norrenix.messaging;

public class GroupGcm {

	public String status;

	public Long messageId;
	public Long fromId;

	public String type;
	public Long group_id;
	public Long msg_id;
	public Long userId;
}
