/*
 * Lazily created singleton holding one PaintScenePreviewsModel. Any caller of getInstance reads
 * the model last stored by setPaintScenePreviewsModel, and it stays referenced until it is
 * replaced or set to null.
 */
package com.jalvanor.identikolor.models;

public class EditUserPhotoPaintSceneData {

    private static EditUserPhotoPaintSceneData _instance = null;

    /**
     * This is null until it is first set, so readers must handle a missing model.
     */
    private PaintScenePreviewsModel paintScenePreviewsModel;

    private EditUserPhotoPaintSceneData() {
    }

    public static final EditUserPhotoPaintSceneData getInstance() {
        if (_instance == null)
            _instance = new EditUserPhotoPaintSceneData();
        return _instance;
    }

    public PaintScenePreviewsModel getPaintScenePreviewsModel() {
        return paintScenePreviewsModel;
    }

    public void setPaintScenePreviewsModel(PaintScenePreviewsModel paintScenePreviewsModel) {
        this.paintScenePreviewsModel = paintScenePreviewsModel;
    }
}
