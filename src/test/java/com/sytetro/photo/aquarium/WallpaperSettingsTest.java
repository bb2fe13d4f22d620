/*
 * Robolectric tests of the settings screen. One test steps through every list preference, opening
 * its choice dialog, checking which row is marked and whether rows carry images, then picking a
 * row and reading the stored value back. Other tests call savePref on the frame key and check the
 * frame bitmap that MyWallpaperService keeps in a static field, close the screen with back, and
 * follow the photo pick to its end. That last test writes a cropped file itself, delivers the
 * result, waits for cropTask and then counts green pixels in a running wallpaper.
 */
package com.sytetro.photo.aquarium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsTest {

	private WallpaperSettings open() {
		return Robolectric.buildActivity(WallpaperSettings.class).setup().get();
	}

	private static boolean checked(View row) {
		// Every choice row is expected to have a CheckedTextView with id check.
		return ((CheckedTextView) row.findViewById(R.id.check)).isChecked();
	}

	@Test
	public void eachSettingOpensItsDialogWithTheStoredChoiceCheckedAndSavesAPick() throws Exception {
		WallpaperSettings settings = open();
		PreferenceScreen screen = settings.getPreferenceScreen();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
		ListView list = settings.getListView();
		// Thirteen preferences; the loop below handles only the ListPreferences and skips the
		// rest, such as the photo chooser.
		assertEquals(13, screen.getPreferenceCount());
		assertNotNull(screen.findPreference(WallpaperSettings.choosePhotoKey));

		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			if (!(screen.getPreference(i) instanceof ListPreference)) {
				continue;
			}
			ListPreference preference = (ListPreference) screen.getPreference(i);
			CharSequence[] values = preference.getEntryValues();
			// Storing the second value first shows that the dialog marks the stored choice and not
			// simply the first row.
			preference.setValue(values[1].toString());

			// The test takes list position i to be preference i, which holds only while the screen
			// has no headers or categories.
			list.performItemClick(null, i, i);
			Host.idle(1);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			ListView rows = dialog.getListView();
			// The key is passed as the assertion message, so a failure names its preference.
			assertEquals(preference.getKey(), values.length, rows.getAdapter().getCount());
			View first = rows.getAdapter().getView(0, null, rows);
			assertFalse(preference.getKey(), checked(first));
			assertTrue(preference.getKey(), checked(rows.getAdapter().getView(1, null, rows)));
			ImageView icon = first.findViewById(R.id.image);
			// The frame position alone has text rows.
			assertEquals(preference.getKey(), preference instanceof PrefPosition, icon == null);
			assertTrue(preference.getKey(), icon == null || icon.getDrawable() != null);

			// Picking row 0 must close the dialog and store values[0] under the key.
			rows.performItemClick(first, 0, 0);
			Host.idle(1);
			assertFalse(dialog.isShowing());
			assertEquals(preference.getKey(), values[0].toString(), prefs.getString(preference.getKey(), null));
		}
	}

	@Test
	public void onlyItsOwnFragmentIsValid() {
		WallpaperSettings settings = open();
		// Only this class's own name is accepted; any other fragment name is refused.
		assertTrue(settings.isValidFragment(WallpaperSettings.class.getName()));
		assertFalse(settings.isValidFragment("com.example.OtherFragment"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pickingAFrameReplacesTheSharedFrameBitmap() {
		WallpaperSettings settings = open();
		// Value "3" selects frame4, so frame values count from zero, as the engine test's "4"
		// giving frame 5 also shows.
		settings.savePref(WallpaperSettings.frameKey, "3", settings);

		Bitmap frame4 = BitmapFactory.decodeResource(settings.getResources(), R.drawable.frame4);
		assertTrue(frame4.sameAs(MyWallpaperService.frameBitmap));

		Bitmap current = MyWallpaperService.frameBitmap;
		settings.savePref(WallpaperSettings.frameKey, "9", settings);
		// An unknown value such as "9" leaves the very same bitmap object in place.
		assertSame(current, MyWallpaperService.frameBitmap);
	}

	@Test
	public void backClosesTheSettingsScreen() {
		WallpaperSettings settings = open();
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
		// No dialog may have opened on the way out.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aChosenPhotoIsCroppedSavedAndShownInTheWallpapersFrame() throws Exception {
		// Storage must be mounted, or the pick would have no output file to point to.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WallpaperSettings settings = open();
		MyWallpaperService service = Robolectric.setupService(MyWallpaperService.class);
		AquariumEngine engine = (AquariumEngine) service.onCreateEngine();
		Bitmap wallpaper = Host.startEngine(engine);
		// Position 0 is the photo chooser, which starts a pick for a result instead of opening a
		// dialog.
		settings.getListView().performItemClick(null, 0, 0);

		ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(1, request.requestCode);
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		assertEquals("true", request.intent.getStringExtra("crop"));
		File output = new File(((Uri) request.intent.getParcelableExtra("output")).getPath());
		assertEquals("PhotoFrame", output.getParentFile().getName());

		// The gallery's part: it writes the cropped photo to the output file.
		Bitmap photo = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GREEN);
		try (FileOutputStream out = new FileOutputStream(output)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		// Delivering RESULT_OK starts cropTask; get() waits up to 10 s for it, and Host.idle lets
		// the work it posts to the main looper run.
		shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, null);
		settings.cropTask.get(10, TimeUnit.SECONDS);
		Host.idle(1);
		assertEquals(output.getPath(), WallpaperSettings.getPrefValue(WallpaperSettings.selectedPhotoKey, settings));

		// The running wallpaper shows it in its frame.
		int green = 0;
		for (int x = 0; x < wallpaper.getWidth(); x++) {
			for (int y = 0; y < wallpaper.getHeight(); y++) {
				int color = wallpaper.getPixel(x, y);
				// JPEG compression shifts the exact colour, so a range is tested instead of an
				// exact match.
				green += Color.green(color) > 200 && Color.red(color) < 60 && Color.blue(color) < 60 ? 1 : 0;
			}
		}
		assertTrue(green > 5000);
	}

	@Test
	public void noPhotoIsSavedWhenThePickIsCancelled() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WallpaperSettings settings = open();
		settings.getListView().performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		shadowOf(settings).receiveResult(request.intent, Activity.RESULT_CANCELED, null);

		// A cancelled pick starts no crop task, and the stored path stays empty.
		assertNull(settings.cropTask);
		assertEquals("", WallpaperSettings.getPrefValue(WallpaperSettings.selectedPhotoKey, settings));
	}
}
