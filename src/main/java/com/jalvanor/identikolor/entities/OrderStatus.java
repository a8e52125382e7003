/*
 * Holds a status value, a description and a color. All three are set once in the constructor, and
 * only the description and color have getters.
 */
package com.jalvanor.identikolor.entities;

import java.io.Serializable;

public class OrderStatus implements Serializable {

    private int value;
    private String desc;
    private int color;

    public OrderStatus(int value, String desc, int color){

        this.value = value;
        this.desc = desc;
        this.color = color;

    }

    public int getColor() {
        return color;
    }

    public String getDesc() {
        return desc;
    }
}
