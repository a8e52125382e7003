/*
 * Holds one row of a web order request: the same product, color, amount and unit fields as
 * LogProjectRow, plus three doubles lab_l, lab_a and lab_b and a free-text user description.
 */
package com.jalvanor.identikolor.services.request;

public class SendWebOrderProjectRow {

    private int fkproduct;

    private int fkcolor;

    /**
     * These are primitive doubles, so an unset value reads 0.0, unlike amount and paintarea, which
     * are boxed and can be set to null.
     */
    private double lab_l;

    private double lab_a;

    private double lab_b;

    private Double amount = 0.0;

    private int amountunit;

    private Double paintarea = 0.0;

    private int paintareaunit;

    /**
     * This has no default and stays null until setUserDescription is called.
     */
    private String user_description;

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

    public int getAmountunit() {
        return amountunit;
    }

    public void setAmountunit(int amountunit) {
        this.amountunit = amountunit;
    }

    public Double getPaintarea() {
        return paintarea;
    }

    public void setPaintarea(Double paintarea) {
        this.paintarea = paintarea;
    }

    public int getPaintareaunit() {
        return paintareaunit;
    }

    public void setPaintareaunit(int paintareaunit) {
        this.paintareaunit = paintareaunit;
    }

    /**
     * The accessors are camel case while the field keeps its underscore, so code that maps by
     * fields and code that maps by getters see different names.
     */
    public String getUserDescription() {
        return user_description;
    }

    public void setUserDescription(String userDescription) {
        this.user_description = userDescription;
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
