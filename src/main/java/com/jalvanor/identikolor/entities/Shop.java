/*
 * Holds one shop as a plain serialisable record: identity, postal address, contacts, a geographic
 * position, a bookmark flag and an image file name. Being Serializable, a whole Shop can travel in
 * an intent extra, as ShopLocatorActivity returns it under "shop", and inside a saved Project.
 * Each field is set and read on its own; nothing here checks or derives a value.
 */
package com.jalvanor.identikolor.entities;

import java.io.Serializable;

/**
 * A shop of the catalogue (table customers). The id is text.
 */
public class Shop implements Serializable {

    /**
     * Held as text, so any leading zeros or letters in an id survive as given.
     */
    private String id;
    private String code;
    private String name;
    private String address;
    private String city;
    private String zipcode;
    private String province;
    private String country;
    private String phone;
    private String email;
    /**
     * Both default to 0.0 when never set, so an unset position reads the same as the real point at
     * 0,0.
     */
    private double latitude;
    private double longitude;
    private boolean bookmark;

    /**
     * A file name under filesDir/img, or null.
     */
    private String image;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isBookmark() {
        return bookmark;
    }

    public void setBookmark(boolean bookmark) {
        this.bookmark = bookmark;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
