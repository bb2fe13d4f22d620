/*
 * Binds AppEntry items to list rows. Each getView call inflates layoutResId when no recycled row
 * is given; otherwise it reuses the AppViewHolder stored in that row's tag. It then loads the icon
 * URL through Picasso and sets the label's text, font and size. The holder is kept in MainScreen's
 * viewHolder field, so after each call that field refers to the holder of the row just bound.
 */
package com.sytetro.photo.aquarium;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

class AppListAdapter extends ArrayAdapter {

	final MainScreen screen;
	Context 	context;
    int 		layoutResId;
    ArrayList 	items = new ArrayList();
    
    
    public AppListAdapter( MainScreen screen, Context context, int layoutResourceId, ArrayList items ) {

    	super( context, layoutResourceId, items );
    	
    	this.screen 		 = screen;
        this.layoutResId = layoutResourceId;
        this.context 	 = context;
        this.items 		 = items;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
    	
	        View row = convertView;
	        
	        if( row == null){
		             // The cast requires the context passed to the constructor to be an Activity;
		             // any other Context throws ClassCastException on the first inflation.
		             LayoutInflater inflater = ((Activity) context).getLayoutInflater();
	        	     row = inflater.inflate( layoutResId, parent, false );
	        	     // create a new view holder
	        	     this.screen.viewHolder = new AppViewHolder();
	                 this.screen.viewHolder.icon 	= row.findViewById( R.id.appicon );
	                 this.screen.viewHolder.name 	= row.findViewById( R.id.appname );
	                 // view holder on row tag for later reuse
	                 row.setTag( this.screen.viewHolder );
	        } else {
	        	     // reuse the holder of the recycled row
	        	     this.screen.viewHolder = (AppViewHolder)row.getTag( );
	        }

        // items is the same list given to super, so the adapter's count and this lookup index the
        // same entries.
        AppEntry appItem = (AppEntry) items.get( position );
        // set texts and image of holder
        Picasso.with( this.screen.context ).load( appItem.getIconUrl() ).into( this.screen.viewHolder.icon );
        this.screen.viewHolder.name.setText( appItem.getLabel() );
        // The font comes from the app's assets under this file name; if that asset is missing,
        // createFromAsset throws.
        this.screen.viewHolder.name.setTypeface( Typeface.createFromAsset( this.context.getAssets(), "Aller_Rg.ttf" ) );
        // With no unit given, setTextSize treats 18 as scaled pixels.
        this.screen.viewHolder.name.setTextSize( 18 );
        this.screen.viewHolder 		= (AppViewHolder)row.getTag( );
        
        return row;
    }

}
