/*
 * Settings screen built from the photos_frame_setting preferences, with a banner ad and an
 * interstitial shown on back once loaded. It listens to its own preference changes: a new frameKey
 * value is decoded into MyWallpaperService.frameBitmap by applyFrame. The choose-photo preference
 * gets a PickImageClickListener. A result with request code 1 and RESULT_OK sends the static
 * croppedFile to a DecodeImageTask through the photoFile field. createCroppedFile supplies that
 * file as a new empty timestamped JPEG in external storage.
 */
package com.sytetro.photo.aquarium;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;

public class WallpaperSettings extends PreferenceActivity
		implements
			SharedPreferences.OnSharedPreferenceChangeListener,
			Preference.OnPreferenceClickListener {
	public static String bubbleImageKey = "wallpaper_bubble_image";
	public static String bubbleNumberKey = "wallpaper_bubble_number";
	public static String bubbleSpeedKey = "wallpaper_bubble_falling_speed";
	public static String bubbleDirectionKey = "wallpaper_bubble_moving_direction";
	public static String fishLeftImageKey = "wallpaper_fish_left_image";
	public static String fishRightImageKey = "wallpaper_fish_right_image";
	public static String fishNumberKey = "wallpaper_fish_number";
	public static String fishSpeedKey = "wallpaper_fish_falling_speed";
	public static String fishDirectionKey = "wallpaper_fish_moving_direction";
	public static String choosePhotoKey = "wallpaper_choose_photo";
	public static String frameKey = "wallpaper_frame";
	public static String backgroundKey = "wallpaper_background";
	public static String framePositionKey = "wallpaper_frame_position";
	public static String selectedPhotoKey = "selcted_photo";
	/**
	 * Both are static and are reassigned by each createCroppedFile call, so onActivityResult crops
	 * whichever file was created last.
	 */
	public static String croppedPhotoName;
	public static File croppedFile = null;
	String tempPath = null;
	protected int cropWidth = 400;
	protected int cropHeight = 600;
	protected int aspectX = 0;
	protected int aspectY = 0;
	protected boolean returnData = false;
	protected boolean scale = true;
	protected boolean faceDetection = true;
	protected boolean circleCrop = false;
	File tempFile = null;
	Intent cropIntent;
	String croppedPath;
	String outputDir;
	Preference choosePhotoPreference;
	File photoFile;
	Bitmap photoBitmap;
	DecodeImageTask cropTask;
	int screenWidth, screenHeight;
	AdView settingAdView;
	AdRequest adRequest;
	private InterstitialAd interstitialAd;

	/**
	 * Every call creates a new empty file. When storage is not mounted, createCroppedFile returns
	 * null and so does this.
	 */
	final Uri getCroppedPhotoUri() {
		File croppedFile = createCroppedFile();
		return croppedFile == null ? null : Uri.fromFile(croppedFile);
	}

	/**
	 * Returns an empty string when the key has no stored value.
	 */
	public static String getPrefValue(String prefKey, Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getString(prefKey, "");
	}

	/**
	 * The file is stored in photoFile before the task starts, because the task is given only this
	 * activity.
	 */
	private void cropPhoto(File photoFile) {

		try {
			this.photoFile = photoFile;

			cropTask = new DecodeImageTask(this);
			cropTask.execute();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * The name carries the current milliseconds, so 123 gives croppedPhoto123.jpg in the
	 * PhotoFrame folder. The directory is created if missing, and opening then closing a stream
	 * leaves an empty file. When storage is not mounted, null is returned.
	 */
	private File createCroppedFile() {
		File file = null;
		if (isStorageMounted()) {

			try {
				croppedPhotoName = "croppedPhoto"
						+ String.valueOf(System.currentTimeMillis()) + ".jpg";

				outputDir = Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/PhotoFrame";
				File dir = new File(outputDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				croppedFile = new File(outputDir, croppedPhotoName);
				croppedPath = croppedFile.toString();

				try {
					FileOutputStream fos = new FileOutputStream(croppedFile);
					fos.flush();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception e) {

			}
			file = croppedFile;
		}
		return file;
	}

	/**
	 * Only MEDIA_MOUNTED counts; a read-only mount returns false.
	 */
	private boolean isStorageMounted() {
		String storageState = Environment.getExternalStorageState();
		return storageState.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * If the interstitial has not finished loading, nothing is shown and no later attempt is made
	 * here.
	 */
	private void showInterstitial() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}
	
	/**
	 * Values "0" to "4" select frame1 to frame5, so "2" decodes frame3; any other value leaves
	 * frameBitmap as it was.
	 */
	public void applyFrame(String frameValue) {
		if (frameValue.equals("0")) {
			MyWallpaperService.frameBitmap = BitmapFactory.decodeResource(
					this.getResources(), R.drawable.frame1);
		}
		if (frameValue.equals("1")) {
			MyWallpaperService.frameBitmap = BitmapFactory.decodeResource(
					this.getResources(), R.drawable.frame2);
		}
		if (frameValue.equals("2")) {
			MyWallpaperService.frameBitmap = BitmapFactory.decodeResource(
					this.getResources(), R.drawable.frame3);
		}
		if (frameValue.equals("3")) {
			MyWallpaperService.frameBitmap = BitmapFactory.decodeResource(
					this.getResources(), R.drawable.frame4);
		}
		if (frameValue.equals("4")) {
			MyWallpaperService.frameBitmap = BitmapFactory.decodeResource(
					this.getResources(), R.drawable.frame5);
		}
	
	}

	/**
	 * commit writes synchronously. While this activity is registered, a changed frameKey saved
	 * here reaches applyFrame through onSharedPreferenceChanged.
	 */
	public void savePref(String key, String value, Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Only this class's own name is accepted as a fragment; every other name is refused.
	 */
	@Override
	protected boolean isValidFragment(String fragmentName) {
		if (WallpaperSettings.class.getName().equals(fragmentName)) {
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only request code 1 is handled, and it uses the static croppedFile, so createCroppedFile
		// must have run before that request was launched.
		switch (requestCode) {

			case 1 :
				if (resultCode == Activity.RESULT_OK) {
					try {

						cropPhoto(WallpaperSettings.croppedFile);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		}
	}

	@Override
	public void onBackPressed() {
		// The activity is finished by super first; the interstitial is then shown over whatever
		// screen follows.
		super.onBackPressed();
		showInterstitial();

	}
	
	
	//Create your main UI
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The theme is set before the content views are inflated, so that they take it.
		setTheme(R.style.PreferenceTheme);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.photos_frame_setting);
		setContentView(R.layout.preference_main);

		getListView().setSelector(R.drawable.setting_list_row_selector);

		screenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getWidth();
		screenHeight = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getHeight();

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Registering here makes every later preference write, including savePref, call
		// onSharedPreferenceChanged.
		prefs.registerOnSharedPreferenceChangeListener(this);
		
		// Ad setup sits in its own try, so an ad failure is logged and the settings screen still
		// finishes setup.
		try {
			settingAdView = findViewById(R.id.setting_adView);
			adRequest = new AdRequest.Builder()
			.build();
			settingAdView.loadAd(adRequest);
			//Admob
			
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(AdUnitIds.interstitialAdUnitId);
			AdRequest adRequest1 = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest1);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The preference XML must contain a preference with choosePhotoKey; otherwise
		// findPreference returns null and the next call fails.
		choosePhotoPreference = findPreference(choosePhotoKey);
		choosePhotoPreference
				.setOnPreferenceClickListener(new PickImageClickListener(this));

	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Returning false leaves the click to the default preference handling.
		return false;
	}

	private String frameValue;

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (key.equals(frameKey)) {
			// If the key was removed, "0" is used, so frame1 is decoded.
			frameValue = sharedPreferences.getString(key, "0");
			applyFrame(frameValue);
		}
	
	}

}
