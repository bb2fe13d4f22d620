package com.sytetro.photo.aquarium;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

/**
 * Single-choice text rows; a fresh row is inflated on every call and convertView is ignored.
 */
public class TextChoiceAdapter extends ArrayAdapter {
	private int selectedIndex = 0;
	
	public TextChoiceAdapter( Context context, int resource, CharSequence[] list, int selected_index ) {
		// get the text list and attach it to adapter
		super( context, resource, list );
		selectedIndex = selected_index;
		
	}
	
	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		// return custom layout to the adapter
		View view = ((Activity) getContext()).getLayoutInflater().inflate( R.layout.textlistitem, parent, false );
		
		// with a checked Text View
		CheckedTextView text = view.findViewById(R.id.check);
		text.setText( (CharSequence) this.getItem( position ) );

		// Only the row at selectedIndex is checked; every other row keeps the layout's default.
		if( position == selectedIndex ) {
			// when its already selected one
			text.setChecked( true );
		}

		return view;
	}
	
	
}
