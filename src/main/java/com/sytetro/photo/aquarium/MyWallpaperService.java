/*
 * Live wallpaper service that builds a new AquariumEngine for every onCreateEngine call and keeps
 * the latest in engine. frameBitmap is a static field that WallpaperSettings.applyFrame assigns
 * from outside.
 */
package com.sytetro.photo.aquarium;

import android.graphics.Bitmap;
import android.service.wallpaper.WallpaperService;

public class MyWallpaperService extends WallpaperService {
	private AquariumEngine engine;
	public static Bitmap frameBitmap;
	public static String framePosition;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public Engine onCreateEngine() {
		System.out.println("Service: onCreateEngine");
		engine = new AquariumEngine(this);
		return engine;
	}

	@Override
	public void onDestroy() {
		engine = null;
		super.onDestroy();
	}
}
