/*
 * A drifting image for the wallpaper canvas. The constructor picks a random speed, scale, start
 * column and sideways sway once. step() moves the sprite up by speed and across by sway, and wraps
 * it to resetY, below the bottom edge, once it is fully above the top. update() pushes it away
 * from a point with a shrinking push. The active flag is set only through setActive and cleared
 * only by update.
 */
package com.sytetro.photo.aquarium;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class FallingSprite {
	private float speed;
	private int scaledWidth;
	private int scaledHeight;
	private Bitmap bitmap;
	private float startX;
	private float x;
	private float y;
	private int resetY;
	private float drift;
	private boolean active;
	private float sway;
	int defaultHeight;
	int defaultWidth;
	int frameCount = 0;

	public FallingSprite(Bitmap bitmap, int h, int w) {

		try {
			Random random = new Random();
			speed = 1 + random.nextFloat() * 3;

			// Scales at or below 0.01 are raised to 0.1, so the smallest result is 0.1.
			float scale = random.nextFloat() * 0.5f;
			if (scale <= 0.01)
				scale = 0.1f;
			if (bitmap == null) {
				defaultWidth = 150;
				defaultHeight = 150;
				scaledWidth = (int) (defaultWidth * scale);
				scaledHeight = (int) (scale * defaultHeight);
				// A blank image of the default size, which is scaled like any other below.
				bitmap = Bitmap.createBitmap(defaultWidth, defaultHeight, Bitmap.Config.ARGB_8888);
			} else {
				scaledWidth = (int) (bitmap.getWidth() * scale);
				scaledHeight = (int) (scale * bitmap.getHeight());
			}
			// The 20 extra pixels keep small scales visible: a 200 by 100 image at scale 0.25
			// becomes 50 by 25, then 70 by 45.
			this.bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth + 20,
					scaledHeight + 20, true);
			x = startX = random.nextFloat() * w;
			// Because y starts at minus the height, the first step() already meets the wrap test
			// and moves the sprite to resetY.
			y = -this.bitmap.getHeight();

			resetY = h + this.bitmap.getHeight();
			drift = 8;
			active = false;

			sway = random.nextFloat() * 3;

			// Sway starts in [0, 3); values of 1.5 or more have 3 taken off, giving [-1.5, 1.5),
			// so 2.1 becomes -0.9.
			if (sway >= 1.5) {
				sway -= 3;
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	public float getX() {
		return x;
	}

	public void step() {
		y -= speed;
		x += sway;

		if (y <= -bitmap.getHeight()) {
			y = resetY;
			// The wrap restores the constructor's column, so the sprite repeats the same path each
			// cycle.
			x = startX;

		}

	}

	/**
	 * Moves the sprite away from (pointX, pointY) by drift, using its centre. Drift decays from 8
	 * by 0.9 per call; after 20 calls it drops below 1 (about 0.97), resets to 8 and deactivates.
	 */
	public void update(float pointX, float pointY) {
		float centreY = y + bitmap.getHeight() / 2.0F;

		// A centre at or left of pointX moves the sprite left, otherwise right; the vertical move
		// likewise takes it away from pointY.
		if (x + bitmap.getWidth() / 2.0F <= pointX) {

			x -= drift;
			if (centreY <= pointY) {
				y -= drift;
			} else {
				y += drift;
			}

		} else {
			x += drift;
			if (centreY <= pointY) {
				y -= drift;

			} else {
				y += drift;
			}
		}

		drift *= 0.9;

		if (drift < 1) {
			drift = 8;
			this.active = false;
		}

	}

	public void draw(Canvas canvas, Paint paint) {
		canvas.drawBitmap(bitmap, x, y, paint);
	}

	public void setActive(boolean active) {
		this.active = active;

	}

	public float getY() {
		return y;
	}

	public boolean isActive() {
		return this.active;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

}
