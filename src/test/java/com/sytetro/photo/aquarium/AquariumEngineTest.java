/*
 * Robolectric tests that run the live wallpaper engine on a bitmap-backed surface from
 * Host.startEngine and move the main looper's clock forward so that its frames get drawn. Results
 * are checked by counting exact placeholder colours in that bitmap and by reading the engine's
 * private sprite lists and fields through reflection. Settings change through the shared
 * preferences under WallpaperSettings keys, and the tests then check whether the running engine
 * reacts at once or after more frames. start() must run before set(), sprites(), count() or
 * bubbleInView(), because they read the engine or surface it creates.
 */
package com.sytetro.photo.aquarium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * Native graphics mode makes Canvas calls write real pixels, which count() and sameAs() depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AquariumEngineTest {

	// Colours of the placeholder images.
	private static final int BACKGROUND_1 = 0xFF0D47A1;
	private static final int BACKGROUND_3 = 0xFF1B5E20;
	private static final int DEMO_IMAGE = 0xFFF48FB1;
	private static final int FRAME_1 = 0xFFFFC107;
	private static final int FRAME_5 = 0xFFC62828;
	private static final int BUBBLE_3 = 0xFFE0F7FA;
	private static final int FISH_2 = 0xFFFFEB3B;
	private static final int FISH_4 = 0xFF8BC34A;

	private AquariumEngine engine;
	private Bitmap surface;

	/**
	 * Creates the service, asks it for its engine and attaches the surface; the cast holds only
	 * while MyWallpaperService hands out an AquariumEngine.
	 */
	private void start() {
		MyWallpaperService service = Robolectric.setupService(MyWallpaperService.class);
		engine = (AquariumEngine) service.onCreateEngine();
		surface = Host.startEngine(engine);
	}

	private static void run(long millis) {
		// Advancing the paused main looper's clock runs every task that falls due within that
		// span, so delayed frame posts run as if that much time had passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void set(String key, String value) {
		// commit() returns after the write, and the assertions that follow set() with no run()
		// depend on the engine having reacted by then.
		PreferenceManager.getDefaultSharedPreferences(engine.wallpaperService).edit().putString(key, value).commit();
	}

	private List<?> sprites(String list) {
		// The field is looked up by its string name, so renaming an engine field breaks these
		// tests only when they run.
		return ReflectionHelpers.getField(engine, list);
	}

	/**
	 * Only exact ARGB matches count, so blended edge pixels are missed and the thresholds in the
	 * tests act as lower bounds.
	 */
	private int count(int color) {
		int n = 0;
		for (int x = 0; x < surface.getWidth(); x++) {
			for (int y = 0; y < surface.getHeight(); y++) {
				n += surface.getPixel(x, y) == color ? 1 : 0;
			}
		}
		return n;
	}

	private static int centre(Bitmap bitmap) {
		// The centre pixel of a sprite's bitmap tells which placeholder image it was made from.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/** An upward bubble well inside the screen, so that it neither wraps nor leaves while it is watched. */
	private FallingSprite bubbleInView() {
		for (Object sprite : sprites("upwardBubbleList")) {
			FallingSprite bubble = (FallingSprite) sprite;
			// The 100 px top and 50 px bottom margins keep the chosen bubble from wrapping or
			// leaving while a test watches it.
			if (bubble.getY() > 100 && bubble.getY() < surface.getHeight() - 50) {
				return bubble;
			}
		}
		throw new AssertionError("no bubble in view");
	}

	private static MotionEvent down(float x, float y) {
		// Arguments are down time, event time, action, x, y and meta state.
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
	}

	@Test
	public void wallpaperDrawsBackgroundFramedPhotoBubblesAndFishFrameAfterFrame() {
		start();
		run(3000);
		int area = surface.getWidth() * surface.getHeight();
		assertTrue(count(BACKGROUND_1) > area / 3);
		assertTrue(count(DEMO_IMAGE) > 5000);
		assertTrue(count(FRAME_1) > 2000);
		assertFalse(sprites("upwardBubbleList").isEmpty());
		assertFalse(sprites("leftFishList").isEmpty());
		assertFalse(sprites("rightFishList").isEmpty());

		// The engine keeps drawing into the same bitmap, so a snapshot copy is needed; comparing
		// the surface with itself would always match.
		Bitmap before = surface.copy(Bitmap.Config.ARGB_8888, false);
		run(200);
		assertFalse(before.sameAs(surface));
	}

	@Test
	public void aTouchScattersTheSpritesNearItUntilTheirStepDecays() {
		start();
		run(3000);
		FallingSprite bubble = bubbleInView();
		float x = bubble.getX();
		float centreX = x + bubble.getBitmap().getWidth() / 2f;
		float centreY = bubble.getY() + bubble.getBitmap().getHeight() / 2f;

		// A touch 40 px to the right of the bubble's centre falls inside the reach, so the bubble
		// should be pushed to the left.
		engine.onTouchEvent(down(centreX + 40, centreY));
		assertTrue(bubble.isActive());
		// 20 × 25 = 500 ms of looper time; the steps add up to 8 × (1 − 0.9^20) / (1 − 0.9) ≈ 70.3
		// px, which leaves room under the 50 px bound checked below.
		run(20 * 25);
		// Activity ends by itself here, with no second touch.
		assertFalse(bubble.isActive());
		// Twenty steps of 8 px, each 10 % shorter, move it about 70 px away from the touch.
		assertTrue(bubble.getX() < x - 50);
	}

	@Test
	public void onlySpritesWithin80PixelsOfTheTouchTurnActive() {
		start();
		run(3000);
		FallingSprite bubble = bubbleInView();
		float centreX = bubble.getX() + bubble.getBitmap().getWidth() / 2f;
		float centreY = bubble.getY() + bubble.getBitmap().getHeight() / 2f;

		engine.onTouchEvent(down(centreX + 85, centreY));
		assertFalse(bubble.isActive());
		engine.onTouchEvent(down(centreX, centreY + 85));
		assertFalse(bubble.isActive());
		// Offsets of (−75, +75) are about 106 px apart in a straight line yet turn the bubble
		// active, while 85 px on one axis does not, so the reach is checked on each axis and not
		// as a radius.
		engine.onTouchEvent(down(centreX - 75, centreY + 75));
		assertTrue(bubble.isActive());
	}

	@Test
	public void bubbleSettingsApplyToTheRunningWallpaper() {
		start();
		run(1000);
		set(WallpaperSettings.bubbleSpeedKey, "50");
		set(WallpaperSettings.bubbleNumberKey, "5");
		// The speed value is stored as frameDelay unchanged, and the count as maxBubbles, before
		// any frame has run.
		assertEquals(50, (int) ReflectionHelpers.getField(engine, "frameDelay"));
		assertEquals(5, (int) ReflectionHelpers.getField(engine, "maxBubbles"));

		set(WallpaperSettings.bubbleDirectionKey, "0");
		run(2000);
		assertFalse(sprites("downwardBubbleList").isEmpty());

		// Downward bubbles take the new image too.
		set(WallpaperSettings.bubbleImageKey, "3");
		// A new bubble image empties both bubble lists at once; bubbles made later carry the new
		// image.
		assertTrue(sprites("downwardBubbleList").isEmpty());
		assertTrue(sprites("upwardBubbleList").isEmpty());
		run(2000);
		assertFalse(sprites("downwardBubbleList").isEmpty());
		for (Object bubble : sprites("downwardBubbleList")) {
			// Bubble value "3" gives image 3, whereas background "2" and frame "4" below give
			// images 3 and 5.
			assertEquals(BUBBLE_3, centre(((VerticalFallSprite) bubble).getBitmap()));
		}
	}

	@Test
	public void fishSettingsApplyToTheRunningWallpaper() {
		start();
		run(1000);
		set(WallpaperSettings.fishLeftImageKey, "2");
		set(WallpaperSettings.fishRightImageKey, "4");
		// A new fish image empties both fish lists at once.
		assertTrue(sprites("leftFishList").isEmpty());
		assertTrue(sprites("rightFishList").isEmpty());
		run(1000);
		for (Object fish : sprites("leftFishList")) {
			// leftFishList holds the fish that move left to right, which are RightDriftSprites;
			// rightFishList holds the LeftDriftSprites.
			assertEquals(FISH_2, centre(((RightDriftSprite) fish).getBitmap()));
		}
		for (Object fish : sprites("rightFishList")) {
			assertEquals(FISH_4, centre(((LeftDriftSprite) fish).getBitmap()));
		}

		// Left to right only: no more fish join the right-to-left list.
		set(WallpaperSettings.fishDirectionKey, "0");
		int leftToRight = sprites("leftFishList").size();
		int rightToLeft = sprites("rightFishList").size();
		run(1000);
		assertTrue(sprites("leftFishList").size() > leftToRight);
		// Equality also means that none of the fish already going right to left were removed
		// during that second: the setting only stops new ones.
		assertEquals(rightToLeft, sprites("rightFishList").size());
	}

	@Test
	public void backgroundAndFrameSettingsApplyToTheRunningWallpaper() {
		start();
		run(500);
		set(WallpaperSettings.backgroundKey, "2");
		set(WallpaperSettings.frameKey, "4");
		// 100 ms gives the engine time to redraw with the new images.
		run(100);
		assertTrue(count(BACKGROUND_3) > surface.getWidth() * surface.getHeight() / 3);
		// A count of zero for the old colours shows that the whole background and frame were
		// repainted.
		assertEquals(0, count(BACKGROUND_1));
		assertTrue(count(FRAME_5) > 2000);
		assertEquals(0, count(FRAME_1));
	}

	@Test
	public void theFramePositionPlacesTheFrameAtTopMiddleOrBottom() {
		start();
		int width = surface.getWidth();
		int height = surface.getHeight();
		String[] positions = { "0", "1", "2" };
		// For a height of 800 the expected tops are 66, 266 and 400, by integer division.
		int[] tops = { height / 12, height / 3, height / 2 };
		for (int i = 0; i < positions.length; i++) {
			set(WallpaperSettings.framePositionKey, positions[i]);
			// No run() is needed: frameX and frameY change as soon as the preference is written.
			assertEquals(width / 4, engine.frameX);
			assertEquals(tops[i], engine.frameY);
		}
		// Any other value leaves the frame where it was.
		set(WallpaperSettings.framePositionKey, "7");
		// Value "7" is handled after "2", so the frame stays at height / 2.
		assertEquals(height / 2, engine.frameY);
	}

	@Test
	public void newSpritesKeepTheirImagesWhenTheSurfaceIsCreatedAgain() {
		start();
		run(1000);
		// Destroys and recreates the surface as the host does, with the same holder.
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		int before = sprites("upwardBubbleList").size();
		run(1000);
		List<?> bubbles = sprites("upwardBubbleList");
		assertTrue(bubbles.size() > before);
		// A centre pixel of 0 (fully transparent) would mean the new bubble was made without its
		// image.
		assertNotEquals(0, centre(((FallingSprite) bubbles.get(bubbles.size() - 1)).getBitmap()));
	}

	@Test
	public void aPhotoThatCannotBeDecodedLeavesTheDemoImageInTheFrame() throws Exception {
		// The file holds text, not image data; it is stored before start() so the engine finds it
		// when it starts.
		File photo = File.createTempFile("photo", ".jpg");
		Files.write(photo.toPath(), "not an image".getBytes());
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(WallpaperSettings.selectedPhotoKey, photo.getPath()).commit();
		start();
		run(100);
		assertTrue(count(DEMO_IMAGE) > 5000);
	}

	@Test
	public void spritesMadeWithoutAnImageStillMoveAndDraw() {
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		// These sprites have a null bitmap; the test passes as long as no call throws.
		FallingSprite up = new FallingSprite(null, 100, 100);
		up.step();
		up.update(0, 0);
		up.draw(canvas, null);
		VerticalFallSprite down = new VerticalFallSprite(null, 100, 100);
		down.advance();
		down.steerAwayFrom(0, 0);
		LeftDriftSprite left = new LeftDriftSprite(null, 100, 100);
		left.advance();
		left.steerAwayFrom(0, 0);
		RightDriftSprite right = new RightDriftSprite(null, 100, 100);
		right.advance();
		right.steerAwayFrom(0, 0);
	}
}
