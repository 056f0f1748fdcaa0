package com.norrenix.models;

import java.util.ArrayList;

/**
 * Gives an ArrayList of Country a type of its own, with no added members.
 */
public class TrialCountries extends ArrayList<Country> {
}
