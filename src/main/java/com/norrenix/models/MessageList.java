/*
 * Named ArrayList of Message, fixing the element type in the class.
 */
package com.norrenix.models;

import java.util.ArrayList;

public class MessageList extends ArrayList<Message>{}
