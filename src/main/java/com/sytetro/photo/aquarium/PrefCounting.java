/*
 * ListPreference whose choice dialog pairs its entries with three count icons (many, medium, few)
 * through ImageChoiceAdapter, marking the currently stored choice.
 */
package com.sytetro.photo.aquarium;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.widget.ListAdapter;

public class PrefCounting extends ListPreference {
    private int[] drawableIds = null;

    public PrefCounting(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageListPreference);
        drawableIds = new int[] {
        		
        		R.drawable.manyfall,
                R.drawable.mediumfall,
                R.drawable.fewfall,
                
                
        };
        
        a.recycle();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // The marked row is the index of the stored string; with nothing stored "1" is looked up,
        // so if the entry values are "0", "1", "2" the second row is marked. A value with no match
        // gives -1. The superclass then configures the same builder after setAdapter.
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
