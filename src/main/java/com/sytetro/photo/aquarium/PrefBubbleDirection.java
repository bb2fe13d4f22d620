/*
 * ListPreference whose choice dialog lists its entries through ImageChoiceAdapter, with a downward
 * and an upward icon.
 */
package com.sytetro.photo.aquarium;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.widget.ListAdapter;

public class PrefBubbleDirection extends ListPreference {
	private int[] drawableIds = null;

	public PrefBubbleDirection(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ImageListPreference);
		drawableIds = new int[] { R.drawable.downward, R.drawable.upward};
		a.recycle();
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// With no stored value, "1" is looked up; findIndexOfValue gives -1 when no entry value
		// matches. The superclass then configures the same builder.
		ListAdapter adapter = new ImageChoiceAdapter(getContext(),
				R.layout.listitem, getEntries(), drawableIds,
				findIndexOfValue(getSharedPreferences().getString(getKey(), "1")));
		builder.setAdapter(adapter, this);
		super.onPrepareDialogBuilder(builder);
	}
}
