/*
 * Static helpers for streams and files. They read a stream as text, copy streams with optional
 * per-chunk progress, unpack a zip stream whole or by entry-name prefix, and sum file sizes in a
 * folder. Others render byte counts and compare the installed version name with one kept in
 * default shared preferences. Before writing, both zip extractors check each entry's canonical
 * path against the output folder and skip any entry that would land outside it. The copy and
 * extract methods close the streams they are given once they finish without error.
 */
package com.jalvanor.identikolor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {
	public static final String TAG = "FileUtils";
	public static final String BUNDLE_FILE_NAME = "_bundle.zip";
	public static final String DOC_FOLDER = "doc";
	public static final String IMAGES_FOLDER = "img";
	public static final String VIDEOS_FOLDER = "vid";


	/**
	 * Closes the stream even when reading fails. After an IOException it returns whatever was read
	 * so far. The text is decoded as one stream, so a character split between reads stays whole.
	 */
	public static String getResourceContent(InputStream is) {
	    StringBuilder content = new StringBuilder();
	    try {
	        char[] buffer = new char[512];
	        int n = 0;
	        try {
				InputStreamReader reader = new InputStreamReader(is);
				while ((n = reader.read(buffer)) != -1) {
					content.append(buffer, 0, n);
				}
			} finally {
				if (is != null) {
					is.close();
				}
			}
	    } catch (IOException e) {
	    	Log.e(TAG, e.getMessage());
	    }
	    return content.toString();
	}
	
	/**
	 * The listener gets the size of each chunk just written, at most 1024 bytes, so the calls add
	 * up to the total bytes copied.
	 */
	public static void copyFile(InputStream in, OutputStream out, CopyFileListener listener) throws Exception {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
          out.write(buffer, 0, read);
          listener.onByteTransfered(read);
        }
        in.close();
        out.flush();
        out.close();
	}

	public static void copyFile(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
          out.write(buffer, 0, read);
        }
        in.close();
        out.flush();
        out.close();
	}

	/** Tells whether a zip entry, once extracted, stays inside the output folder */
	private static boolean isInsideFolder(String outputFolder, String entryName) throws IOException {
		// The trailing separator keeps a sibling folder with the same prefix from matching: with
		// output /a/out, an entry resolving to /a/outside does not start with "/a/out/". Canonical
		// paths resolve "..", so an entry named "../x" resolves outside the folder and is skipped.
		String folderPath = new File(outputFolder).getCanonicalPath() + File.separator;
		String entryPath = new File(outputFolder + "/" + entryName).getCanonicalPath();
		return entryPath.startsWith(folderPath);
	}

	public static void extractAllFile(InputStream in, String outputFolder, CopyFileListener listener) throws Exception{
		ZipInputStream zis = new ZipInputStream(in);
		ZipEntry ze;
		while((ze = zis.getNextEntry()) != null ){
			if (!isInsideFolder(outputFolder, ze.getName())) continue;
			byte[] buffer = new byte[1024];

			if(ze.isDirectory()){
				File tempFile = new File(outputFolder+"/"+ze.getName()) ;
				// mkdirs also creates parent folders that no earlier entry made.
				if (!tempFile.exists()) tempFile.mkdirs();
			}else{
				// Creates missing parent folders for file entries whose folders have no entry of
				// their own or appear later in the archive.
				new File(outputFolder+"/"+ze.getName()).getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(outputFolder+"/"+ze.getName());
				int read;
				while((read = zis.read(buffer)) != -1 ){
					out.write(buffer, 0, read);
				}
				// Reports the size recorded in the entry header, once per file after it is
				// written, rather than summing the chunks read.
				listener.onByteTransfered( (int)ze.getSize());
				out.flush();
				out.close();
			}
		}
		zis.close();
		in.close();
	}

	public static void extractFolderFromFile(InputStream in, String outputFolder, String folder) throws Exception{
		ZipInputStream zis = new ZipInputStream(in);
		ZipEntry ze;
		while((ze = zis.getNextEntry()) != null ){
			// This is a plain string prefix test: "img" matches both "img/a.png" and "img2/b.png".
			// Matching entries keep their full path under outputFolder.
			if(ze.getName().startsWith(folder)) {
				if (!isInsideFolder(outputFolder, ze.getName())) continue;
				byte[] buffer = new byte[1024];

				if (ze.isDirectory()) {
					File tempFile = new File(outputFolder + "/" + ze.getName());
					if (!tempFile.exists()) tempFile.mkdirs();
				} else {
					new File(outputFolder + "/" + ze.getName()).getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(outputFolder + "/" + ze.getName());
					int read;
					while ((read = zis.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
					out.flush();
					out.close();
				}
			}
		}
		zis.close();
		in.close();
	}

	public static long calcFolderSize(String path) {
	     long size = 0;
	     File folder = new File(path);
	     // Counts only files directly inside the folder; subfolders and their contents are left
	     // out.
	     for (File file : folder.listFiles()) {
	    	 if(!file.isDirectory()) size += file.length();
	     }
	     return size;
	}
	
	/**
	 * Picks the largest power-of-1024 unit whose quotient is at least 1 and rounds to two
	 * decimals. For example, 5000000 bytes is 4.768 MB and shows as "4.77 MB", 1536 gives "1.5
	 * KB", and 500 gives "500 byte".
	 */
	public static String fixupSize(long value) {
		final double d = 1024D * 1024D * 1024D;
		final double r = value / d;

		if (r >= 1D) {
			return (Math.round(r * 100.0) / 100.0) + " GB";
		}
		final double d1 = 1024D * 1024D;
		final double r1 = value / d1;
		
		if (r1 >= 1D) {
			return (Math.round(r1 * 100.0) / 100.0) + " MB";
		}
		final double d2 = 1024D;
		final double r2 = value / d2;
		
		if (r2 >= 1D) {
			return (Math.round(r2 * 100.0) / 100.0) + " KB";
		}
		
		return value + " byte";
	}
	
	public interface CopyFileListener{
		void onByteTransfered(int bytes);
	}


	/**
	 * Compares the installed name with the "version_name" preference, which defaults to "0". This
	 * method only reads that preference and never stores the current name.
	 */
	public static boolean isApplicationVersionNameUpdated(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String currentVersionName = getCurrentVersionName(context);
		String oldVersionName = preferences.getString("version_name", "0");
		return !currentVersionName.equals(oldVersionName);
	}

	/**
	 * Returns "0" when the package lookup fails, the same value the preference defaults to, so
	 * with nothing stored that case counts as not updated.
	 */
	public static String getCurrentVersionName(Context context) {
		String currentVersionName;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			currentVersionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			currentVersionName = "0";
		}
		return currentVersionName;
	}
}
