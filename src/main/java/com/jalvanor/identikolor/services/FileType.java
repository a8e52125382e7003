/*
 * Enumerates four resource kinds, each with a lowercase name that toString returns and that
 * equalsName compares against case-sensitively.
 */
package com.jalvanor.identikolor.services;

public enum FileType{
    DB("db"), 
    IMG("img"), 
    DOC("doc"), 
    VID("vid");

    private final String name;       
    private FileType(String s) { name = s; }
    public boolean equalsName(String otherName) {
        return name.equals(otherName);
    }
    public String toString() { return this.name; }
}
