/*
 * Holds one catalogue product's data: ids and codes, name and descriptions, five flags, resa and
 * avgPrice numbers, several document strings, URLs, three bitmaps, a color card id and a listing
 * order. It is Serializable, but the bitmaps are transient, so a serialized copy comes back with
 * them null. equals treats two products as equal when their ids match.
 */
package com.jalvanor.identikolor.entities;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Product implements Serializable{

    private int id;
    private String code;

    private String name;
    private String categoryName;

    private String description;
    private String longDescription;


    private boolean exterior;
    private boolean interior;
    private boolean acqua;
    private boolean solvente;
    private boolean decorativo;

    /**
     * Stored as a number, with its unit kept apart as a string in resaUnit. No conversion takes
     * place.
     */
    private double resa;
    private String resaUnit;
    private double avgPrice;

    /**
     * Six document strings, each stored as given and possibly null.
     */
    private String doc;
    private String docAmb;
    private String docSic;
    private String docBro;
    private String docTec;
    private String docTex;


    private String urlWeb;
    private String urlVideo;
    private String urlImg;
    private String imgExt;

    /**
     * Android Bitmap is Parcelable but not Serializable. Without transient, serializing a Product
     * with any bitmap set would throw NotSerializableException. After deserialization these fields
     * are null and must be loaded again.
     */
    private transient Bitmap img;
    private transient Bitmap texture;
    private transient Bitmap cardImg;


    private int colorCardId;

    private int listingOrder;

    /**
     * Two constants, kept separate from the exterior and interior boolean fields.
     */
    public enum Use{
        INTERIOR,
        EXTERIOR
    }

    /**
     * Leaves ids at 0, numbers at 0.0, flags false, and strings and bitmaps null.
     */
    public Product(){}


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getColorCardId() {
        return colorCardId;
    }

    public void setColorCardId(int colorCardId) {
        this.colorCardId = colorCardId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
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

    public double getResa() {
        return resa;
    }

    public void setResa(double resa) {
        this.resa = resa;
    }

    public String getResaUnit() {
        return resaUnit;
    }

    public void setResaUnit(String resaUnit) {
        this.resaUnit = resaUnit;
    }

    public double getAvgPrice() {
        return avgPrice;
    }

    public void setAvgPrice(double avgPrice) {
        this.avgPrice = avgPrice;
    }

    public String getDoc() {
        return doc;
    }

    public void setDoc(String doc) {
        this.doc = doc;
    }

    public String getDocAmb() {
        return docAmb;
    }

    public void setDocAmb(String docAmb) {
        this.docAmb = docAmb;
    }

    public String getDocSic() {
        return docSic;
    }

    public void setDocSic(String docSic) {
        this.docSic = docSic;
    }

    public String getDocBro() {
        return docBro;
    }

    public void setDocBro(String docBro) {
        this.docBro = docBro;
    }

    public String getDocTec() {
        return docTec;
    }

    public void setDocTec(String docTec) {
        this.docTec = docTec;
    }

    public String getDocTex() {
        return docTex;
    }

    public void setDocTex(String docTex) {
        this.docTex = docTex;
    }

    public String getUrlWeb() {
        return urlWeb;
    }

    public void setUrlWeb(String urlWeb) {
        this.urlWeb = urlWeb;
    }

    public String getUrlVideo() {
        return urlVideo;
    }

    public void setUrlVideo(String urlVideo) {
        this.urlVideo = urlVideo;
    }

    public String getUrlImg() {
        return urlImg;
    }

    public void setUrlImg(String urlImg) {
        this.urlImg = urlImg;
    }

    public String getImgExt() {
        return imgExt;
    }

    public void setImgExt(String imgExt) {
        this.imgExt = imgExt;
    }

    /**
     * Returns null until setImg is called, and again after a deserialization round trip.
     */
    public Bitmap getImg() {
        return img;
    }

    public void setImg(Bitmap img) {
        this.img = img;
    }

    public Bitmap getTexture() {
        return texture;
    }

    public void setTexture(Bitmap texture) {
        this.texture = texture;
    }

    public Bitmap getCardImg() {
        return cardImg;
    }

    public void setCardImg(Bitmap cardImg) {
        this.cardImg = cardImg;
    }

    public int getListingOrder() {
        return listingOrder;
    }

    public void setListingOrder(int listingOrder) {
        this.listingOrder = listingOrder;
    }

    /**
     * Only id is compared, and 0 is not treated as special. Two new products with default id 0 are
     * equal, and so are ids 7 and 7 with different names. For any non-Product argument,
     * Object.equals gives identity, which is false.
     */
    @Override
    public boolean equals(Object o) {

        if(o instanceof Product){

            Product p2 = (Product)o;
            return id==p2.id;

        }

        return super.equals(o);
    }
}
