/*
 * Holds the four channels produced by CMYKColorProfile.convertToCmyk, read from array positions 0
 * to 3 in C, M, Y, K order.
 */
package com.zalbevia.cube.sdk.color;

import java.io.Serializable;

/**
 * Represents the CMYK values of a ColorSwatch in a given CMYK Profile.
 */
public class ColorSwatchRepresentationCMYK implements Serializable {

    private float cValue;
    private float mValue;
    private float yValue;
    private float kValue;


    /**
     * The array must have at least four entries; a shorter one throws
     * ArrayIndexOutOfBoundsException, and entries past the fourth are ignored.
     */
    ColorSwatchRepresentationCMYK(float[] cmykValues) {
        this.cValue = cmykValues[0];
        this.mValue = cmykValues[1];
        this.yValue = cmykValues[2];
        this.kValue = cmykValues[3];
    }

    public float getcValue() {
        return cValue;
    }

    public float getmValue() {
        return mValue;
    }

    public float getyValue() {
        return yValue;
    }

    public float getkValue() {
        return kValue;
    }

    @Override
    public String toString(){
        return "c="+cValue+", m="+mValue+", y="+yValue+", k="+kValue;
    }
}
