/*
 * Process-wide cart singleton holding the chosen colours, the current project, user preview
 * photos, mood and selected shop. Every colour mutation sets the dirty flag, so isDirty reports
 * any colour change since the last setDirty(false); project, photo, mood and shop setters leave
 * the flag untouched. After removals the colour list is set to null rather than left empty, so
 * getColorsList callers must handle null, while isEmpty covers both cases.
 */
package com.jalvanor.identikolor.models;

import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.entities.Mood;
import com.jalvanor.identikolor.entities.Project;
import com.jalvanor.identikolor.entities.Shop;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class KartModel {
	private List<Color> colorsList;
	private static KartModel _instance = null;
	private Project currentProject;
	private List<PaintScenePreviewsModel> userPreviewPhotos;

	private Mood mood;

    private boolean dirty = false;

    private Shop selectedShop;

	private KartModel() {

	}

	public static final KartModel getInstance() {
		if (_instance == null)
			_instance = new KartModel();
		return _instance;
	}

	/**
	 * Creates the list lazily and allows duplicates, so adding colour A twice gives [A, A].
	 */
	public void addColor(Color color) {
		if(this.colorsList == null){
			this.colorsList = new ArrayList<Color>();
		}
		this.colorsList.add(color);
        this.dirty = true;
	}

	/**
	 * Precondition: the list is non-null, because it is dereferenced without a check and becomes
	 * null once its last colour is removed. List.remove drops only the first equal entry, so
	 * removing A from [A, B, A] leaves [B, A].
	 */
	public void removeColor(Color color) {
		if (this.colorsList.contains(color))
			this.colorsList.remove(color);
		if(this.colorsList.size() == 0) {
			this.colorsList = null;
		}
        this.dirty = true;
    }

    /**
     * Same non-null precondition as removeColor, but removeAll drops every occurrence of each
     * given colour, so removing {A} from [A, B, A] leaves [B].
     */
    public void removeAll(Collection<Color> colors) {
        this.colorsList.removeAll(colors);
        if(this.colorsList.size() == 0) {
            this.colorsList = null;
        }
        this.dirty = true;
    }

	/**
	 * Clears colours, project and photos but keeps mood and selectedShop.
	 */
	public void emptyKart() {
        this.dirty = true;
        this.colorsList = null;
		this.currentProject = null;
		this.userPreviewPhotos = null;
	}

	/**
	 * Stores the given list itself, so later kart changes alter the caller's list too. An empty
	 * list passed in stays empty rather than null until a removal runs.
	 */
	public void setColorsList(List<Color> colorsList) {
		this.colorsList = colorsList;
        this.dirty = true;
    }

    public List<Color> getColorsList() {
        return colorsList;
    }

	public boolean isEmpty() {
		return this.colorsList == null || this.colorsList.size() == 0;
	}

	public Project getCurrentProject() {
		return this.currentProject;
	}

	public void setCurrentProject(Project currentProject) {
		this.currentProject = currentProject;
	}

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

	public List<PaintScenePreviewsModel> getUserPreviewPhotos() {
		return userPreviewPhotos;
	}

	public void setUserPreviewPhotos(List<PaintScenePreviewsModel> userPreviewPhotos) {
		this.userPreviewPhotos = userPreviewPhotos;
	}

    /**
     * Adds only to the kart's own list and not to the current project's list, unlike
     * removeUserPreviewPhoto, which removes from both.
     */
    public void addUserPreviewPhoto(PaintScenePreviewsModel userPreviewPhoto) {
        if(this.userPreviewPhotos == null) {
            this.userPreviewPhotos = new ArrayList<>();
        }
        this.userPreviewPhotos.add(userPreviewPhoto);
    }

    /**
     * Matches by id rather than by equals, so every entry sharing the id goes: ids [a, b, a] minus
     * a gives [b]. New lists are built instead of removing in place, so list objects already
     * handed out keep their old contents. If no photos were held, the result is an empty list
     * rather than null.
     */
    public void removeUserPreviewPhoto(PaintScenePreviewsModel userPreviewPhoto) {
        if(this.userPreviewPhotos == null) {
            this.userPreviewPhotos = new ArrayList<>();
        }

        List<PaintScenePreviewsModel> newList = new ArrayList<>();

        for (PaintScenePreviewsModel ele : this.userPreviewPhotos) {
            if(!Objects.equals(ele.getId(), userPreviewPhoto.getId())) {
                newList.add(ele);
            }
        }
        this.userPreviewPhotos = newList;

        if(this.currentProject != null && this.currentProject.getUserPreviewPhotos() != null) {
            List<PaintScenePreviewsModel> projectPhotoList = new ArrayList<>();
            for (PaintScenePreviewsModel ele : this.currentProject.getUserPreviewPhotos()) {
                if(!Objects.equals(ele.getId(), userPreviewPhoto.getId())) {
                    projectPhotoList.add(ele);
                }
            }

            this.currentProject.setUserPreviewPhotos(projectPhotoList);
        }
    }

	public Mood getMood() {
		return this.mood;
	}

	public void setMood(Mood mood) {
		this.mood = mood;
	}

    public Shop getSelectedShop() {
        return selectedShop;
    }

    public void setSelectedShop(Shop selectedShop) {
        this.selectedShop = selectedShop;
    }
}
