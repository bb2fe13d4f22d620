/*
 * Click handler that plays the shared animation on the rating button, then calls MainScreen's
 * openPlayStore.
 */
package com.sytetro.photo.aquarium;

import android.view.View;

class TertiaryButtonListener implements View.OnClickListener {

	final MainScreen screen;

	TertiaryButtonListener ( MainScreen screen ) {
		
		this.screen = screen;
	
	}

	
	@Override
	public void onClick(View v) {
		
		this.screen.ratingButton.startAnimation( this.screen.animation );
		
		// open rating app screen
		this.screen.openPlayStore();

	}

}
