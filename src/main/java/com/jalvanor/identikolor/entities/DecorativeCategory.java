/*
 * Holds a category's id, name and recOrder. It can be serialized or parcelled, with those three
 * fields written and read in that order. equals compares by id only when both ids are non-zero.
 */
package com.jalvanor.identikolor.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class DecorativeCategory implements Serializable, Parcelable {

    private int id;

    private String name;
    /**
     * An ordering value that is stored and parcelled as given, with no check.
     */
    private int recOrder;


    public DecorativeCategory(){

    }


    /**
     * The read order is id, name, recOrder, matching writeToParcel.
     */
    public DecorativeCategory(Parcel in){
        id = in.readInt();
        name = in.readString();

        recOrder = in.readInt();

    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {


        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(recOrder);

    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator(){

        @Override
        public Object createFromParcel(Parcel source) {
            return new DecorativeCategory(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new DecorativeCategory[size];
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

    public int getRecOrder() {
        return recOrder;
    }

    public void setRecOrder(int recOrder) {
        this.recOrder = recOrder;
    }


    /**
     * When both ids are non-zero, equality follows the id: ids 4 and 4 match even with different
     * names. If either id is 0, Object.equals applies, so two categories with id 0 match only if
     * they are the same instance. Any non-DecorativeCategory argument also falls through to
     * identity and gives false.
     */
    @Override
    public boolean equals(Object o) {

        if(o instanceof DecorativeCategory){
            DecorativeCategory decorativeCategory2 = (DecorativeCategory)o;

            if(getId()!=0&&decorativeCategory2.getId()!=0)
                return getId()==decorativeCategory2.getId();

        }

        return super.equals(o);
    }
}
