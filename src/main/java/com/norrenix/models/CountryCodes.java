/*
 * Named ArrayList of CountryCode, so the element type is fixed by the class.
 */
package com.norrenix.models;

import java.util.ArrayList;

public class CountryCodes extends ArrayList<CountryCode>{}
