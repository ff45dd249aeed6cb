/*
 * Holds a keyword's text and numeric id, both fixed at construction; getKey exposes the text.
 */
package com.evtarix.models;

/**
 * One keyword as the server sends it ({"key", "id"}), or as read back from the OfflineKeywords
 * table.
 */
public class Keyword {
    private String key;
    private int id;

    public Keyword(String key, int id) {
        this.key = key;
        this.id = id;
    }

    public String getKey() {
        return this.key;
    }
}
