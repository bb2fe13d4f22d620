package com.sytetro.photo.aquarium;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

/**
 * Single-choice rows of image plus text; images is read by position, so it must be at least as
 * long as list.
 */
public class ImageChoiceAdapter extends ArrayAdapter {

	private int 					selectedIndex = 0;
	private int[] 					resourceIds = null;
	
	public ImageChoiceAdapter( Context context, int resource, CharSequence[] list, int[] images, int selected_index ) {
		// get the text list and attach it to adapter
		super( context, resource, list );
		selectedIndex 	= selected_index;
		resourceIds 	= images;
	}
	
	/**
	 * A fresh row is inflated on every call and convertView is ignored, so no checked state
	 * carries over from recycled rows.
	 */
	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		// return custom layout to the adapter
		View view = ((Activity) getContext()).getLayoutInflater().inflate( R.layout.listitem, parent, false );
		
		// with an Image View and Text View
		ImageView img = view.findViewById( R.id.image );
		img.setImageResource( resourceIds[position] );
		
		CheckedTextView text = view.findViewById( R.id.check );
		text.setText( (CharSequence) this.getItem( position ) );

		// Only the row at selectedIndex is checked; every other row keeps the layout's default.
		if (position == selectedIndex) {
			// when its already selected from previous one
			text.setChecked(true);
		}
		
		return view;
	}

}
