/*
 * Holds one grid's settings: an id and name, five on/off flags, row and column counts, span and
 * size values, a border width, two display flags, and a list of ColorGridSpan entries. The class
 * can travel as a Java Serializable or as an Android Parcelable. The Parcel constructor rebuilds
 * an object by reading fields in the same order that writeToParcel writes them, and CREATOR calls
 * that constructor. Every boolean crosses the Parcel as one byte, 1 or 0.
 */
package com.jalvanor.identikolor.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class ColorGrid implements Serializable, Parcelable {

    /**
     * Plain int fields start at 0 and take any value, because no setter in this class checks range
     * or sign.
     */
    private int id;

    private String name;

    /**
     * Five independent flags. Each one is written as a byte by writeToParcel and read back in the
     * same slot order by the Parcel constructor.
     */
    private boolean exterior;
    private boolean interior;
    private boolean acqua;
    private boolean solvente;
    private boolean decorativo;



    /**
     * Grid dimensions, stored as given. A value of 0 or a negative value is accepted without
     * complaint.
     */
    private int rows;
    private int cols;

    /**
     * Grid-wide span values. Entries in gridSpans carry their own index and span, tagged by row or
     * column.
     */
    private int rowSpan;
    private int colSpan;

    private int rowHeight;
    private int colWidth;

    private int cellBorderWidth;

    private boolean zoomable;
    private boolean imageInside;


    /**
     * Null until set, because the no-arg constructor leaves it null. Parcel.writeList(null) writes
     * a -1 length, and readArrayList then returns null, so a null list also arrives as null.
     */
    private List<ColorGridSpan> gridSpans;


    /**
     * Leaves every int at 0, every boolean false, and name and gridSpans null. Callers fill the
     * fields through the setters.
     */
    public ColorGrid(){

    }


    /**
     * The reads must follow writeToParcel exactly, field by field. If, for example, rows and cols
     * were swapped on one side only, a 3-by-5 grid would arrive as 5-by-3.
     */
    public ColorGrid(Parcel in){

        id = in.readInt();
        name = in.readString();

        // Any non-zero byte reads as true, which matches the 1/0 bytes written for each flag.
        exterior = in.readByte()!=0;
        interior = in.readByte()!=0;
        acqua = in.readByte()!=0;
        solvente = in.readByte()!=0;
        decorativo = in.readByte()!=0;

        rows = in.readInt();
        cols = in.readInt();

        rowSpan = in.readInt();
        colSpan = in.readInt();

        rowHeight = in.readInt();
        colWidth = in.readInt();

        cellBorderWidth = in.readInt();

        zoomable = in.readByte()!=0;
        imageInside = in.readByte()!=0;

        // the spans are Parcelable app classes, so they need the app's class loader
        gridSpans = in.readArrayList(ColorGridSpan.class.getClassLoader());

    }


    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not used, and every field is written the same way each time.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(id);
        dest.writeString(name);

        dest.writeByte((byte) (exterior? 1: 0));
        dest.writeByte((byte) (interior? 1: 0));
        dest.writeByte((byte) (acqua? 1: 0));
        dest.writeByte((byte) (solvente? 1: 0));
        dest.writeByte((byte) (decorativo? 1: 0));

        dest.writeInt(rows);
        dest.writeInt(cols);

        dest.writeInt(rowSpan);
        dest.writeInt(colSpan);

        dest.writeInt(rowHeight);
        dest.writeInt(colWidth);

        dest.writeInt(cellBorderWidth);

        dest.writeByte((byte) (zoomable? 1: 0));
        dest.writeByte((byte) (imageInside? 1: 0));

        // Each element goes through Parcel.writeValue, which records its class and calls
        // ColorGridSpan.writeToParcel.
        dest.writeList(gridSpans);


    }


    /**
     * Android looks up this static field by name to rebuild objects. newArray returns a typed
     * ColorGrid array of the requested size.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator(){

        @Override
        public Object createFromParcel(Parcel source) {
            return new ColorGrid(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new ColorGrid[size];
        }
    };


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isExterior() {
        return exterior;
    }

    public void setExterior(boolean exterior) {
        this.exterior = exterior;
    }

    public boolean isInterior() {
        return interior;
    }

    public void setInterior(boolean interior) {
        this.interior = interior;
    }

    public boolean isAcqua() {
        return acqua;
    }

    public void setAcqua(boolean acqua) {
        this.acqua = acqua;
    }

    public boolean isSolvente() {
        return solvente;
    }

    public void setSolvente(boolean solvente) {
        this.solvente = solvente;
    }

    public boolean isDecorativo() {
        return decorativo;
    }

    public void setDecorativo(boolean decorativo) {
        this.decorativo = decorativo;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getCols() {
        return cols;
    }

    public void setCols(int cols) {
        this.cols = cols;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public int getColSpan() {
        return colSpan;
    }

    public void setColSpan(int colSpan) {
        this.colSpan = colSpan;
    }

    public int getRowHeight() {
        return rowHeight;
    }

    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    public int getColWidth() {
        return colWidth;
    }

    public void setColWidth(int colWidth) {
        this.colWidth = colWidth;
    }

    public int getCellBorderWidth() {
        return cellBorderWidth;
    }

    public void setCellBorderWidth(int cellBorderWidth) {
        this.cellBorderWidth = cellBorderWidth;
    }

    public boolean isZoomable() {
        return zoomable;
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }

    public boolean isImageInside() {
        return imageInside;
    }

    public void setImageInside(boolean imageInside) {
        this.imageInside = imageInside;
    }

    /**
     * Returns the stored list itself, so changes made by the caller alter this grid.
     */
    public List<ColorGridSpan> getGridSpans() {
        return gridSpans;
    }

    public void setGridSpans(List<ColorGridSpan> gridSpans) {
        this.gridSpans = gridSpans;
    }
}
