/*
 * Loads stock scene images, stored as image blobs, as preview models filtered by interior or
 * exterior use.
 */
package com.jalvanor.identikolor.db;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalvanor.identikolor.models.PaintScenePreviewsModel;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public class StockImageDataSource extends EURODataSource {

    public StockImageDataSource(Context context) {
        super(context);
    }

    public List<PaintScenePreviewsModel> getAllDayImagesByUse(boolean interior, boolean exterior){
        List<PaintScenePreviewsModel> paintScenePreviewsModels = new ArrayList<PaintScenePreviewsModel>();
        StringBuilder sb = new StringBuilder();
        sb.append("select img_bytes");
        sb.append(" from stockimage ");
        sb.append(" where visible = 0");
        // With both flags true a row needs either flag, with one true it needs that flag, and with
        // both false no flag filter is added. For example, interior only gives: where visible = 0
        // and flag_interior = 1 and fkmood = 4 order by rec_order.
        if (interior && exterior)
            sb.append(" and (flag_exterior = 1 or flag_interior = 1)");
        else if (interior)
            sb.append(" and flag_interior = 1");
        else if (exterior)
            sb.append(" and flag_exterior = 1");
        sb.append(" and fkmood = 4");
        sb.append(" order by rec_order");
        Cursor cursor = getDatabase().rawQuery(sb.toString(), null);
        while (cursor.moveToNext()) {
            PaintScenePreviewsModel paintScenePreviewsModel = buildEntity(cursor);
            paintScenePreviewsModels.add(paintScenePreviewsModel);
        }
        cursor.close();
        return paintScenePreviewsModels;
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // buid entity
    ///////////////////////////////////////////////////////////////////////////////////////////////
    private PaintScenePreviewsModel buildEntity(Cursor cursor) {
        PaintScenePreviewsModel paintScenePreviewsModel = new PaintScenePreviewsModel();

        // img_bytes is decoded without a null check, so every matching row must hold a blob.
        // decodeByteArray returns null for bytes it cannot decode.
        byte[] drawableBlobArray = cursor.getBlob(0);
        Bitmap bitmap = BitmapFactory.decodeByteArray(drawableBlobArray, 0, drawableBlobArray.length);
        paintScenePreviewsModel.setBitmap(bitmap);
        // Marked as not a user image, the opposite of the photos loaded by ProjectDataSource.
        paintScenePreviewsModel.setUserImage(false);

        return paintScenePreviewsModel;
    }
}
