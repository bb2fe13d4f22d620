/*
 * Background task that decodes the settings' photoFile into photoBitmap and saves the trimmed
 * croppedPath as the selected-photo preference; the pre and post hooks only log. doInBackground
 * delegates to decodeImage, which returns null on every path, so onPostExecute always receives
 * null.
 */
package com.sytetro.photo.aquarium;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.FileInputStream;

public class DecodeImageTask extends AsyncTask<String, Integer, String> {

	final WallpaperSettings settings;

	
	public DecodeImageTask(WallpaperSettings settings) {
		this.settings = settings;
	}

	
	public String decodeImage(String... params) {
		
		try {
				Log.e("Task Execute ::", "Image task in background...");

	    		// Without a photoFile, nothing is decoded and the saved preference stays as it
	    		// was.
	    		if (this.settings.photoFile != null) {
	    			FileInputStream  inputStream = new FileInputStream( this.settings.photoFile );
	    			// decodeStream returns null for data it cannot decode; the log line below then
	    			// throws, the catch prints it, and the path is not saved.
	    			this.settings.photoBitmap = BitmapFactory.decodeStream( inputStream );
	    			inputStream.close();
	    			Log.e("WallpaperSettings", "large image processing " + this.settings.photoBitmap.getHeight() + "x" + this.settings.photoBitmap.getWidth() + "den=" + this.settings.photoBitmap.getDensity() + "type=" );
	    			String path_to_save = this.settings.croppedPath;
	    			// A null croppedPath throws on trim here, and the catch below handles it the
	    			// same way.
	    			this.settings.savePref(WallpaperSettings.selectedPhotoKey, path_to_save.trim(), this.settings );
	    			Log.e("Selected Image Path ::", path_to_save );
	    		} else {
	    			Log.e("WallpaperSettings", "Temp file null...");
	    		}
		
		} catch (Exception e) {
			// Any failure, I/O included, is only printed; the task still finishes and
			// onPostExecute runs.
			e.printStackTrace();
		}

		return null;
	}

	
	protected void showResult(String res) {
		Log.e("Task Execute ::", "Image task in post execute...");
	}


	@Override
	public String doInBackground(String... details) {
		return decodeImage(details);
	}
	

	@Override
	protected void onPostExecute(String result) {
		showResult(result);
	}


	@Override
	protected void onPreExecute() {
		Log.e("Task Execute ::", "Image task execute...");
	}

}
