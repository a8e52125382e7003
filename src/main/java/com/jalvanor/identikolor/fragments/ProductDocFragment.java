/*
 * Downloads a document whose address comes from the "url" argument into the app's private files
 * directory. An AsyncTask started from onCreateView does the work, while the inflated layout is
 * returned at once without waiting. The completion callback does nothing beyond the base call.
 */
package com.jalvanor.identikolor.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.utils.FileDownloader;

import java.io.File;
import java.io.IOException;

public class ProductDocFragment extends Fragment {
    private String docUrl;
    public static final String URL = "url";
    private Activity activity;
    private File destinationDownloadedFile;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null && getArguments().containsKey(URL)) {
            docUrl = (String)getArguments().get(URL);
        }
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View p = inflater.inflate(R.layout.fr_product_doc, container, false);
        new DownloadFile().execute(docUrl);
        return p;
    }

    private class DownloadFile extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... strings) {
            String fileUrl = strings[0];

            // The file name is fixed, so each download replaces the previous one; any existing
            // copy is deleted first.
            destinationDownloadedFile = new File(activity.getFilesDir().toString() + File.separator +  "001.pdf");
            if (destinationDownloadedFile.exists()) {
                destinationDownloadedFile.delete();
            }

            // A failure to create the file is only printed, and the download is still attempted.
            try {
                destinationDownloadedFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileDownloader.downloadFile(fileUrl, destinationDownloadedFile);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
           super.onPostExecute(aVoid);

        }
    }
}
