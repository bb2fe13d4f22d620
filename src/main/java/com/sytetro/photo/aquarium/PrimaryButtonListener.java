/*
 * Click handler that plays the screen's shared animation on the wallpaper button, then opens the
 * live wallpaper chooser through MainScreen.
 */
package com.sytetro.photo.aquarium;

import android.view.View;

class PrimaryButtonListener implements View.OnClickListener {

	final MainScreen screen;

	PrimaryButtonListener( MainScreen screen ) {
		
		this.screen = screen;
	}
	
	
	@Override
	public void onClick( View v ) {
		
		this.screen.wallpaperButton.startAnimation( this.screen.animation );

		// call for open Live Wallpaper
		this.screen.openLiveWallpaperChooser();

	}

}
