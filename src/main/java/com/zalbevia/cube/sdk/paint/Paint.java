/*
 * Immutable record of one paint: its code, display name and Lab colour components as read from a
 * manufacturer database.
 */
package com.zalbevia.cube.sdk.paint;

import com.zalbevia.cube.sdk.color.ColorSwatch;

public class Paint {

    private String code;
    private String name;
    private double L;
    private double a;
    private double b;

    Paint(String code, String name, double l, double a, double b) {
        this.code = code;
        this.name = name;
        L = l;
        this.a = a;
        this.b = b;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public double getL() {
        return L;
    }

    public double getA() {
        return a;
    }

    public double getB() {
        return b;
    }

    /**
     * Builds a new swatch from the stored L, a and b, narrowing each from double to float.
     */
    public ColorSwatch getExactSwatch() {
        return new ColorSwatch((float)L, (float)a, (float)b);
    }

    public String toString() {
        return "name='" + this.name + "' code='" + this.code + "'";
    }
}
