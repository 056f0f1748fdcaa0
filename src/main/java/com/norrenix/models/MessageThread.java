/*
 * ActiveAndroid table named thread that declares no columns of its own.
 */
package com.norrenix.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Table;

@Table(name = "thread")
public class MessageThread extends Model {

}
