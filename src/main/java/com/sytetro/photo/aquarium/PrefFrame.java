/*
 * ListPreference whose dialog shows its frame entries next to five small frame thumbnails through
 * ImageChoiceAdapter. WallpaperSettings.applyFrame turns the chosen value into the full frame
 * bitmap.
 */
package com.sytetro.photo.aquarium;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.widget.ListAdapter;

public class PrefFrame extends ListPreference {
    private int[] drawableIds = null;

    public PrefFrame(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageListPreference);
        drawableIds = new int[] {
                R.drawable.small_frame_1,
                R.drawable.small_frame_2,
                R.drawable.small_frame_3,
                R.drawable.small_frame_4,
                R.drawable.small_frame_5,
                
        };
        a.recycle();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // The stored value, or "1" if none is stored, picks the marked row; when values are "0" to
        // "4", "1" marks the second thumbnail, and an unmatched value gives -1. The superclass
        // then adds its own setup to the same builder.
        ListAdapter adapter = new ImageChoiceAdapter(
        		this.getContext(),
        		R.layout.listitem,
        		this.getEntries(), 
                drawableIds, 
        		findIndexOfValue(getSharedPreferences()
                		.getString(getKey(), "1")));
        builder.setAdapter(adapter, this);
        super.onPrepareDialogBuilder(builder);
    }
}
