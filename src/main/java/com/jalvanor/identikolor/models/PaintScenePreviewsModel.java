/*
 * Model of one paint-scene preview: whether it came from the user, whether it is an ARCV scene, a
 * string id, several bitmaps and a touch point. The id is its identity: the bitmap constructor
 * assigns a random UUID, the no-arg constructor leaves it null until setId, and KartModel removes
 * previews by comparing ids. Reading from a Parcel must follow the same field order that
 * writeToParcel uses.
 */
package com.jalvanor.identikolor.models;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.UUID;

/**
 * The Bitmap fields and the touch point are transient, so Java serialization drops them. Parcelling keeps only three
 * flags and the id, so every image must be restored separately after either round trip.
 */
public class PaintScenePreviewsModel implements Serializable, Parcelable {
    private boolean isUserImage;
    private transient Bitmap bitmap;
    private String id;

    private transient Point touchPoint;
    private transient Bitmap lastUserLoadedPhotoColorized;
    private transient Bitmap baseBitmapWhenTouchPointChange;
    private transient Bitmap touchUpBitmap;
    private transient Bitmap originalBitmap;

    /**
     * Defaults to false; survives both serialization and parcelling.
     */
    private boolean isARCV = false;

    public boolean isARCV() {
        return isARCV;
    }

    public void setARCV(boolean ARCV) {
        isARCV = ARCV;
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

    public void setOriginalBitmap(Bitmap originalBitmap) {
        this.originalBitmap = originalBitmap;
    }

    /**
     * Not transient, so Java serialization keeps it, but parcelling does not write it, so an
     * unparcelled model starts again at -1.
     */
    private int overlayAlpha = -1;

    /**
     * Defaults to false and is one of the three flags written to the parcel.
     */
    private boolean hasToSetBaseBitmap;

    /**
     * Leaves id and every bitmap null, unlike the bitmap constructor.
     */
    public PaintScenePreviewsModel() {

    }

    /**
     * Reads three bytes and then a string in exactly the order writeToParcel writes them, and any
     * nonzero byte reads as true. Changing either side alone would misalign every later field.
     */
    public PaintScenePreviewsModel(Parcel in) {
        this.isUserImage = in.readByte() != 0;
        this.isARCV = in.readByte() != 0;
        this.hasToSetBaseBitmap = in.readByte() != 0;
        this.id = in.readString();
    }

    public PaintScenePreviewsModel(Bitmap bitmap, boolean isUserImage) {
        this.bitmap = bitmap;
        this.isUserImage = isUserImage;
        // A fresh UUID on each call gives two previews built from the same bitmap distinct ids.
        this.id = UUID.randomUUID().toString();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isUserImage() {
        return isUserImage;
    }

    public void setUserImage(boolean userImage) {
        isUserImage = userImage;
    }

    public String getId() {
        return id;
    }

    /**
     * Giving two models the same id makes KartModel.removeUserPreviewPhoto drop both.
     */
    public void setId(String id) {
        this.id = id;
    }

    public Point getTouchPoint() {
        return touchPoint;
    }

    public void setTouchPoint(Point touchPoint) {
        this.touchPoint = touchPoint;
    }

    public Bitmap getLastUserLoadedPhotoColorized() {
        return lastUserLoadedPhotoColorized;
    }

    public void setLastUserLoadedPhotoColorized(Bitmap lastUserLoadedPhotoColorized) {
        this.lastUserLoadedPhotoColorized = lastUserLoadedPhotoColorized;
    }

    public Bitmap getBaseBitmapWhenTouchPointChange() {
        return baseBitmapWhenTouchPointChange;
    }

    public void setBaseBitmapWhenTouchPointChange(Bitmap baseBitmapWhenTouchPointChange) {
        this.baseBitmapWhenTouchPointChange = baseBitmapWhenTouchPointChange;
    }

    public boolean isHasToSetBaseBitmap() {
        return hasToSetBaseBitmap;
    }

    public void setHasToSetBaseBitmap(boolean hasToSetBaseBitmap) {
        this.hasToSetBaseBitmap = hasToSetBaseBitmap;
    }

    public Bitmap getTouchUpBitmap() {
        return touchUpBitmap;
    }

    public void setTouchUpBitmap(Bitmap touchUpBitmap) {
        this.touchUpBitmap = touchUpBitmap;
    }

    public int getOverlayAlpha() {
        return overlayAlpha;
    }

    public void setOverlayAlpha(int overlayAlpha) {
        this.overlayAlpha = overlayAlpha;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as a 1 or 0 byte, which the Parcel constructor reads back.
        dest.writeByte((byte) (this.isUserImage ? 1 : 0));
        dest.writeByte((byte) (this.isARCV ? 1 : 0));
        dest.writeByte((byte) (this.hasToSetBaseBitmap ? 1 : 0));
        dest.writeString(this.id);
    }

    /**
     * Android finds this field by the name CREATOR when unparcelling, so it must stay public and
     * static under that name.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public PaintScenePreviewsModel createFromParcel(Parcel in) {
            return new PaintScenePreviewsModel(in);
        }

        @Override
        public PaintScenePreviewsModel[] newArray(int size) {
            // Returns an array of the requested size with every slot null.
            return new PaintScenePreviewsModel[size];
        }
    };
}
