/*
 * ListPreference whose choice dialog lists plain text entries through TextChoiceAdapter, with no
 * icons.
 */
package com.sytetro.photo.aquarium;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.widget.ListAdapter;

public class PrefPosition extends ListPreference {
	
    public PrefPosition(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageListPreference);  
        a.recycle();
    }
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // The marked row is the index of the stored value, "1" when none is stored, or -1 when
        // that value matches no entry. The superclass call then adds ListPreference's own setup to
        // the same builder.
        ListAdapter adapter = new TextChoiceAdapter(
        		this.getContext(),
        		R.layout.textlistitem,
        		this.getEntries(), 
        		findIndexOfValue(getSharedPreferences()
                		.getString(getKey(), "1")));
        builder.setAdapter(adapter, this);
        super.onPrepareDialogBuilder(builder);
    }
}
