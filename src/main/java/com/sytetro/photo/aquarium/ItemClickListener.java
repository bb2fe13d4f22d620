/*
 * Item click handler that looks up the AppEntry at the clicked position in the list it was given
 * and passes its label and package name to MainScreen.showPlayStoreDialog.
 */
package com.sytetro.photo.aquarium;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class ItemClickListener implements AdapterView.OnItemClickListener {
	
	final MainScreen screen;
	private final ArrayList items;
	
	ItemClickListener ( MainScreen screen, ArrayList items ) {
		this.screen = screen;
		this.items  = items;
	}

	
	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
		// when item clicked
		// call playstoredialog
		this.screen.showPlayStoreDialog( ((AppEntry) items.get( position )).getLabel(), 
										 ((AppEntry) items.get( position )).getPackageName() );
	}

}
