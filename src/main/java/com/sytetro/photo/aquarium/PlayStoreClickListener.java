/*
 * A dialog button handler that sends the user to one app's store listing through the given screen.
 * It ignores both the dialog and which button fired, so every button it is attached to does the
 * same thing.
 */
package com.sytetro.photo.aquarium;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens appPackage's store page: the market: scheme first, else the web page.
 */
class PlayStoreClickListener implements DialogInterface.OnClickListener {

	final MainScreen screen;
	private final String appPackage;

	PlayStoreClickListener ( MainScreen screen, String appPackage ) {
		this.screen = screen;
		this.appPackage = appPackage;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			this.screen.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
		} catch (ActivityNotFoundException e) {
			this.screen.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + appPackage)));
		}
	}

}
