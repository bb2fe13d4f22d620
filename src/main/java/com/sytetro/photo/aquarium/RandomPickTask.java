/*
 * Picks up to two distinct random entries from the screen's allEntries in the background. It
 * stores them in selectedEntries and their indices in pickedIndices. Back on the UI thread, a
 * non-empty selection is passed to showAdGrid.
 */
package com.sytetro.photo.aquarium;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Random;

class RandomPickTask extends AsyncTask<Void, Void, Void> {

	final MainScreen screen;

	RandomPickTask( MainScreen screen ) {

		this.screen = screen;
	}

	protected Void pickRandomItems( Void... params ) {
				
		// With an empty allEntries, the earlier selectedEntries is left untouched and may still be
		// shown after the task.
		if ( this.screen.allEntries.size() > 0 ) {
			
			Random ran = new Random();
			
			// choose two random entries
			this.screen.selectedEntries = new ArrayList<AppEntry>( 2 );
			this.screen.pickedIndices 	= new ArrayList<Integer>( 2 );
			int i = 0;
			
			// The loop stops after two picks or once every entry is taken, so a one-entry list
			// yields one pick; a repeated index is drawn again without counting.
			while( i < 2 && i < this.screen.allEntries.size() ) {
			
				int ranIndex = ran.nextInt( this.screen.allEntries.size() );
				
				// check whether it exists in list or not
				if (!this.screen.pickedIndices.contains(ranIndex)) {
					// add into the list
					this.screen.pickedIndices.add( ranIndex );
					this.screen.selectedEntries.add( this.screen.allEntries.get(ranIndex) );
					i++;
					
				}
				
			}
		}	
		
		return null;
	}

	protected void showPickedItems(Void avoid) {
		super.onPostExecute(avoid);
	
		if ( this.screen.selectedEntries.size() > 0 ) {
			this.screen.showAdGrid( this.screen.selectedEntries );
		}
		
	}

	@Override
	protected Void doInBackground(Void... params) {
		return pickRandomItems( params );
	}
	
	@Override
	protected void onPostExecute(Void avoid) {
		showPickedItems( avoid );
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
