/*
 * Dialog click handler that dismisses the dialog for any button, whatever the value of which.
 */
package com.sytetro.photo.aquarium;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

	final MainScreen screen;
	
	DismissDialogListener ( MainScreen screen ) {
		// for closing the dialog
		this.screen = screen;
	}

	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
