/*
 * Stores a user's painting projects in SQLite across three tables: projects, projects_rows holding
 * one chosen colour per row, and projects_userpreviewphotos holding PNG blobs of the user's
 * preview photos. Reads build the parent row through buildEntity. getByKey and getByDate then add
 * colours through buildEntityRow and photos through buildEntityUserPreviewPhotoRow, while getAll
 * returns projects without either. Those builders call other data sources to turn stored shop,
 * mood, colour, product and colour-grid ids into objects. create and update write the parent and
 * all children in one transaction, and the owner email comes from UserInformationDataSource.
 */
package com.jalvanor.identikolor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.entities.Project;
import com.jalvanor.identikolor.entities.UserInformation;
import com.jalvanor.identikolor.models.PaintScenePreviewsModel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("all")
public class ProjectDataSource extends EUROProjectsDataSource {

    public ProjectDataSource(Context context) {
        super(context);
    }
    /**
     *
     * @return the user's projects, or an empty list if there are none
     */
    public List<Project> getAll(UserInformation u) {
        List<Project> projects = new ArrayList<Project>();

        // Without a user there is no email to filter by, so the empty list is returned without
        // querying.
        if (u == null)
            return projects;

        String email = u.getEmail();

        // The email is bound as a parameter, and rows come newest first by their stored
        // epoch-millisecond date. Only buildEntity runs here, so the returned projects carry no
        // colours or preview photos; getByKey loads those.
        Cursor cursor = getDatabase().rawQuery("select id, name, date, sentDate, shop_id, fkmood from projects where user_email=? order by date desc", new String[]{email});
        while (cursor.moveToNext()) {
            projects.add(buildEntity(cursor));
        }
        cursor.close();
        return projects;
    }
    /**
     * @return the found Project or null if not found
     */
    public Project getByKey(int id){
        Project project = null;

        // row
        Cursor cursorRow = getDatabase().rawQuery("select id, name, date, sentDate, shop_id, fkmood from projects where id = "+id, null);
        // Only the first matching row is used. If no row has this id, project stays null, the
        // child queries are skipped and null is returned.
        while (cursorRow.moveToNext()) {
            project = buildEntity(cursorRow);
            break;
        }
        cursorRow.close();

        // user preview projects rows photos
        if (project!=null) {
            // rows //////////////////////////////////////////////////////////////////////////
            String extraWhere = " from projects_rows "
                    + "where projects_id=" + id;

            // The column order must match the indexes read in buildEntityRow: description 0,
            // color_id 1, sup_qta 2, colorgrid_id 3, product_id 4.
            cursorRow = getDatabase().rawQuery("select description, color_id, sup_qta, colorgrid_id, product_id" + extraWhere, null);
            while (cursorRow.moveToNext()) {
                project.addColor(buildEntityRow(cursorRow));
            }

            // ///////////////////////////////////////////////////
            // user preview photos ///////////////////////////////
            extraWhere = " from projects_userpreviewphotos "
                    + "where projects_id=" + id;

                // The column order must match the indexes read in buildEntityUserPreviewPhotoRow:
                // user_preview_photo 0, uuid 1, original_bitmap 2, overlay_alpha 3.
                Cursor cursorUPP = getDatabase().rawQuery("select user_preview_photo, uuid, original_bitmap, overlay_alpha" + extraWhere, null);
                while (cursorUPP.moveToNext()) {
                    // A photo row whose building throws is left out, and the remaining photos
                    // still load.
                    try {
                        project.addUserPreviewPhoto(buildEntityUserPreviewPhotoRow(cursorUPP));
                    } catch (Exception ex) {
                    }
                }
                cursorUPP.close();
        }

        cursorRow.close();

        return project;
    }
    /**
     *
     * @return the user's most recent project, or null if there is none
     */
    public Project getByDate(UserInformation u){

        // A null user yields null, the same result as a user with no projects.
        if (u == null)
            return null;

        String email = u.getEmail();

        Project project = null;
        // Sorting by date descending with limit 1 picks the single latest-dated project of this
        // email.
        Cursor cursor = getDatabase().rawQuery(
                "select id, name, date, sentDate, shop_id, fkmood from projects where user_email=? order by date desc limit 1", new String[]{email});
        while (cursor.moveToNext()) {
            project = buildEntity(cursor);
            break;
        }
        cursor.close();

        // user preview projects rows photos
        if (project!=null) {
            // rows //////////////////////////////////////////////////////////////////////////
            String extraWhere = " from projects_rows "
                    + "where projects_id=" + project.getId();

            // Children are keyed by the id read back from the parent row, and they load the same
            // way as in getByKey.
            cursor = getDatabase().rawQuery("select description, color_id, sup_qta, colorgrid_id, product_id" + extraWhere, null);
            while (cursor.moveToNext()) {
                project.addColor(buildEntityRow(cursor));
            }
            cursor.close();

            // ///////////////////////////////////////////////////
            // user preview photos ///////////////////////////////

            extraWhere = " from projects_userpreviewphotos "
                    + "where projects_id=" + project.getId();

            cursor = getDatabase().rawQuery("select user_preview_photo, uuid, original_bitmap, overlay_alpha" + extraWhere, null);
            while (cursor.moveToNext()) {
                try {
                    project.addUserPreviewPhoto(buildEntityUserPreviewPhotoRow(cursor));
                }
                catch (Exception ex) {
                }
            }
        }
        cursor.close();

        return project;
    }

    public boolean isProjectsPresents(UserInformation u){

        if (u == null)
            return false;


        String email = u.getEmail();

        // count(*) returns exactly one row, so the loop reads a single value. The result is true
        // when the user owns at least one project.
        Cursor cursor = getDatabase().rawQuery(
                "select count(*) from projects where user_email=?", new String[]{email});
        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
            break;
        }

        cursor.close();

        return count > 0;
    }
    /**
     * Inserts the project and its children and returns the same object with its new id set. The
     * owner email comes from the stored user information, not from the project. sentDate and
     * shop_id are not written here; update and setSentDate set them.
     */
    public Project create(Project project){
        getDatabase().beginTransaction();

        UserInformation userInformation = new UserInformationDataSource(this.context).getInformations();
        String email = userInformation.getEmail();


        ContentValues projectValues = new ContentValues();
        projectValues.put("name", project.getName());
        // Dates are stored as epoch milliseconds, which buildEntity turns back into a Date.
        projectValues.put("date", project.getDate().getTime());
        projectValues.put("user_email", email);
        if (project.getMood()!=null)
            projectValues.put("fkmood", project.getMood().getId());

        // insert returns the new row id, or -1 on failure. It is narrowed to int and set on the
        // project, so every child row below points at it.
        project.setId((int) getDatabase().insert("projects", null, projectValues));


        if (project.getColors()!=null) {
            for (Color color : project.getColors()) {
                ContentValues colorValues = new ContentValues();
                colorValues.put("projects_id", project.getId());
                colorValues.put("color_id", color.getId());
                colorValues.put("description", color.getUserDescription());
                // A missing quantity is stored as 0.0. buildEntityRow reads it back as 0.0, not as
                // null.
                colorValues.put("sup_qta", (color.getSupQta() != null ? color.getSupQta() : 0.0));
                // Optional links are left out of the values when they are absent, so those columns
                // are not set for this row.
                if (color.getRelatedColorGrid()!=null)
                    colorValues.put("colorgrid_id", color.getRelatedColorGrid().getId());
                if (color.getSelectedProduct()!=null)
                    colorValues.put("product_id", color.getSelectedProduct().getId());
                getDatabase().insert("projects_rows", null, colorValues);
            }
        }

        if (project.getUserPreviewPhotos()!=null) {
            for (PaintScenePreviewsModel model : project.getUserPreviewPhotos()) {
                ContentValues photoValues = new ContentValues();
                photoValues.put("projects_id", project.getId());

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The colorized preview is optional. Without it the column is left out, and
                // buildEntityUserPreviewPhotoRow leaves the model's bitmap unset on read.
                if (model.getLastUserLoadedPhotoColorized()!=null) {
                    model.getLastUserLoadedPhotoColorized().compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
                    byte[] bitmapdata = bos.toByteArray();
                    photoValues.put("user_preview_photo", bitmapdata);
                }
                photoValues.put("uuid", model.getId());

                // A fresh stream keeps the original image's bytes apart from the colorized ones.
                // The original bitmap is compressed with no null check, so every model needs one.
                bos = new ByteArrayOutputStream();
                model.getOriginalBitmap().compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
                byte[] bitmapdata = bos.toByteArray();
                photoValues.put("original_bitmap", bitmapdata);

                photoValues.put("overlay_alpha", model.getOverlayAlpha());
                getDatabase().insert("projects_userpreviewphotos", null, photoValues);
            }
        }

        // Marking the transaction successful before endTransaction is what commits the inserts.
        // Without it, endTransaction rolls them all back.
        getDatabase().setTransactionSuccessful();
        getDatabase().endTransaction();
        return project;
    }
    /**
     * Rewrites an existing project by id. The parent row is updated in place, while colour and
     * photo rows are deleted and reinserted from the object's current lists, so the stored
     * children mirror them. Everything runs in one transaction, as in create.
     */
    public Project update(Project project) {
        getDatabase().beginTransaction();

        UserInformation userInformation = new UserInformationDataSource(this.context).getInformations();
        String email = userInformation.getEmail();

        ContentValues projectValues = new ContentValues();
        projectValues.put("name", project.getName());
        projectValues.put("date", project.getDate().getTime());
        projectValues.put("user_email", email);
        // A null sent date is stored as 0, which buildEntity reads back as not sent. No shop is
        // stored as an empty string.
        projectValues.put("sentDate", project.getSentDate() != null ? project.getSentDate().getTime() : 0);
        projectValues.put("shop_id", project.getShop() != null ? String.valueOf(project.getShop().getId()) : "");
        // With no mood set, fkmood is not in the values, so the update leaves the stored column as
        // it was.
        if (project.getMood()!=null)
            projectValues.put("fkmood", project.getMood().getId());
        getDatabase().update("projects", projectValues, "id=?", new String[]{String.valueOf(project.getId())});

        // All colour rows of the project are removed first, so inserting the current list cannot
        // duplicate older rows.
        getDatabase().delete("projects_rows", "projects_id=?", new String[]{String.valueOf(project.getId())});
        if (project.getColors()!=null) {
            for (Color color : project.getColors()) {
                ContentValues colorValues = new ContentValues();
                colorValues.put("projects_id", project.getId());
                colorValues.put("color_id", color.getId());
                colorValues.put("description", color.getUserDescription());
                colorValues.put("sup_qta", (color.getSupQta() != null ? color.getSupQta() : 0.0));
                if (color.getRelatedColorGrid()!=null)
                    colorValues.put("colorgrid_id", color.getRelatedColorGrid().getId());
                if (color.getSelectedProduct()!=null)
                    colorValues.put("product_id", color.getSelectedProduct().getId());
                getDatabase().insert("projects_rows", null, colorValues);
            }
        }

        // cancellare e reinserirli
        deleteUserPreviewPhotosOfProject(project);
        // deleteUserPreviewPhotosOfProject has just cleared the photo rows on the same database
        // inside this transaction, so these inserts replace them.
        if (project.getUserPreviewPhotos()!=null) {
            for (PaintScenePreviewsModel model : project.getUserPreviewPhotos()) {
                ContentValues photoValues = new ContentValues();
                photoValues.put("projects_id", project.getId());

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                if (model.getLastUserLoadedPhotoColorized()!=null) {
                    model.getLastUserLoadedPhotoColorized().compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
                    byte[] bitmapdata = bos.toByteArray();
                    photoValues.put("user_preview_photo", bitmapdata);
                }
                photoValues.put("uuid", model.getId());

                bos = new ByteArrayOutputStream();
                model.getOriginalBitmap().compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
                byte[] bitmapdata = bos.toByteArray();
                photoValues.put("original_bitmap", bitmapdata);

                photoValues.put("overlay_alpha", model.getOverlayAlpha());
                getDatabase().insert("projects_userpreviewphotos", null, photoValues);
            }
        }

        getDatabase().setTransactionSuccessful();
        getDatabase().endTransaction();
        return project;
    }
    /**
     * Child rows go before the parent, all in one transaction, so no colour or photo row is left
     * with this project id.
     */
    public void delete(Project project){
        getDatabase().beginTransaction();
        getDatabase().delete("projects_rows", "projects_id=?", new String[]{String.valueOf(project.getId())});
        getDatabase().delete("projects_userpreviewphotos", "projects_id=?", new String[]{String.valueOf(project.getId())});
        getDatabase().delete("projects", "id=?", new String[]{String.valueOf(project.getId())});
        getDatabase().setTransactionSuccessful();
        getDatabase().endTransaction();
    }
    /**
     * Opens no transaction of its own; when update calls it, it runs inside update's transaction.
     */
    public void deleteUserPreviewPhotosOfProject(Project project){
        getDatabase().delete("projects_userpreviewphotos", "projects_id=?", new String[]{String.valueOf(project.getId())});
    }
    /**
     * Writes only the sent date and shop, outside any transaction. getSentDate and getShop are
     * dereferenced directly, so both must be non-null.
     */
    public void setSentDate(Project project){
        ContentValues projectValues = new ContentValues();
        projectValues.put("sentDate", project.getSentDate().getTime());
        projectValues.put("shop_id", project.getShop().getId());
        getDatabase().update("projects", projectValues, "id=?", new String[]{String.valueOf(project.getId())});
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // buid entity
    ///////////////////////////////////////////////////////////////////////////////////////////////
    private Project buildEntity(Cursor cursor) {
        Project project = new Project();
        // Columns are read by position, so every caller's select must list id, name, date,
        // sentDate, shop_id, fkmood in that order.
        project.setId(cursor.getInt(0));
        project.setName(cursor.getString(1));
        project.setDate(new Date(cursor.getLong(2)));

        // A stored 0 means not sent, as update writes it, so the sent date stays unset.
        long sentDate = cursor.getLong(3);
        if (sentDate!=0) {
            project.setSentDate(new Date(cursor.getLong(3)));
        }

        // shop
        String shopId = cursor.getString(4);
        // A null shop_id or "0" means no shop, and the lookup is skipped. Otherwise
        // ShopDataSource.getById resolves the id and returns null when no customer row has it.
        if (shopId!=null && !shopId.equals("0")) {
            ShopDataSource c = new ShopDataSource(this.context);
            project.setShop(c.getById(shopId));
        }

        int fkmood = cursor.getInt(5);
        // The mood lookup runs for every project row, whatever fkmood holds, and its result is set
        // as is.
        project.setMood(new MoodDataSource(this.context).getById(fkmood));
        return project;
    }
    private Color buildEntityRow(Cursor cursor) {
        // description, color_id, sup_qta, colorgrid_id, product_id
        String desc = cursor.getString(0);
        int color_id = cursor.getInt(1);
        Double sup_qta = cursor.getDouble(2);
        int colorgrid_id = cursor.getInt(3);
        int product_id = cursor.getInt(4);

        // The colour is loaded from the colour catalogue, then given this project's description,
        // quantity and product, so each row yields a Color carrying per-project fields.
        Color color = new ColorDataSource(this.context).getByKey(color_id);
        color.setUserDescription(desc);
        color.setSupQta(sup_qta);
        // The product is looked up for every row, while a colour-grid id of 0 is taken as no grid
        // and skipped.
        color.setSelectedProduct(new ProductDataSource(this.context).getByKey(product_id));
        if (colorgrid_id!=0)
            color.setRelatedColorGrid(new ColorGridDataSource(this.context).getByKey(colorgrid_id));
        return color;
    }
    /**
     * Turns one photo row back into a preview model. Both callers catch anything it throws and
     * drop that row.
     */
    private PaintScenePreviewsModel buildEntityUserPreviewPhotoRow(Cursor cursor) throws Exception{
        PaintScenePreviewsModel paintScenePreviewsModel = new PaintScenePreviewsModel();

        // user_preview_photo, uuid, original_bitmap, overlay_alpha
        byte[] drawableBlobArray = cursor.getBlob(0);
        if (drawableBlobArray != null) {
            // The stored PNG bytes are decoded back into a Bitmap. A null blob, written when there
            // was no colorized preview, leaves the bitmap unset.
            Bitmap bitmap = BitmapFactory.decodeByteArray(drawableBlobArray, 0, drawableBlobArray.length);
            paintScenePreviewsModel.setBitmap(bitmap);
        }
        paintScenePreviewsModel.setId(cursor.getString(1));
        // Marked as a user image, unlike the stock images built by StockImageDataSource, which are
        // marked false.
        paintScenePreviewsModel.setUserImage(true);

        drawableBlobArray = cursor.getBlob(2);
        if (drawableBlobArray != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(drawableBlobArray, 0, drawableBlobArray.length);
            paintScenePreviewsModel.setOriginalBitmap(bitmap);
        }

        paintScenePreviewsModel.setOverlayAlpha(cursor.getInt(3));

        return paintScenePreviewsModel;
    }
}
