/*
 * Robolectric tests of the launcher activity: its three buttons, the shared click animation, the
 * intents each button starts and the fallback intent used when the first one can't be resolved.
 * The promoted-app grid is filled by background work, so those tests call Host.idle before reading
 * it, then click a row and press a button in the dialog it opens. onlyResolvable turns on
 * Robolectric's activity check, so that starting any other intent throws ActivityNotFoundException
 * and the fallback path runs.
 */
package com.sytetro.photo.aquarium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Must equal the app's package, because the expected component and store links are built from
	 * it.
	 */
	private static final String PACKAGE = "com.sytetro.photo.aquarium";

	private MainScreen open() {
		// setup() takes the activity through create, start, resume and visible.
		return Robolectric.buildActivity(MainScreen.class).setup().get();
	}

	/** Makes only the given intent resolvable, so that starting any other one fails. */
	private void onlyResolvable(Intent intent) {
		// With the check on, an intent with no registered resolve info throws instead of being
		// recorded.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		// Any package and class name will do here; the resolve info only has to exist.
		info.activityInfo.packageName = "android";
		info.activityInfo.name = "Handler";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	@Test
	public void launcherShowsItsThreeButtonsAndTheAdSlot() {
		MainScreen screen = open();

		assertEquals("Set wallpaper", ((Button) screen.findViewById(R.id.setwallpaper)).getText().toString());
		assertEquals("Settings", ((Button) screen.findViewById(R.id.setSetting)).getText().toString());
		assertEquals("Rate", ((Button) screen.findViewById(R.id.rating)).getText().toString());
		// One animation object is shared by all three buttons, which the click tests check with
		// assertSame.
		assertTrue(screen.animation instanceof ScaleAnimation);
		assertNotNull(screen.findViewById(R.id.main_adView));
	}

	@Test
	public void setWallpaperOpensThePreviewWithThisService() {
		MainScreen screen = open();
		screen.wallpaperButton.performClick();

		assertSame(screen.animation, screen.wallpaperButton.getAnimation());
		// The preview is started for a result, so it is read from the for-result queue.
		Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
		assertEquals(new ComponentName(PACKAGE, MyWallpaperService.class.getName()),
				intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
	}

	@Test
	public void setWallpaperFallsBackToTheChooser() {
		// Only the chooser resolves, so the preview intent fails and the chooser is the one
		// started.
		onlyResolvable(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
		MainScreen screen = open();
		screen.wallpaperButton.performClick();

		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER,
				shadowOf(screen).getNextStartedActivity().getAction());
	}

	@Test
	public void settingsOpensTheSettingsScreen() {
		MainScreen screen = open();
		screen.settingButton.performClick();

		assertSame(screen.animation, screen.settingButton.getAnimation());
		assertEquals(WallpaperSettings.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rateOpensThisAppsStorePage() {
		MainScreen screen = open();
		screen.ratingButton.performClick();

		assertSame(screen.animation, screen.ratingButton.getAnimation());
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("market://details?id=" + PACKAGE), intent.getData());
	}

	@Test
	public void rateFallsBackToTheWebPage() {
		Uri web = Uri.parse("http://play.google.com/store/apps/details?id=" + PACKAGE);
		// Only the web link resolves, so the market: link fails first.
		onlyResolvable(new Intent(Intent.ACTION_VIEW, web));
		MainScreen screen = open();
		screen.ratingButton.performClick();

		assertEquals(web, shadowOf(screen).getNextStartedActivity().getData());
	}
	@Test
	public void onlineTwoPromotedAppsShowAndYesOpensTheirStorePage() throws Exception {
		MainScreen screen = open();
		// Eight rounds sleep 160 ms of real time for background threads and move the looper 2 s,
		// so the grid can be filled.
		Host.idle(8);

		assertEquals(View.VISIBLE, screen.findViewById(R.id.main_fixad_layout).getVisibility());
		// The test expects exactly two entries, for different packages.
		assertEquals(2, screen.gridView.getAdapter().getCount());
		AppEntry first = (AppEntry) screen.gridView.getAdapter().getItem(0);
		AppEntry second = (AppEntry) screen.gridView.getAdapter().getItem(1);
		assertNotEquals(first.getPackageName(), second.getPackageName());
		// getChildAt reads the laid-out rows, so index 0 is the first visible row.
		View row = screen.gridView.getChildAt(0);
		assertEquals(first.getLabel(), ((TextView) row.findViewById(R.id.appname)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.appicon)).getDrawable());

		screen.gridView.performItemClick(row, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(first.getLabel(), shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// One more round lets any work posted by the click run before the checks.
		Host.idle(1);

		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// Pressing yes opens the promoted package's store page, not this app's.
		assertEquals(Uri.parse("market://details?id=" + first.getPackageName()), intent.getData());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void yesFallsBackToThePromotedAppsWebPage() throws Exception {
		MainScreen screen = open();
		Host.idle(8);
		AppEntry entry = (AppEntry) screen.gridView.getAdapter().getItem(0);
		Uri web = Uri.parse("http://play.google.com/store/apps/details?id=" + entry.getPackageName());
		// The activity check is turned on only after the grid is loaded, so it affects just the
		// store click.
		onlyResolvable(new Intent(Intent.ACTION_VIEW, web));
		screen.gridView.performItemClick(screen.gridView.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle(1);

		assertEquals(web, shadowOf(screen).getNextStartedActivity().getData());
	}

	@Test
	public void noClosesThePromotedAppDialogAndOpensNothing() throws Exception {
		MainScreen screen = open();
		Host.idle(8);
		// Clicks the second entry, at position 1.
		screen.gridView.performItemClick(screen.gridView.getChildAt(1), 1, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idle(1);

		assertFalse(dialog.isShowing());
		// null means that no activity was started.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void offlineNoPromotedAppsShow() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the screen counts as offline; this is set before open() so the
		// screen sees it.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainScreen screen = open();
		Host.idle(8);

		assertEquals(View.GONE, screen.findViewById(R.id.main_fixad_layout).getVisibility());
		// When offline the grid is never assigned, and its layout is hidden.
		assertNull(screen.gridView);
	}
}
