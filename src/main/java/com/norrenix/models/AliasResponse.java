/*
 * Wraps an AliasList behind a getter and a setter.
 */
package com.norrenix.models;

public class AliasResponse {
    private AliasList aliases;

    public AliasList getAliases() {
        return aliases;
    }

    public void setAliases(AliasList aliases) {
        this.aliases = aliases;
    }

    /**
     * Alias has no toString, so list entries print in Object's default form.
     */
    @Override
    public String toString() {
        return "AliasResponse{" +
                "aliases=" + aliases +
                '}';
    }
}
