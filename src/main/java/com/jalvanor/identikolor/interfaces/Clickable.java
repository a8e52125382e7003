/*
 * Callback contract: onClick receives whatever object was clicked, typed only as Object.
 */
package com.jalvanor.identikolor.interfaces;

public interface Clickable {
    void onClick(Object clicked);
}
