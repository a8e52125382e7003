/*
 * Holds one catalogue language: a numeric id, its ISO code and a display name, which
 * SettingsActivity's language list uses as entry and value.
 */
package com.jalvanor.identikolor.entities;

import java.io.Serializable;

/**
 * A catalogue language; iso is kept lowercase.
 */
public class Language implements Serializable {

    private int id;
    private String iso;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
