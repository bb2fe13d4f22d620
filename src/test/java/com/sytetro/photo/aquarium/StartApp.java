package com.sytetro.photo.aquarium;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The start (README): does the host's part as Android would, with Robolectric as the host. It
 * opens the launcher screen, then the settings screen, then runs the live wallpaper for some
 * frames, and saves what each shows as PNG files under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private final File dir = new File("target/screens");

	@Test
	public void start() throws Exception {
		dir.mkdirs();
		Activity launcher = Robolectric.buildActivity(MainScreen.class).setup().get();
		Host.idle(20);
		save(draw(launcher.getWindow().getDecorView()), "launcher.png");

		Activity settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
		Host.idle(2);
		save(draw(settings.getWindow().getDecorView()), "settings.png");

		MyWallpaperService service = Robolectric.setupService(MyWallpaperService.class);
		AquariumEngine engine = (AquariumEngine) service.onCreateEngine();
		Bitmap surface = Host.startEngine(engine);
		for (int i = 1; i <= 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			save(surface, "wallpaper-" + i + ".png");
		}
	}

	private static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private void save(Bitmap bitmap, String name) throws IOException {
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + file);
	}
}
