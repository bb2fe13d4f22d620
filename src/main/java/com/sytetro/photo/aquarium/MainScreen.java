/*
 * Launch screen activity. onCreate sets the layout, loads a banner ad, gives each of the three
 * buttons its own listener object built with this activity, and rebuilds the shared
 * AppEntry.allEntries list from three parallel string arrays. When a network is up, it then starts
 * a RandomPickTask. The other methods show a Play Store confirmation dialog, add a grid of
 * promoted apps, and open the settings screen, this app's store page or the live wallpaper picker.
 * The dialog and the grid use the context field that onCreate sets.
 */
package com.sytetro.photo.aquarium;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class MainScreen extends Activity {

	/**
	 * This is the same list object as AppEntry.allEntries, so the clear and refill in onCreate
	 * change the shared list.
	 */
	ArrayList allEntries = AppEntry.allEntries;
	ArrayList selectedEntries = new ArrayList();
	ArrayList pickedIndices = new ArrayList();
	Button wallpaperButton, settingButton, ratingButton;
	Animation animation;
	AdView adView;
	AdRequest adRequest;
	Context context;
	GridView gridView;
	AppViewHolder viewHolder;

	/**
	 * The dialog can't be dismissed by back or an outside touch; only Yes, which goes to
	 * PlayStoreClickListener with appPackage, or No closes it.
	 */
	final void showPlayStoreDialog(final String name, final String appPackage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(name);
		builder.setCancelable(false);
		String message = "Are you sure you want to open " + name
				+ " in Play Store?";
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Yes", new PlayStoreClickListener(this, appPackage))
				.setNegativeButton("No", new DismissDialogListener(this));

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * An empty list adds nothing. Otherwise the container is made visible and a newly inflated
	 * grid is appended, so each call adds another grid.
	 */
	final void showAdGrid(ArrayList list) {
		if (list.size() > 0) {
			RelativeLayout myLayout = findViewById(R.id.main_fixad_layout);
			myLayout.setVisibility(View.VISIBLE);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View adGridLayout = inflater
					.inflate(R.layout.adview_layout, null);
			myLayout.addView(adGridLayout);
			gridView = adGridLayout.findViewById(R.id.gridView1);
			AppListAdapter listAdapter = new AppListAdapter(this, context,
					R.layout.adview_listitem, list);
			gridView.setAdapter(listAdapter);
			// The click listener gets the same list as the adapter, so a clicked position indexes
			// the entry shown there.
			gridView.setOnItemClickListener(new ItemClickListener(this, list));

		}
	}

	/**
	 * Returns true only when an active network exists, is connected or connecting, and also
	 * reports both available and connected.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// if no network is available networkInfo will be null, otherwise check
		// if we are connected
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			if (cm.getActiveNetworkInfo().isAvailable()
					&& cm.getActiveNetworkInfo().isConnected()) {
				return true;
			}
		}
		return false;
	}

	protected void openWallpaperSettings() {
		Intent i = new Intent(MainScreen.this, WallpaperSettings.class);
		startActivity(i);

	}

	/**
	 * The market: link goes to an installed store app; when nothing handles it, the web page for
	 * the same package id is opened instead.
	 */
	protected void openPlayStore() {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
					+ getApplicationContext().getPackageName())));
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ getApplicationContext().getPackageName())));
		}
	}

	/**
	 * Three attempts, each after the previous one throws ActivityNotFoundException: preview this
	 * app's service directly, then the generic chooser for a result, then the chooser as a plain
	 * activity. If all three fail, the failure is only logged.
	 */
	protected void openLiveWallpaperChooser() {
		try {
			// The component is the application package name plus .MyWallpaperService, which names
			// MyWallpaperService only while the application id equals the Java package.
			ComponentName cn = new ComponentName(getPackageName(), (getPackageName() + ".MyWallpaperService"));
			Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, cn);
			startActivityForResult(intent, 0);
		} catch (ActivityNotFoundException e) {
			try {
				startActivityForResult(
						new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER),
						0);
			} catch(ActivityNotFoundException e1) {

				try {

					Intent intent = new Intent();
					intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
					this.startActivity(intent); 


				} catch(ActivityNotFoundException e2) {
					Log.e("everything failed..............", "everything failed");
				}
			}
		}
	}

	//Create your main UI
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			setContentView(R.layout.main_screen);
			context = this;
			animation = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.viewpush);
			wallpaperButton = findViewById(R.id.setwallpaper);
			settingButton = findViewById(R.id.setSetting);	
			ratingButton = findViewById(R.id.rating);
			adView = this.findViewById(R.id.main_adView);
			adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			
			wallpaperButton.setOnClickListener(new PrimaryButtonListener(this));
			settingButton.setOnClickListener(new SecondaryButtonListener(this));
			ratingButton.setOnClickListener(new TertiaryButtonListener(this));
			// the promoted apps shipped in res/values/promoted_apps.xml
			String[] labels = getResources().getStringArray(R.array.promoted_app_labels);
			String[] packages = getResources().getStringArray(R.array.promoted_app_packages);
			String[] icons = getResources().getStringArray(R.array.promoted_app_icons);
			// Clearing first keeps a repeated onCreate from doubling the shared list; packages and
			// icons are indexed by position in labels, so each needs at least as many items as
			// labels.
			allEntries.clear();
			for (int i = 0; i < labels.length; i++) {
				AppEntry entry = new AppEntry();
				entry.label = labels[i];
				entry.packageName = packages[i];
				entry.iconUrl = icons[i];
				allEntries.add(entry);
			}
			// Network state is checked once, at creation; without a connection no RandomPickTask
			// runs.
			if (isNetworkAvailable()) {
				RandomPickTask rpTask = new RandomPickTask(this);
				rpTask.execute();
			}

		} catch (Exception e) {

		}
	}
}
