/*
 * Plain record of an id, a type code, a visibility flag and params.
 */
package com.norrenix.models;

public class promoGroupDb {
    public int id;
    public int type;
    public boolean visible;
    public String params;
    public String paramsLang;
}
