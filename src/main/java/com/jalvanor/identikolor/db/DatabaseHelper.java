/*
 * Keeps a single readable handle on an app database that ships as an asset of the same name. The
 * constructor copies the asset into the database folder when no file is there yet, clearDatabase
 * copies it over again, and updateDatabase swaps in a file read from a stream. After each copy the
 * handle is reopened, and after the last two the registered listeners are told. The schema
 * callbacks are empty because the tables come from the copied file, not from SQL run here.
 */
package com.jalvanor.identikolor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.jalvanor.identikolor.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class DatabaseHelper extends SQLiteOpenHelper {
    protected Context context;
    protected String DBName;
    private static final String TAG = "DatabaseHelper";
    protected SQLiteDatabase database;
    protected List<OnClearDBListener> listeners;
    protected String databasePath;

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public DatabaseHelper(Context a_context, String databaseName, int databaseVersion){
        super(a_context, databaseName, null, databaseVersion);
        this.context = a_context;
        this.DBName = databaseName;

        // Absolute location that checkDatabase tests and that the asset is copied to.
        databasePath = context.getDatabasePath(DBName).getAbsolutePath();

        boolean dbExist = checkDatabase();

        if (!dbExist) {
            // First run: copy the bundled database from the assets
            this.getReadableDatabase();
            // Opening first makes SQLiteOpenHelper create the file and its folder, so the copy has
            // a place to write; the empty file is then overwritten.
            createDatabase();
        }

        // The handle every data source reads from through getDatabase.
        database = this.getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * An empty body replaces SQLiteOpenHelper's default, which throws when the stored version is
     * higher than the requested one.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private void createDatabase() {
        // Closing releases the open handle before the file is overwritten. Failures are only
        // logged, so whatever was already written stays in place.
        this.close();

        try {
            // The asset must have the same name as the database.
            InputStream input = this.context.getAssets().open(DBName);
            OutputStream output = new FileOutputStream(databasePath);
            FileUtils.copyFile(input, output);

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void clearDatabase(){
        createDatabase();
        database = this.getReadableDatabase();
        notifyClearDB();
    }

    /**
     * The new file is copied beside the database and takes its place only when the copy is whole.
     * A failed copy leaves the old database open, tells no listener and is thrown to the caller.
     */
    public void updateDatabase(InputStream newDB) throws Exception {
        // Closing first releases the handle before the file is replaced.
        this.close();

        File newFile = new File(databasePath + ".new");
        try {
            OutputStream output = new FileOutputStream(newFile);
            FileUtils.copyFile(newDB, output);
            newFile.renameTo(new File(databasePath));
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            newFile.delete();
            database = this.getReadableDatabase();
            throw e;
        }

        database = this.getReadableDatabase();
        notifyClearDB();
    }

    private boolean checkDatabase() {
        File file = new File(databasePath);
        return file.exists();
    }

    public long getDbSize(){
        // File.length gives 0 when the file does not exist.
        File f = this.context.getDatabasePath(DBName);

        return f.length();
    }

    /** INIZIO GESTIONE EVENTI **/
    public interface OnClearDBListener {
        void dbCleared();
    }

    private void notifyClearDB(){
        // Listeners are called in the order they were added.
        if (listeners != null) {
            for (OnClearDBListener listener : listeners) {
                listener.dbCleared();
            }
        }
    }

    public void addClearDBListener(OnClearDBListener toAdd){
        // The list is created on first use, and a listener already in it is not added again.
        if (listeners == null) listeners = new ArrayList<OnClearDBListener>();
        if (!listeners.contains(toAdd)) listeners.add(toAdd);
    }

    public void removeClearDBListener(OnClearDBListener toRemove){
        if (listeners != null && listeners.contains(toRemove)){
            listeners.remove(toRemove);
        }
    }
    /** FINE GESTIONE EVENTI **/

    public void exportDBtoSd(){
        // Writes a copy named DBName into the public Downloads folder, replacing any file of that
        // name; nothing is written if the folder cannot be written to or the database file is
        // absent.
        try {
            File mainDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

            if (mainDirectory.canWrite()) {
                String currentDBPath = DBName;
                File currentDB = new File(databasePath);
                File backupDB = new File(mainDirectory, currentDBPath);

                if (currentDB.exists()) {
                    // Open your local db as the input stream
                    FileInputStream src = new FileInputStream(databasePath);
                    // Open the empty db as the output stream
                    FileOutputStream dst = new FileOutputStream(backupDB);
                    FileUtils.copyFile(src, dst);

                    // Close the streams
                    src.close();
                    dst.close();
                }
            }
        } catch (Exception e) {
            // Errors are logged with their message, or with the exception class name when there is
            // no message.
            Log.e(DatabaseHelper.class.getName(), e.getMessage() == null ? e.getClass().getName() : e.getMessage());
        }
    }
}
