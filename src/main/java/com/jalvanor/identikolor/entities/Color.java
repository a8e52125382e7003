package com.jalvanor.identikolor.entities;

import java.io.Serializable;
import java.util.Objects;

/**
 * A catalogue colour, or one read from an image or the cube (id 0). It also carries the user's
 * choices for it in the kart: product, grid, description, quantity and the list check mark.
 */
public class Color implements Serializable {

    private int id;
    private String code;
    private String name;

    private double cieL;
    private double cieA;
    private double cieB;

    private double lchL;
    private double lchC;
    private double lchH;

    private int rgbR;
    private int rgbG;
    private int rgbB;

    private int rowIndex;
    private int colIndex;

    /**
     * The ARGB colour shown for this colour.
     */
    private int defaultColor;

    /**
     * 0 for a decorative or card colour.
     */
    private int fkgrid;
    private int fkcolorcard;

    private String joinProductName;
    private int joinProductId;

    private byte[] imgBytes;

    private ColorGrid relatedColorGrid;
    private Product selectedProduct;

    /**
     * Null when no quantity is given.
     */
    private Double supQta;
    private String userDescription;
    private boolean checked;


    public Color() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getCieL() {
        return cieL;
    }

    public void setCieL(double cieL) {
        this.cieL = cieL;
    }

    public double getCieA() {
        return cieA;
    }

    public void setCieA(double cieA) {
        this.cieA = cieA;
    }

    public double getCieB() {
        return cieB;
    }

    public void setCieB(double cieB) {
        this.cieB = cieB;
    }

    public void setLchL(double lchL) {
        this.lchL = lchL;
    }

    public void setLchC(double lchC) {
        this.lchC = lchC;
    }

    public void setLchH(double lchH) {
        this.lchH = lchH;
    }

    public int getRgbR() {
        return rgbR;
    }

    public void setRgbR(int rgbR) {
        this.rgbR = rgbR;
    }

    public int getRgbG() {
        return rgbG;
    }

    public void setRgbG(int rgbG) {
        this.rgbG = rgbG;
    }

    public int getRgbB() {
        return rgbB;
    }

    public void setRgbB(int rgbB) {
        this.rgbB = rgbB;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public void setColIndex(int colIndex) {
        this.colIndex = colIndex;
    }

    public int getDefaultColor() {
        return defaultColor;
    }

    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    public int getFkgrid() {
        return fkgrid;
    }

    public void setFkgrid(int fkgrid) {
        this.fkgrid = fkgrid;
    }

    public int getFkcolorcard() {
        return fkcolorcard;
    }

    public void setFkcolorcard(int fkcolorcard) {
        this.fkcolorcard = fkcolorcard;
    }

    public String getJoinProductName() {
        return joinProductName;
    }

    public void setJoinProductName(String joinProductName) {
        this.joinProductName = joinProductName;
    }

    public int getJoinProductId() {
        return joinProductId;
    }

    public void setJoinProductId(int joinProductId) {
        this.joinProductId = joinProductId;
    }

    public byte[] getImgBytes() {
        return imgBytes;
    }

    public void setImgBytes(byte[] imgBytes) {
        this.imgBytes = imgBytes;
    }

    public ColorGrid getRelatedColorGrid() {
        return relatedColorGrid;
    }

    public void setRelatedColorGrid(ColorGrid relatedColorGrid) {
        this.relatedColorGrid = relatedColorGrid;
    }

    public Product getSelectedProduct() {
        return selectedProduct;
    }

    public void setSelectedProduct(Product selectedProduct) {
        this.selectedProduct = selectedProduct;
    }

    public Double getSupQta() {
        return supQta;
    }

    public void setSupQta(Double supQta) {
        this.supQta = supQta;
    }

    public String getUserDescription() {
        return userDescription;
    }

    public void setUserDescription(String userDescription) {
        this.userDescription = userDescription;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }


    /**
     * Two colours are the same kart line when they are the same colour (id, code and shown
     * colour) with the same product, description and quantity, so a copy that came back through
     * a bundle finds its line while two lines of one colour with different choices stay apart.
     * The check mark is not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Color)) return false;
        Color c = (Color) o;
        return id == c.id
                && defaultColor == c.defaultColor
                && Objects.equals(code, c.code)
                && Objects.equals(selectedProduct, c.selectedProduct)
                && Objects.equals(userDescription, c.userDescription)
                && Objects.equals(supQta, c.supQta);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, defaultColor, code);
    }
}
