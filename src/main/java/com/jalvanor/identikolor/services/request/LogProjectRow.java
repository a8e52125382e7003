/*
 * Holds one row of a project log request: a product id, a color id, an amount and a paint area,
 * each number paired with an integer unit code. ColorLogger fills one from a selected color and
 * passes a list of them to RestServices.logProject.
 */
package com.jalvanor.identikolor.services.request;

public class LogProjectRow {

    private int fkproduct;

    private int fkcolor;

    /**
     * Boxed, and starts at 0.0 rather than null, though the setter still accepts null.
     */
    private Double amount = 0.0;

    private int amountunit;

    private Double paintarea = 0.0;

    private int paintareaunit;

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
}
