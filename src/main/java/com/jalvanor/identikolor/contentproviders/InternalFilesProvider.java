/*
 * Serves files from the app's internal storage to other apps as read-only descriptors. onCreate
 * registers three URI patterns, each with one segment under images, documents or videos. openFile
 * maps the matched pattern to the img, doc or vid folder under the files directory and appends the
 * last segment. getType guesses a MIME type from the name alone. Insert, query, update and delete
 * change nothing and return null or zero, so openFile is the only way to read data through this
 * provider.
 */
package com.jalvanor.identikolor.contentproviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A basic {@link android.content.ContentProvider} for providing read-only access to internal storage images, documents and videos.
 */
public class InternalFilesProvider extends ContentProvider {
    // The authority is the symbolic name for the provider class
    public static final String AUTHORITY = "com.jalvanor.identikolor.file.provider";

    // UriMatcher used to match against incoming requests
    private UriMatcher uriMatcher;
    /**
     * Match codes returned by uriMatcher; each must differ from the others and from
     * UriMatcher.NO_MATCH, which marks an unknown URI.
     */
    private final int IMAGES = 1;
    private final int DOCUMENTS = 2;
    private final int VIDEOS = 3;
    private static final String PLAIN_TEXT_MIME_TYPE = "text/plain";
    private static final String PDF_MIME_TYPE = "application/pdf";
    private static final String DOC_MIME_TYPE = "application/msword";
    private static final String XLS_MIME_TYPE = "application/vnd.ms-excel";
    private static final String PPT_MIME_TYPE = "application/vnd.ms-powerpoint";
    private static final String RTF_MIME_TYPE = "application/rtf";
    private static final String MOV_MIME_TYPE = "video/quicktime";
    private static final String EPRT_MIME_TYPE = "application/octet-stream";
    private static final String VIDEO_MIME_TYPE = "video/*";

    private static final String CLASS_NAME = "InternalFilesProvider";

    @Override
    public boolean onCreate() {
        // URIs that match no pattern yield NO_MATCH, which openFile sends to its default branch.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // The asterisk matches one segment only, so a path of images/a.png matches while
        // images/sub/a.png does not.
        uriMatcher.addURI(AUTHORITY, "images/*", IMAGES);
        uriMatcher.addURI(AUTHORITY, "documents/*", DOCUMENTS);
        uriMatcher.addURI(AUTHORITY, "videos/*", VIDEOS);

        return true;
    }


    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path;

        int uriType = uriMatcher.match(uri);

        switch(uriType) {
            case IMAGES:
                // For a path of images/logo.png this gives the files directory followed by
                // /img/logo.png.
                path = getContext().getFilesDir() + "/img/" + uri.getLastPathSegment();
                break;

            case DOCUMENTS:
                path = getContext().getFilesDir() + "/doc/" + uri.getLastPathSegment();
                break;

            case VIDEOS:
                path = getContext().getFilesDir() + "/vid/" + uri.getLastPathSegment();
                break;

            default:
                Log.v(CLASS_NAME, "Unsupported uri: '" + uri + "'.");
                // Unknown URIs are logged and reported as FileNotFoundException, the exception
                // this method declares.
                throw new FileNotFoundException("Unsupported uri: " + uri.toString());
        }

        File file = new File(path);

        // Reject paths that resolve to somewhere other than the requested location
        try {
            // The canonical path resolves segments such as .. and symbolic links; if it does not
            // begin with the built path, or cannot be computed, the request fails with
            // IllegalArgumentException before any file is opened.
            if (!file.getCanonicalPath().startsWith(path) )
            {
                throw new IllegalArgumentException();
            }
        } catch (IOException e) {
            throw new IllegalArgumentException();
        }

        // Whatever mode the caller asked for, the descriptor is opened read-only; a file that does
        // not exist raises FileNotFoundException here.
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        return pfd;
    }

    @Override
    public String getType(Uri uri) {
        // The type comes from the end of the last segment alone, tested in this order, and the
        // first hit wins. Any other name gets the type of its extension, or null when unknown.
        String fileName = uri.getLastPathSegment();

        if (fileName.endsWith("pdf")){
            return PDF_MIME_TYPE;
        } else if (fileName.endsWith("ppt")) {
            return PPT_MIME_TYPE;
        } else if (fileName.endsWith("rtf")) {
            return RTF_MIME_TYPE;
        } else if (fileName.endsWith("doc")) {
            return DOC_MIME_TYPE;
        } else if (fileName.endsWith("xls")) {
            return XLS_MIME_TYPE;
        } else if (fileName.endsWith("eprt")) {
            return EPRT_MIME_TYPE;
        } else if (fileName.endsWith("mov")) {
            return MOV_MIME_TYPE;
        } else if (fileName.endsWith("txt")) {
            return PLAIN_TEXT_MIME_TYPE;
        }

        // The fallback takes the text after the last dot; a name with no dot passes whole, because
        // lastIndexOf gives -1 and substring then starts at 0.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(fileName.lastIndexOf('.') + 1));

    }

    /**
     * Deletes, inserts, queries and updates are not carried out: these report zero rows or return
     * null.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
