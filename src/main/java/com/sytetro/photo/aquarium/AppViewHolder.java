package com.sytetro.photo.aquarium;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Filled once when a row is inflated and reused each time that row is recycled.
 */
class AppViewHolder {
	// using this, we can reuse the views on grid row
	// avoids memory wasting due to unwanted view inflation
	ImageView 	icon;
	TextView 	name;
}
