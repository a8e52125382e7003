/*
 * Describes one span entry: a string tag holding ON_ROW or ON_COL, an index, and a span count. It
 * can be serialized or parcelled, and it goes to the Parcel as string, int, int, in the order the
 * Parcel constructor reads them back.
 */
package com.jalvanor.identikolor.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ColorGridSpan implements Serializable, Parcelable {

    /**
     * Tag values for onRowOnCol. setOnRowOnCol does not compare against them, so any string,
     * including null, is stored.
     */
    public static String ON_ROW = "on_row";
    public static String ON_COL = "on_col";


    private String onRowOnCol;
    private int index;
    private int span;



    public ColorGridSpan(){

    }


    /**
     * Reads in the same order as writeToParcel: the tag first, then index, then span.
     */
    public ColorGridSpan(Parcel in){

        onRowOnCol = in.readString();
        index = in.readInt();
        span = in.readInt();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(onRowOnCol);
        dest.writeInt(index);
        dest.writeInt(span);

    }


    /**
     * The Parcel list reading in ColorGrid uses this creator for each span.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator(){

        @Override
        public Object createFromParcel(Parcel source) {
            return new ColorGridSpan(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new ColorGridSpan[size];
        }
    };


    public String getOnRowOnCol() {
        return onRowOnCol;
    }

    public void setOnRowOnCol(String onRowOnCol) {
        this.onRowOnCol = onRowOnCol;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getSpan() {
        return span;
    }

    public void setSpan(int span) {
        this.span = span;
    }



}
