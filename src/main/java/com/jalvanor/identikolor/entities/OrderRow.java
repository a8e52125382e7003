/*
 * Plain data holder for one order line. It has row and order ids, two int references, a user
 * description, three lab doubles, and an amount and paint area, each with its own int unit code.
 * It implements neither Serializable nor Parcelable, and no method checks or converts any value.
 */
package com.jalvanor.identikolor.entities;

public class OrderRow {

    /**
     * Ints default to 0, so a 0 here cannot be told apart from a value that was never set.
     */
    private int id_row;
    private int id_order;
    private int fkproduct;
    private int fkcolor;
    private String user_description;

    /**
     * Primitive doubles that default to 0.0, so an unset value reads as 0.0.
     */
    private double lab_l;
    private double lab_a;
    private double lab_b;


    /**
     * Boxed Double, so null can mean "not given", separate from 0.0. A caller that unboxes a null
     * result into double gets a NullPointerException.
     */
    private Double amount;
    /**
     * Unit code for amount. It is a primitive int, so it reads 0 even when amount is null.
     */
    private int amount_unit;

    /**
     * Also a boxed Double that may be null, paired with the int unit code on the next field.
     */
    private Double paint_area;
    private int paint_area_unit;


    public int getId_row() {
        return id_row;
    }

    public void setId_row(int id_row) {
        this.id_row = id_row;
    }

    public int getId_order() {
        return id_order;
    }

    public void setId_order(int id_order) {
        this.id_order = id_order;
    }

    public String getUser_description() {
        return user_description;
    }

    public void setUser_description(String user_description) {
        this.user_description = user_description;
    }

    public int getFkproduct() {
        return fkproduct;
    }

    public void setFkproduct(int fkproduct) {
        this.fkproduct = fkproduct;
    }

    public int getFkcolor() {
        return fkcolor;
    }

    public void setFkcolor(int fkcolor) {
        this.fkcolor = fkcolor;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public int getAmount_unit() {
        return amount_unit;
    }

    public void setAmount_unit(int amount_unit) {
        this.amount_unit = amount_unit;
    }

    public Double getPaint_area() {
        return paint_area;
    }

    public void setPaint_area(Double paint_area) {
        this.paint_area = paint_area;
    }

    public int getPaint_area_unit() {
        return paint_area_unit;
    }

    public void setPaint_area_unit(int paint_area_unit) {
        this.paint_area_unit = paint_area_unit;
    }

    public double getLab_l() {
        return lab_l;
    }

    public void setLab_l(double lab_l) {
        this.lab_l = lab_l;
    }

    public double getLab_a() {
        return lab_a;
    }

    public void setLab_a(double lab_a) {
        this.lab_a = lab_a;
    }

    public double getLab_b() {
        return lab_b;
    }

    public void setLab_b(double lab_b) {
        this.lab_b = lab_b;
    }
}
