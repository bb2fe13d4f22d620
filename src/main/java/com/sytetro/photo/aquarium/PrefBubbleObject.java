/*
 * ListPreference whose dialog shows its entries with six bubble images, the last being the random
 * one, through ImageChoiceAdapter.
 */
package com.sytetro.photo.aquarium;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.widget.ListAdapter;

public class PrefBubbleObject extends ListPreference {
	private int[] drawableIds = null;

	public PrefBubbleObject(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ImageListPreference);
		drawableIds = new int[] { R.drawable.bubble1, R.drawable.bubble2,
				R.drawable.bubble3, R.drawable.bubble4, R.drawable.bubble5, R.drawable.bubble_random };
		a.recycle();
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// The preselected row comes from the stored value, or "1" when none is stored;
		// findIndexOfValue returns -1 when no entry value equals it. setAdapter runs before the
		// superclass call, which then adds its own setup to the same builder.
		ListAdapter adapter = new ImageChoiceAdapter(getContext(),
				R.layout.listitem, getEntries(), drawableIds, 
				findIndexOfValue(getSharedPreferences().getString(getKey(), "1")));
		builder.setAdapter(adapter, this);
		super.onPrepareDialogBuilder(builder);
	}
}
