/*
 * Saves, downloads, reads and deletes image files on external storage. The static methods work in
 * the DCIM/Camera folder given by getRootFolder, and each new file is passed to the media scanner
 * through updateStorage. downloadRemoteFile does its copy on an AsyncTask and reports success to
 * an optional listener. The instance methods storeDrawable, readDrawable and getPathFile instead
 * work in a caller-given folder below the storage root. getRealPathFromURI turns a content URI
 * into a file path for deleteFile.
 */
package com.zalribex.zs.utils;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.zalribex.guia900.application.ZalriBexApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;

public class ZSFileUtils {
	
	/**
	 * Has slashes at both ends, so file names can be appended to the root folder directly.
	 */
	public static final String FILE_DIR = "/DCIM/Camera/";

	public static void downloadRemoteFile(final String urlString, final String fileName) {
		downloadRemoteFile(urlString, fileName, null);
	}
	
	public static void downloadRemoteFile(final String urlString, final String fileName, final FileUtilsListener fileUtilsListener) {
		// Reads urlString and fileName from the enclosing call, so execute passes no arguments.
		AsyncTask<String, Void, Boolean> at = new AsyncTask<String, Void, Boolean>() {
			protected Boolean doInBackground(String... params) {
				try {
					URL url = new URL(urlString);
				    String folderPath = getRootFolder();
				    // The folder is not created here; if it does not exist, opening the stream
				    // throws and the task returns false.
				    File file = new File(folderPath, fileName);
					FileOutputStream fileOutput = new FileOutputStream(file);
				    InputStream inputStream = url.openStream();
				    byte[] buffer = new byte[1024];
				    int bufferLength = 0;
				    // Copies in 1 KB chunks until read returns -1 at the end of the stream.
				    while ( (bufferLength = inputStream.read(buffer)) > 0 ) { 
				        fileOutput.write(buffer, 0, bufferLength);
				    }
				    fileOutput.close();
				    inputStream.close();
				    // The scan is requested after both streams are closed, once the file is
				    // complete.
				    updateStorage(file);
				    return true;
				} catch(Exception e) {
				    e.printStackTrace();
				    Log.e("guia_902", "Error al descargar la imagen remota: " + e.getMessage());              
				}
				// Reached on any failure, so the listener is not called.
				return false;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				// Only a finished download is reported.
				if( result && fileUtilsListener != null ) {
					fileUtilsListener.downloadComplete();
				}
			}
		};
		at.execute();
	}

	public static abstract class FileUtilsListener {
		
		public abstract void downloadComplete();
		
    }

	public static File saveBitmap(Bitmap bitmap, String fileName) throws IOException {
		return saveFile(ZSImageUtils.getBytes(bitmap), fileName);
	}
	
	public void storeDrawable(Drawable img, String path, String filename) throws Exception {
		// Only a BitmapDrawable can be stored; it is written as PNG.
		Bitmap bm = ((BitmapDrawable) img).getBitmap();
		// getPathFile with true creates the folder first.
		File file = new File(getPathFile(path, true), filename);
		FileOutputStream outStream;
		outStream = new FileOutputStream(file);
		bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
		outStream.flush();
		outStream.close();
	}
	
	public Drawable readDrawable(String path, String filename) {
		File file = new File(getPathFile(path, true), filename);
		// Returns null when the file does not exist.
		if(!file.exists()) return null;
		return Drawable.createFromPath(file.getAbsolutePath());
	}
	
	public String getPathFile(String path, boolean create) {
		// For path "ads" this gives "<storage>/ads/"; null or "" gives "<storage>/".
		String res = Environment.getExternalStorageDirectory() + File.separator + (( path != null && !path.equals("") ) ? path + File.separator : "") ;
		if(create) {
			File file = new File(res);
			file.mkdirs();
		}
		return res;
	}
	
	public static File saveFile(byte[] content, String fileName) throws IOException {
	    String folderPath = getRootFolder(); 
	    File folder = new File(folderPath);
	    folder.mkdirs();
	    File f = new File(folder, fileName);
		// An existing file is kept, and the FileOutputStream below overwrites its content.
		f.createNewFile();
		FileOutputStream fo = new FileOutputStream(f);
		try {
			fo.write(content);
			fo.flush();
		} finally {
			// Closed even when the write fails; the exception still reaches the caller and the
			// scan is skipped.
			fo.close();
		}
		updateStorage(f);
		return f;
	}
	
	public static void deleteFile(Uri fileUri) {
		deleteFile(getRealPathFromURI(fileUri), true);
	}
	
	public static void deleteFile(String path, boolean isAbsolutePath) {
		// A relative path such as "a.jpg" is joined to the root folder, giving
		// ".../DCIM/Camera/a.jpg".
		String s = (!isAbsolutePath) ? getRootFolder() + path : path;
		File imagen = new File(s);
		if(imagen.exists()) imagen.delete();
	}

	public static String getRealPathFromURI(Uri contentURI) {
		String result;
		Cursor cursor = ZalriBexApplication.getContext().getContentResolver().query(contentURI, null, null, null, null); 
		if (cursor == null) { 
			// Without a cursor, the URI's own path is taken as the file path.
			result = contentURI.getPath();
		} else { 
			try {
				// Reads the DATA column of the first row.
				cursor.moveToFirst(); 
				int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA); 
				result = cursor.getString(idx); 
			} finally {
				cursor.close();
			}
		}
		return result;
	}
	
	public static String getFileFullPath(String file) {
		return getRootFolder() + file;
	}
	
	public static Uri getFileUri(String file) {
		// Uri.parse on a plain path gives a URI with no scheme, unlike the file URI from
		// getUriFromFile.
		return Uri.parse(getFileFullPath(file));
	}
	
	public static Uri getUriFromFile(String file) {
		return Uri.fromFile(new File(getFileFullPath(file)));		
	}
	
	public static String getTimeStampJPG() {
		// The current time in milliseconds plus ".jpg", so names differ between calls made in
		// different milliseconds.
		return new Date().getTime() + ".jpg";
	}
	
	private static String getRootFolder() {
		return Environment.getExternalStorageDirectory().getPath() + FILE_DIR;
	}
	
	/**
	 * Asks the media scanner for the new file; only the system may announce a mounted storage.
	 */
	private static void updateStorage(File file) {
		ZalriBexApplication.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

}
