package com.jalvanor.identikolor.entities;

import com.jalvanor.identikolor.models.PaintScenePreviewsModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A saved project: its colours (the kart lines), the user's preview photos, mood and the shop it
 * was sent to. sentDate is null while the project was never sent.
 */
public class Project implements Serializable {

    private int id;
    private String name;
    private Date date;
    private Date sentDate;
    private Shop shop;
    private Mood mood;
    private List<Color> colors;
    private List<PaintScenePreviewsModel> userPreviewPhotos;
    private boolean checked;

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

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getSentDate() {
        return sentDate;
    }

    public void setSentDate(Date sentDate) {
        this.sentDate = sentDate;
    }

    public Shop getShop() {
        return shop;
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }

    public Mood getMood() {
        return mood;
    }

    public void setMood(Mood mood) {
        this.mood = mood;
    }

    /**
     * Null until colours are set or added.
     */
    public List<Color> getColors() {
        return colors;
    }

    public void setColors(List<Color> colors) {
        this.colors = colors;
    }

    public void addColor(Color color) {
        if (colors == null) {
            colors = new ArrayList<>();
        }
        colors.add(color);
    }

    public List<PaintScenePreviewsModel> getUserPreviewPhotos() {
        return userPreviewPhotos;
    }

    public void setUserPreviewPhotos(List<PaintScenePreviewsModel> userPreviewPhotos) {
        this.userPreviewPhotos = userPreviewPhotos;
    }

    public void addUserPreviewPhoto(PaintScenePreviewsModel userPreviewPhoto) {
        if (userPreviewPhotos == null) {
            userPreviewPhotos = new ArrayList<>();
        }
        userPreviewPhotos.add(userPreviewPhoto);
    }

    /**
     * Appends to the photos already there, in a new list, so the list given stays the caller's.
     */
    public void addUserPreviewPhotos(List<PaintScenePreviewsModel> photos) {
        List<PaintScenePreviewsModel> all = new ArrayList<>();
        if (userPreviewPhotos != null) {
            all.addAll(userPreviewPhotos);
        }
        all.addAll(photos);
        userPreviewPhotos = all;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
