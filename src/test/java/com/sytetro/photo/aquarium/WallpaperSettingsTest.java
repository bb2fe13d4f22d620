package com.sytetro.photo.aquarium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsTest {

	private WallpaperSettings open() {
		return Robolectric.buildActivity(WallpaperSettings.class).setup().get();
	}

	private static boolean checked(View row) {
		return ((CheckedTextView) row.findViewById(R.id.check)).isChecked();
	}

	@Test
	public void eachSettingOpensItsDialogWithTheStoredChoiceCheckedAndSavesAPick() throws Exception {
		WallpaperSettings settings = open();
		PreferenceScreen screen = settings.getPreferenceScreen();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
		ListView list = settings.getListView();
		assertEquals(13, screen.getPreferenceCount());
		assertNotNull(screen.findPreference(WallpaperSettings.choosePhotoKey));

		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			if (!(screen.getPreference(i) instanceof ListPreference)) {
				continue;
			}
			ListPreference preference = (ListPreference) screen.getPreference(i);
			CharSequence[] values = preference.getEntryValues();
			preference.setValue(values[1].toString());

			list.performItemClick(null, i, i);
			Host.idle(1);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			ListView rows = dialog.getListView();
			assertEquals(preference.getKey(), values.length, rows.getAdapter().getCount());
			View first = rows.getAdapter().getView(0, null, rows);
			assertFalse(preference.getKey(), checked(first));
			assertTrue(preference.getKey(), checked(rows.getAdapter().getView(1, null, rows)));
			ImageView icon = first.findViewById(R.id.image);
			// The frame position alone has text rows.
			assertEquals(preference.getKey(), preference instanceof PrefPosition, icon == null);
			assertTrue(preference.getKey(), icon == null || icon.getDrawable() != null);

			rows.performItemClick(first, 0, 0);
			Host.idle(1);
			assertFalse(dialog.isShowing());
			assertEquals(preference.getKey(), values[0].toString(), prefs.getString(preference.getKey(), null));
		}
	}

	@Test
	public void onlyItsOwnFragmentIsValid() {
		WallpaperSettings settings = open();
		assertTrue(settings.isValidFragment(WallpaperSettings.class.getName()));
		assertFalse(settings.isValidFragment("com.example.OtherFragment"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pickingAFrameReplacesTheSharedFrameBitmap() {
		WallpaperSettings settings = open();
		settings.savePref(WallpaperSettings.frameKey, "3", settings);

		Bitmap frame4 = BitmapFactory.decodeResource(settings.getResources(), R.drawable.frame4);
		assertTrue(frame4.sameAs(MyWallpaperService.frameBitmap));

		Bitmap current = MyWallpaperService.frameBitmap;
		settings.savePref(WallpaperSettings.frameKey, "9", settings);
		assertSame(current, MyWallpaperService.frameBitmap);
	}

	@Test
	public void backClosesTheSettingsScreen() {
		WallpaperSettings settings = open();
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
