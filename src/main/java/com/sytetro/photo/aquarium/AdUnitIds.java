/*
 * Application subclass that keeps ad unit ids in mutable static fields; WallpaperSettings reads
 * interstitialAdUnitId.
 */
package com.sytetro.photo.aquarium;

import android.app.Application;

public class AdUnitIds extends Application {

	public static String bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID";
	public static String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	}
