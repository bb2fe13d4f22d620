/*
 * ListPreference whose dialog shows its background entries with five small background thumbnails
 * through ImageChoiceAdapter, marking the current choice.
 */
package com.sytetro.photo.aquarium;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.widget.ListAdapter;

public class Prefbg extends ListPreference {
    private int[] drawableIds = null;

    public Prefbg(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageListPreference);
        drawableIds = new int[] {

        		R.drawable.small_bg_1,
                R.drawable.small_bg_2,
                R.drawable.small_bg_3,
                R.drawable.small_bg_4,
                R.drawable.small_bg_5,
                
        };
        
        a.recycle();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // The marked row is the index of the stored value, or of "1" when nothing is stored; with
        // values "0" to "4" that marks the second thumbnail, and an unmatched value gives -1. The
        // superclass call then prepares the same builder after setAdapter.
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
