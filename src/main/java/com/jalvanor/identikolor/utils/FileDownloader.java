/*
 * Downloads the body of an HTTP URL and writes it to the given File, which is opened as the output
 * file itself. Every failure, from a bad URL to a read or write error, is printed and swallowed,
 * so the caller gets no signal of it.
 */
package com.jalvanor.identikolor.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

@SuppressWarnings("unused")
public class FileDownloader {
  private static final int MEGABYTE = 1024 * 1024;

  public static void downloadFile(String fileUrl, File directory) {
    try {
      URL url = new URL(fileUrl);
      HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
      urlConnection.connect();
      InputStream inputStream = urlConnection.getInputStream();
      FileOutputStream fileOutputStream = new FileOutputStream(directory);
      int totalSize = urlConnection.getContentLength();

      byte[] buffer = new byte[MEGABYTE];
      int bufferLength = 0;
      // Reads up to one megabyte per pass and stops when read returns -1 at end of stream.
      while ((bufferLength = inputStream.read(buffer)) > 0) {
        fileOutputStream.write(buffer, 0, bufferLength);
      }
      fileOutputStream.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
