/*
 * Holds the signed-in user's account: contact and billing details, consumer or corporate status,
 * login type, consents, the session token, the catalogue db name and the purchased SKUs. Fields
 * match stored columns and a login reply's JSON keys by name, so renaming one breaks both.
 * readDataFromLoginResponse copies in what only the server knows. addProduct and that merge add a
 * SKU only when it is absent, while setProducts replaces the list wholesale. canSendOrders decides
 * ordering from a single SKU.
 */
package com.jalvanor.identikolor.entities;

import android.graphics.Bitmap;

import com.jalvanor.identikolor.services.response.LoginServiceResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user's account as stored in user_informations, and as the server sends it in a login reply
 * (JSON keys are the field names). The session token and the catalogue db name come with the
 * login; the purchased products (SKUs) come from the login and from the local purchases table.
 */
public class UserInformation implements Serializable {

    /**
     * Each type carries the int that is stored for it, so the stored numbers do not depend on
     * declaration order.
     */
    public enum LoginType {
        LOGIN_TYPE_REGISTRATION(0),
        LOGIN_TYPE_FACEBOOK(1),
        LOGIN_TYPE_GOOGLE(2);

        private final int value;

        LoginType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * The type with the given stored value; registration for an unknown one.
         */
        public static LoginType valueOf(int value) {
            // This overloads the enum's built-in valueOf(String); both exist side by side and are
            // told apart by the argument type.
            for (LoginType t : values()) {
                if (t.value == value) return t;
            }
            // An unknown value falls back rather than failing: valueOf(7) returns
            // LOGIN_TYPE_REGISTRATION, the same as valueOf(0).
            return LOGIN_TYPE_REGISTRATION;
        }
    }

    private String firstName;
    private String lastName;
    private String streetAddress;
    private String city;
    private String zipCode;
    private String state;
    private String phone;
    private String email;
    private String fidelityCard;
    private int pointsBalance;
    private boolean consumerUser;
    private String corporateName;
    private String vat;
    /**
     * Defaults to registration, so a user whose type was never set reads as a registered one.
     */
    private LoginType loginType = LoginType.LOGIN_TYPE_REGISTRATION;
    private String token;
    private String dbName;
    private boolean marketingAccept;
    private boolean profilingAccept;

    /**
     * Not serialized: a Bitmap is not Serializable; the stored copy is in the database.
     */
    private transient Bitmap picture;
    private String socialToken;
    private String password;
    private String passwordSHA1;

    private List<String> purchasedProducts = new ArrayList<>();


    public UserInformation() {

    }

    /**
     * Takes what a login reply's user brings: the session token, the name of the catalogue db to
     * download, and the purchased products the server knows (added to those held here).
     */
    public void readDataFromLoginResponse(LoginServiceResponse response) {
        UserInformation u = response.getUser();
        // Nothing is taken when the reply carries no user, or when that user is this very object,
        // whose values are already here.
        if (u == null || u == this) {
            return;
        }
        // Token and db name are replaced outright, even by null when the reply lacks them;
        // purchases are merged instead.
        token = u.getToken();
        dbName = u.getDbName();
        // Each SKU the server lists is appended once and none held here is removed: held [a] with
        // reply [a, b] gives [a, b]. Calling the getter first makes sure purchasedProducts is not
        // null before the direct add.
        for (String p : u.getPurchasedProducts()) {
            if (!getPurchasedProducts().contains(p)) {
                purchasedProducts.add(p);
            }
        }
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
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

    public String getFidelityCard() {
        return fidelityCard;
    }

    public void setFidelityCard(String fidelityCard) {
        this.fidelityCard = fidelityCard;
    }

    public void setPointsBalance(int pointsBalance) {
        this.pointsBalance = pointsBalance;
    }

    public boolean isConsumerUser() {
        return consumerUser;
    }

    public void setConsumerUser(boolean consumerUser) {
        this.consumerUser = consumerUser;
    }

    public String getCorporateName() {
        return corporateName;
    }

    public void setCorporateName(String corporateName) {
        this.corporateName = corporateName;
    }

    public String getVat() {
        return vat;
    }

    public void setVat(String vat) {
        this.vat = vat;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public boolean isMarketingAccept() {
        return marketingAccept;
    }

    public void setMarketingAccept(boolean marketingAccept) {
        this.marketingAccept = marketingAccept;
    }

    public boolean isProfilingAccept() {
        return profilingAccept;
    }

    public void setProfilingAccept(boolean profilingAccept) {
        this.profilingAccept = profilingAccept;
    }

    public Bitmap getPicture() {
        return picture;
    }

    public void setPicture(Bitmap picture) {
        this.picture = picture;
    }

    public String getSocialToken() {
        return socialToken;
    }

    public void setSocialToken(String socialToken) {
        this.socialToken = socialToken;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPasswordSHA1() {
        return passwordSHA1;
    }

    public void setPasswordSHA1(String passwordSHA1) {
        this.passwordSHA1 = passwordSHA1;
    }

    /**
     * The SKUs the user has bought; never null.
     */
    public List<String> getPurchasedProducts() {
        // Recreated empty when null, so the loops and checks in this class never meet a null list.
        if (purchasedProducts == null) {
            purchasedProducts = new ArrayList<>();
        }
        return purchasedProducts;
    }

    public void setProducts(String[] products) {
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size, and a later
        // addProduct would throw on it; a null array throws NullPointerException.
        this.purchasedProducts = new ArrayList<>(Arrays.asList(products));
    }

    /**
     * Orders (and the cube) need the "order_cube" product, bought in the app.
     */
    public boolean canSendOrders() {
        // An exact, case-sensitive match on the SKU string.
        return getPurchasedProducts().contains("order_cube");
    }

    public void addProduct(String product) {
        // Adds only when absent, so a repeated purchase leaves one entry; the getter also makes
        // sure the list exists before the add.
        if (!getPurchasedProducts().contains(product)) {
            purchasedProducts.add(product);
        }
    }
}
