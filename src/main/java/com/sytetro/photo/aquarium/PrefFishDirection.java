/*
 * ListPreference that shows its direction entries with three icons (left to right, right to left,
 * both ways) through ImageChoiceAdapter.
 */
package com.sytetro.photo.aquarium;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.widget.ListAdapter;

public class PrefFishDirection extends ListPreference {
	private int[] drawableIds = null;

	public PrefFishDirection(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ImageListPreference);
		drawableIds = new int[] { R.drawable.lefttoright, R.drawable.righttoleft,
				R.drawable.leftright};
		a.recycle();
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// The marked row is the stored value's index, looked up as "1" when nothing is stored and
		// -1 when no entry value matches. The superclass prepares the same builder afterwards.
		ListAdapter adapter = new ImageChoiceAdapter(getContext(),
				R.layout.listitem, getEntries(), drawableIds,
				findIndexOfValue(getSharedPreferences().getString(getKey(), "1")));
		builder.setAdapter(adapter, this);
		super.onPrepareDialogBuilder(builder);
	}
}
