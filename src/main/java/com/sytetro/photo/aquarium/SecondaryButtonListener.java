/*
 * Click handler that plays the shared animation on the settings button and then opens the
 * wallpaper settings through MainScreen.
 */
package com.sytetro.photo.aquarium;

import android.view.View;

class SecondaryButtonListener implements View.OnClickListener {

	final MainScreen screen;
	
	SecondaryButtonListener ( MainScreen screen ) {
		
		this.screen = screen;
	
	}
		
		
	@Override
	public void onClick( View v ) {

		this.screen.settingButton.startAnimation( this.screen.animation );
		
		// open wallpaper settings
		this.screen.openWallpaperSettings();

	}

}
