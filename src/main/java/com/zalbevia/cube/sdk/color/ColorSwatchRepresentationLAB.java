/*
 * Holds one Lab color, with L clamped to 0..100 on construction; a and b are stored unchanged,
 * with no range check.
 */
package com.zalbevia.cube.sdk.color;

import java.io.Serializable;

/**
 * Represents the LAB values of a ColorSwatch in a given Profile.
 */

public class ColorSwatchRepresentationLAB implements Serializable{
    private float lValue;
    private float aValue;
    private float bValue;


    /**
     * For example, l = -5 is stored as 0 and l = 130 as 100.
     */
    ColorSwatchRepresentationLAB(float l, float a,float b) {
        if (l < 0){
            l = 0;
        } else if (l > 100) {
            l = 100;
        }
        this.lValue = l;
        this.aValue = a;
        this.bValue = b;
    }

    public float getLValue(){ return lValue; }

    public float getAValue(){ return aValue; }

    public float getBValue(){ return bValue; }

    @Override
    public String toString() {
        return "l="+ lValue + ", a=" + aValue + ", b=" + bValue;
    }
}
