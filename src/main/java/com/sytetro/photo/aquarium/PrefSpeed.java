/*
 * ListPreference whose choice dialog shows its speed entries next to three speed icons through
 * ImageChoiceAdapter, with the stored choice marked.
 */
package com.sytetro.photo.aquarium;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.widget.ListAdapter;

public class PrefSpeed extends ListPreference {
    private int[] drawableIds = null;

    public PrefSpeed(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageListPreference);
        drawableIds = new int[] {
        		
        		R.drawable.speed_50,
                R.drawable.speed_20,
                R.drawable.spedd_10,
                
                
        };
        
        a.recycle();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // The stored string selects the marked row; with nothing stored "1" is used, so if values
        // are "0", "1", "2" the middle icon is marked. A value with no matching entry gives -1.
        // setAdapter comes first, and the superclass then adds its own setup to the same builder.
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
