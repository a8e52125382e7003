/*
 * Streams an OkHttp response body into a local file on AsyncTask's background thread, and reports
 * progress, success and failure through three RunnableBlock callbacks on the main thread.
 * saveToDisk reads the body in chunks and, through doProgress, publishes pairs of (bytes written,
 * content length). onProgressUpdate turns each pair into a percentage for onProgress. Two marker
 * pairs end the run: the shared DOWNLOAD_DONE instance, matched by reference, triggers onSuccess,
 * and the pair (-1, -1) triggers onError.
 */
package com.jalvanor.identikolor.services;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class DownloadZipFileTask extends AsyncTask<ResponseBody, Pair<Integer, Long>, String> {

    private RunnableBlock onProgress;
    private RunnableBlock onError;
    private RunnableBlock onSuccess;
    private String filename;
    // The pair that marks a completed download; real progress never is this object
    private static final Pair<Integer, Long> DOWNLOAD_DONE = new Pair<Integer, Long>(100, 100L);

    public DownloadZipFileTask(RunnableBlock onSuccess,
                               RunnableBlock onError,
                               RunnableBlock onProgress,
                               String filename) {

        this.onSuccess = onSuccess;
        this.onError = onError;
        this.onProgress = onProgress;
        this.filename = filename;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(ResponseBody... body) {

        // Only the first body passed in is written. The null result goes to onPostExecute, which
        // ignores it, so callers learn the outcome only through the callbacks.
        saveToDisk(body[0], filename);

        return null;
    }

    @Override
    protected void onProgressUpdate(Pair<Integer, Long>... progress) {
        Log.d("TAG", String.valueOf(progress[0].second) + " ");

        // DOWNLOAD_DONE marks a completed download
        if (progress[0] == DOWNLOAD_DONE) {
            Log.d("TAG", "TASK_ File downloaded successfully");
            this.onProgress.run(100);
            this.onSuccess.run(progress);
        }

        // The percentage is bytes over content length times 100, truncated: 2048 of 8192 gives 25.
        // An unknown length of -1 and the failure pair skip this branch. DOWNLOAD_DONE also passes
        // it, yielding 100/100*100 = 100.
        if (progress[0].second > 0) {
            int currentProgress = (int) ((double) progress[0].first / (double) progress[0].second * 100);

            Log.d("TAG", "TASK_ PROGRESS :: " + currentProgress);
            this.onProgress.run(currentProgress);
        }

        // (-1, -1) marks a failed download
        if (progress[0].first == -1) {
            Log.d("TAG", "TASK_ Download failed");
            this.onError.run();
        }
    }

    /**
     * Public wrapper over the protected publishProgress. Calls made from the worker thread are
     * delivered to onProgressUpdate on the main thread.
     */
    public void doProgress(Pair<Integer, Long> progressDetails) {
        publishProgress(progressDetails);
    }

    private void saveToDisk(ResponseBody body, String filename) {
        try {
            File destinationFile = new File(filename);

            InputStream is = null;
            OutputStream os = null;

            try {
                int fileSizeDownloaded = 0;

                Pair<Integer, Long> pairs;
                is = body.byteStream();
                os = new FileOutputStream(destinationFile);
                byte[] data = new byte[1024 * 4];
                long fileSize = body.contentLength();
                Log.d("TAG", "File Size=" + fileSize);

                int count;
                // Each read fills up to 4 KB, and a new pair is published after every chunk, so a
                // large file posts many updates.
                while ((count = is.read(data)) != -1) {
                    os.write(data, 0, count);

                    fileSizeDownloaded += count;

                    pairs = new Pair<Integer, Long>(fileSizeDownloaded, fileSize);
                    doProgress(pairs);
                    Log.d("TAG", "Progress: " + fileSizeDownloaded + "/" + fileSize + " >>>> " +
                            (float) fileSizeDownloaded / fileSize);
                }
                os.flush();

                Log.d("TAG", destinationFile.getParent());

                // Reached only when reading, writing and flushing all succeeded.
                doProgress(DOWNLOAD_DONE);

            } catch (IOException e) {
                e.printStackTrace();

                doProgress(new Pair<Integer, Long>(-1, -1L));

                Log.d("TAG", "Failed to save the file!");
            } finally {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("TAG", "Failed to save the file!");
        }
    }

    @Override
    protected void onPostExecute(String string) {
    }
}
