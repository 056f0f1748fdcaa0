/*
 * A named ArrayList of Alias that adds no members of its own.
 */
package com.norrenix.models;

import java.util.ArrayList;

public class AliasList extends ArrayList<Alias> {
}
