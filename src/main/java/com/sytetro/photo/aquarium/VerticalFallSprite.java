package com.sytetro.photo.aquarium;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/**
 * Sprite that falls by speed each advance(), drifting sideways by sidewaysSpeed, and restarts
 * above the top once y reaches limit.
 */
public class VerticalFallSprite {

	int defaultWidth;
	int defaultHeight;
	private float x;
	private float y;
	private float speed;
	private int limit;
	private Bitmap bitmap;
	private int scaledWidth;
	private int scaledHeight;
	private float startOffset;
	int	tick;
	private float moveStep;
	private boolean active;
	private float sidewaysSpeed;
	
	public VerticalFallSprite( Bitmap bitmap, int height, int width ) {

		try {

			Random random;
			float bmpScale;
			tick = 0;
			random = new Random( );
			speed = random.nextFloat() * 3 + 1; // speed of 1 to 4

			// bmpScale falls in [0, 0.5); values at or below 0.01 are raised to 0.1 so the sprite
			// keeps a visible size.
			bmpScale = random.nextFloat() * 0.5f;

			if ( bmpScale <= 0.01 ) {
				bmpScale = 0.1f;
			}

			if (null == bitmap) {
				defaultWidth	= 150;
				defaultHeight	= 150;
				scaledWidth		= (int) (defaultWidth * bmpScale);
				scaledHeight	= (int) (defaultHeight * bmpScale);
				// A blank image of the default size, which is scaled like any other below.
				bitmap			= Bitmap.createBitmap( defaultWidth, defaultHeight, Bitmap.Config.ARGB_8888 );
			} else {
				scaledWidth		= (int) (bitmap.getWidth() * bmpScale);
				scaledHeight	= (int) (bitmap.getHeight() * bmpScale);
			}

			// The extra 20 px keeps both sides at least 20, e.g. a 200 px bitmap at scale 0.3
			// becomes 60 + 20 = 80 px.
			this.bitmap		= Bitmap.createScaledBitmap( bitmap, scaledWidth + 20, scaledHeight + 20, true );
			
			startOffset = random.nextFloat() * width ;

			x = startOffset; 
			// Starts one full bitmap height above the top edge, so it is hidden at first.
			this.y = -this.bitmap.getHeight();

			limit = this.bitmap.getHeight() + height; // the height limit for this object

			moveStep = 8;
			active = false;

			sidewaysSpeed = random.nextFloat() * 3;

			// Shifts [1.5, 3) down by 3, so the sideways drift ends in [-1.5, 1.5), e.g. 2.1
			// becomes -0.9.
			if ( sidewaysSpeed >= 1.5 ) {
				sidewaysSpeed = ( sidewaysSpeed - 3 );
			}
			

		} catch( Exception ex ) {
			ex.printStackTrace();
		}
	}

	public float getX() {
		return this.x;
	}
		

	/**
	 * Each call shifts the sprite by moveStep on both axes, away from the given point's side of
	 * the sprite centre.
	 */
	public void steerAwayFrom( float point_x, float point_y ) {

		float object_center_y = this.y + this.bitmap.getHeight() / 2.0f;
		float object_center_x = this.x + this.bitmap.getWidth() / 2.0f;

		// horizontal movement
		if ( object_center_x <= point_x ) {
			// to move left
			this.x = this.x - moveStep;

			// vertical movement
			if ( object_center_y <= point_y ) {
				this.y = this.y - moveStep;
			} else {
				this.y = this.y + moveStep; 
			}

		} else {
			// to move right
			this.x = this.x + moveStep;

			// vertical movement
			if ( object_center_y <= point_y ) {
				this.y = this.y - moveStep;
			} else {
				this.y = this.y + moveStep; 
			}

		}

		moveStep = (float) (moveStep * 0.9); // movement factor reduces by 10% for each move 

		// Starting at 8, the step drops below 1 on the 20th call (8 x 0.9^20 is about 0.97), which
		// resets it and clears active.
		if ( moveStep < 1.0 ) { // baseline movement factor
			// set default movement factor
			moveStep =  8;
			// set object deactive
			active = false;

		}
	}

	public void draw( Canvas canvas, Paint paint ) {
		// draw bitmap at x, y position with paint
		try {
			if ( null != bitmap ) {
				canvas.drawBitmap( bitmap, getX(), getY(), paint );
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setActive( boolean active ) {
		this.active = active;
	}

	public float getY() {
		return y;
	}

	public boolean isActive() {
		return this.active;
	}

	public Bitmap getBitmap( ) {
		return this.bitmap;
	}

	/**
	 * On reaching limit the sprite restarts one bitmap height above the top at x = startOffset.
	 */
	public void advance( ) {
		// Move diagonally
		y = y + speed;
		x = x + sidewaysSpeed;
		if( y >= limit ){
			y = -bitmap.getHeight();
			x = startOffset;
		}
	}
}
