/*
 * ListPreference that shows its fish entries with five left-facing fish images plus a random
 * choice image, through ImageChoiceAdapter.
 */
package com.sytetro.photo.aquarium;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.widget.ListAdapter;

public class PrefLeftFishObject extends ListPreference {
	private int[] drawableIds = null;

	public PrefLeftFishObject(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ImageListPreference);
		drawableIds = new int[] { R.drawable.fish_left_1, R.drawable.fish_left_2,
				R.drawable.fish_left_3, R.drawable.fish_left_4, R.drawable.fish_left_5,
				R.drawable.fish_random};
		a.recycle();
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// Missing values are looked up as "1", and findIndexOfValue returns -1 for a value that
		// matches no entry, which becomes the marked index. After setAdapter, the superclass
		// prepares the same builder.
		ListAdapter adapter = new ImageChoiceAdapter(getContext(),
				R.layout.listitem, getEntries(), drawableIds,
				findIndexOfValue(getSharedPreferences().getString(getKey(), "1")));
		builder.setAdapter(adapter, this);
		super.onPrepareDialogBuilder(builder);
	}
}
