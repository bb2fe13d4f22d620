/*
 * Preference click handler that builds an ACTION_PICK intent for images with crop extras read from
 * the settings screen: aspect ratio, output size from the screen dimensions, scale, return-data,
 * output URI, JPEG format, face detection and circle crop. It stores the intent in
 * settings.cropIntent and starts it for a result. If no activity can handle the intent, a long
 * toast is shown instead.
 */
package com.sytetro.photo.aquarium;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.Preference;
import android.provider.MediaStore;
import android.widget.Toast;

class PickImageClickListener implements Preference.OnPreferenceClickListener {
	// for selecting the image flow	
	final WallpaperSettings settings;

	PickImageClickListener ( WallpaperSettings settings ) {
		
		this.settings = settings;
	
	}

	@Override
    public boolean onPreferenceClick(Preference preference) {

         try {

           this.settings.cropIntent = new Intent( Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
           this.settings.cropIntent.setType( "image/*" );
           this.settings.cropIntent.putExtra( "crop", "true" );
           this.settings.cropIntent.putExtra( "aspectX",  this.settings.aspectX );
           this.settings.cropIntent.putExtra( "aspectY",  this.settings.aspectY );
           this.settings.cropIntent.putExtra( "outputX",  this.settings.screenWidth );
           this.settings.cropIntent.putExtra( "outputY",  this.settings.screenHeight );
           this.settings.cropIntent.putExtra( "scale",  this.settings.scale );   
           this.settings.cropIntent.putExtra( "return-data",  this.settings.returnData );   
           this.settings.cropIntent.putExtra( "output",  this.settings.getCroppedPhotoUri() );
           this.settings.cropIntent.putExtra( "outputFormat",  Bitmap.CompressFormat.JPEG.toString() );
           // noFaceDetection is the inverse of the faceDetection setting.
           this.settings.cropIntent.putExtra( "noFaceDetection",  !this.settings.faceDetection );
           // circleCrop is only added when enabled; otherwise the extra is absent rather than
           // false.
           if (this.settings.circleCrop) {
        	   this.settings.cropIntent.putExtra( "circleCrop", true );
           }

         
           // The result returns to the settings activity tagged with request code 1.
           this.settings.startActivityForResult( this.settings.cropIntent, 1 );
         }
         catch( ActivityNotFoundException exception )
         {
        	 try {
        		 Toast.makeText(this.settings, "photo not found", Toast.LENGTH_LONG).show();
        	 } catch (Exception ex ) {
        		 ex.printStackTrace();
        	 }
        	 
         }

         // Returning false reports the click as not handled, so the preference's default click
         // behaviour still runs.
         return false;
    }
}
