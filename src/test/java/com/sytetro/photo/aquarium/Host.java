package com.sytetro.photo.aquarium;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Surface;

import com.android.internal.view.BaseSurfaceHolder;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Plays the parts of Android that Robolectric leaves out: a window's surface for the wallpaper
 * engine, and time for the app's background work to finish.
 */
final class Host {

	/** A surface whose canvas draws into a bitmap. */
	static final class BitmapSurface extends Surface {
		final Bitmap bitmap;

		BitmapSurface(int width, int height) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return new Canvas(bitmap);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
		}
	}

	/**
	 * Gives the engine a surface of the display's size, then creates it and its surface as the
	 * wallpaper host does; returns the bitmap that the engine's frames are drawn into.
	 */
	static Bitmap startEngine(AquariumEngine engine) {
		DisplayMetrics metrics = engine.wallpaperService.getResources().getDisplayMetrics();
		BitmapSurface surface = new BitmapSurface(metrics.widthPixels, metrics.heightPixels);
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		BaseSurfaceHolder holder = (BaseSurfaceHolder) engine.getSurfaceHolder();
		holder.mSurface = surface;
		holder.setSurfaceFrameSize(metrics.widthPixels, metrics.heightPixels);
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		return surface.bitmap;
	}

	/** Lets background threads run while the main looper's clock moves on by 250 ms a round. */
	static void idle(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		}
	}
}
