/*
 * Runs a live wallpaper: a background that scrolls sideways without end, made from an image and
 * its mirror, a tilted photo masked into a frame at a fixed spot, and bubbles and fish that drift
 * and react to touches. onCreate decodes the sprite images, reads every setting and registers for
 * changes. onSurfaceCreated measures the surface, builds the background and frame images and sends
 * the first message to frameHandler. animate draws one frame and then queues another message after
 * frameDelay milliseconds. Touches reach onDown through the gesture detector and flag nearby
 * sprites, and settings changes update fields and rebuild the frame images through updateLayout.
 */
package com.sytetro.photo.aquarium;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

class AquariumEngine extends WallpaperService.Engine implements SharedPreferences.OnSharedPreferenceChangeListener,
		GestureDetector.OnGestureListener {
	/**
	 * FallingSprite instances, used when bubbleMode is 1.
	 */
	private ArrayList upwardBubbleList;
	/**
	 * VerticalFallSprite instances, used when bubbleMode is 0.
	 */
	private ArrayList downwardBubbleList;
	/**
	 * RightDriftSprite instances, used when fishMode is 0 or 2.
	 */
	private ArrayList leftFishList;
	/**
	 * LeftDriftSprite instances, used when fishMode is 1 or 2.
	 */
	private ArrayList rightFishList;
	final MyWallpaperService wallpaperService;
	private Paint paint;
	private Random random;
	private Handler frameHandler;
	/**
	 * Milliseconds between frames. It is read from the bubble speed setting but paces the whole
	 * animation, background and fish included; 20 gives at most about 50 frames per second.
	 */
	private int frameDelay;
	/**
	 * Starts at -1 and wraps at 10000; a sprite is spawned whenever it is a multiple of 10.
	 */
	private int frameCount;
	private int surfaceWidth;
	private int surfaceHeight;
	/**
	 * Number of sprites from the front of the bubble list that are moved, drawn and hit-tested;
	 * the list itself can grow to 101.
	 */
	private int maxBubbles;
	private String bubbleStyle;
	private int maxFish;
	private int fishSpeed;
	private String leftFishStyle;
	private String rightFishStyle;
	private GestureDetector gestureDetector;
	/**
	 * Last touch-down position, -1 until the first touch; active sprites steer relative to it on
	 * every frame.
	 */
	private float touchX;
	private float touchY;
	/**
	 * 0 selects downwardBubbleList and 1 selects upwardBubbleList.
	 */
	private int bubbleMode;
	/**
	 * 0 uses leftFishList only, 1 uses rightFishList only, and 2 uses both.
	 */
	private int fishMode;
	private String backgroundType;
	private String frameStyle;
	private float pixelOffsetX = 0.0F;

	Matrix flipMatrix;
	/**
	 * Pixels the background has moved right in the current pass, from 0 up to backgroundWidth;
	 * scrollStep is added on each frame.
	 */
	int scrollX;
	int scrollStep;
	/**
	 * The background stretched to twice the surface width, and its horizontal mirror;
	 * drawBackground alternates between the two.
	 */
	private Bitmap backgroundBitmap;
	private Bitmap flippedBackground;
	private Bitmap cachedBitmap;
	/**
	 * Selects which of the two background copies is sliding out and which is entering from the
	 * left; it flips after each pass.
	 */
	boolean swapped;
	/**
	 * Twice the surface width, so one pass lasts that many frames at a step of 1.
	 */
	int backgroundWidth;
	int canvasHeight;
	Canvas currentCanvas;
	WindowManager windowManager;
	Display display;
	DisplayMetrics metrics;
	WindowManager appWindowManager;
	Display defaultDisplay;
	float density;
	float screenHeight;
	float screenWidth;
	
	Bitmap photoBitmap;
	Bitmap maskBitmap;
	/**
	 * Frame image and the masked photo that is drawn beneath it. Both are scaled to half the
	 * screen width by a third of its height and tilted by rotateMatrix.
	 */
	Bitmap frameBitmap;
	Bitmap frameOverlay;
	public Bitmap bubble1;
	public Bitmap bubble2;
	public Bitmap bubble3;
	public Bitmap bubble4;
	public Bitmap bubble5;
	Bitmap fishLeft1;
	Bitmap fishLeft2;
	Bitmap fishLeft3;
	Bitmap fishLeft4;
	Bitmap fishLeft5;
	Bitmap fishRight1;
	Bitmap fishRight2;
	Bitmap fishRight3;
	Bitmap fishRight4;
	Bitmap fishRight5;
	int frameX;
	int frameY;
	Matrix rotateMatrix;

	/**
	 * Engine is an inner class of WallpaperService, so the enclosing service is passed with the
	 * qualified super call. density stays 1 until updateLayout reads the display metrics.
	 */
	AquariumEngine(MyWallpaperService wallpaperService) {
		wallpaperService.super();
		this.wallpaperService = wallpaperService;
		appWindowManager = (WindowManager) wallpaperService.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		defaultDisplay = appWindowManager.getDefaultDisplay();
		density = 1;
		frameHandler = new MessageHandler(this);
	}

	// Scrolls the background and its mirrored copy side by side, swapping them after each full pass
	private void drawBackground(Canvas canvas) {
		try {
			currentCanvas = canvas;
			// The copy that is sliding out is drawn with its columns 0 to W-scrollX shifted right
			// by scrollX, and the entering copy fills x 0 to scrollX with its last scrollX
			// columns. Only the first surfaceWidth pixels are visible.
			Rect leftSrcRect = new Rect(0, 0, backgroundWidth - scrollX, canvasHeight);
			Rect leftDstRect = new Rect(scrollX, 0, backgroundWidth, canvasHeight);

			Rect rightSrcRect = new Rect(backgroundWidth - scrollX, 0, backgroundWidth, canvasHeight);
			Rect rightDstRect = new Rect(0, 0, scrollX, canvasHeight);

			// Because one copy mirrors the other, the columns that meet at x = scrollX are always
			// equal. Example: with a surface 720 wide, W is 1440; at scrollX 100, flipped columns
			// 1340 to 1439 land at x 0 to 99, and column 1439 matches background column 0 at x
			// 100.
			if (swapped) {
				currentCanvas.drawBitmap(backgroundBitmap, rightSrcRect, rightDstRect, null);
				currentCanvas.drawBitmap(flippedBackground, leftSrcRect, leftDstRect, null);
			} else {
				currentCanvas.drawBitmap(backgroundBitmap, leftSrcRect, leftDstRect, null);
				currentCanvas.drawBitmap(flippedBackground, rightSrcRect, rightDstRect, null);
			}

			scrollX += scrollStep;

			// Once scrollX reaches W, the entering copy fills everything, so the pass restarts at
			// 0 with the roles swapped. At scrollX 0 the entering rectangle has zero width.
			if (scrollX >= backgroundWidth) {
				scrollX = 0;
				swapped = !swapped;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The framed photo is drawn outside the try, so it still appears if background drawing
		// throws; animate then draws the sprites over both.
		drawOverlay();
	}

	/**
	 * Decodes the background chosen by key "0" to "4"; any other key keeps the current
	 * backgroundBitmap. The image is stretched to twice the surface width and to exactly the
	 * surface height, so surfaceWidth and surfaceHeight must already be set by onSurfaceCreated.
	 * flippedBackground is then built as a mirror of the same size for drawBackground.
	 */
	private void loadBackground(String backgroundType) {
		if (backgroundType.equals("0")) {
			backgroundBitmap = BitmapFactory.decodeResource(wallpaperService.getResources(), R.drawable.background_1);
		}
		if (backgroundType.equals("1")) {
			backgroundBitmap = BitmapFactory.decodeResource(wallpaperService.getResources(), R.drawable.background_2);
		}
		if (backgroundType.equals("2")) {
			backgroundBitmap = BitmapFactory.decodeResource(wallpaperService.getResources(), R.drawable.background_3);
		}
		if (backgroundType.equals("3")) {
			backgroundBitmap = BitmapFactory.decodeResource(wallpaperService.getResources(), R.drawable.background_4);
		}
		if (backgroundType.equals("4")) {
			backgroundBitmap = BitmapFactory.decodeResource(wallpaperService.getResources(), R.drawable.background_5);
		}
		backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, surfaceWidth * 2, surfaceHeight, true);
		backgroundWidth = backgroundBitmap.getWidth();
		canvasHeight = backgroundBitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.setScale(-1, 1);
		flippedBackground = Bitmap.createBitmap(backgroundBitmap, 0, 0, surfaceWidth * 2, surfaceHeight, matrix, true);
	}

	/**
	 * Runs one frame. On every tenth call it adds at most one sprite to each list the current
	 * modes use. It then locks the canvas and draws the background, the frame, the bubbles and the
	 * fish in that order, so sprites always sit above the framed photo. Finally it posts the
	 * canvas and queues another message on frameHandler.
	 */
	final void animate() {
		frameCount++;
		// 10000 is a multiple of 10, so the wrap keeps the spawn rhythm: frames 9990 and 0 both
		// spawn, ten calls apart. Starting at -1 makes the first call spawn.
		if (frameCount >= 10000) {
			frameCount = 0;
		}
		if (frameCount % 10 == 0) {
			if (bubbleMode == 0) {
				// Spawning stops at 101 sprites whatever maxBubbles is, so raising maxBubbles
				// later reveals sprites already waiting in the list.
				if (downwardBubbleList.size() < 101) {
					Bitmap bubble = bubble1;
					// Style "0" picks one of the five images at random; nextInt(5)+1 yields 1 to
					// 5, so the default branch is not reached. Styles "1" to "5" pin one image,
					// and any other value keeps bubble1.
					if (bubbleStyle.equals("0")) {
						switch (random.nextInt(5) + 1) {
						case 1:
							bubble = bubble1;
							break;
						case 2:
							bubble = bubble2;
							break;
						case 3:
							bubble = bubble3;
							break;
						case 4:
							bubble = bubble4;
							break;
						case 5:
							bubble = bubble5;
							break;
						default:
							bubble = bubble1;
							break;
						}
					}
					if (bubbleStyle.equals("1")) {
						bubble = bubble1;
					} else if (bubbleStyle.equals("2")) {
						bubble = bubble2;
					} else if (bubbleStyle.equals("3")) {
						bubble = bubble3;
					} else if (bubbleStyle.equals("4")) {
						bubble = bubble4;
					} else if (bubbleStyle.equals("5")) {
						bubble = bubble5;
					}
					// Each sprite is given the surface size, so spawning must follow
					// onSurfaceCreated.
					VerticalFallSprite verticalFallingSprite = new VerticalFallSprite(
							bubble, surfaceHeight, surfaceWidth);
					downwardBubbleList.add(verticalFallingSprite);
				}
			} else if (bubbleMode == 1) {
				// Sprites left in the other bubble list stay there and are drawn again if the mode
				// switches back.
				if (upwardBubbleList.size() < 101) {
					Bitmap bubble = bubble1;
					if (bubbleStyle.equals("0")) {
						switch (random.nextInt(5) + 1) {
						case 1:
							bubble = bubble1;
							break;
						case 2:
							bubble = bubble2;
							break;
						case 3:
							bubble = bubble3;
							break;
						case 4:
							bubble = bubble4;
							break;
						case 5:
							bubble = bubble5;
							break;
						default:
							bubble = bubble1;
							break;
						}
					}
					if (bubbleStyle.equals("1")) {
						bubble = bubble1;
					} else if (bubbleStyle.equals("2")) {
						bubble = bubble2;
					} else if (bubbleStyle.equals("3")) {
						bubble = bubble3;
					} else if (bubbleStyle.equals("4")) {
						bubble = bubble4;
					} else if (bubbleStyle.equals("5")) {
						bubble = bubble5;
					}
					FallingSprite fallingSprite = new FallingSprite(bubble, surfaceHeight, surfaceWidth);
					upwardBubbleList.add(fallingSprite);
				}
			}
			// Fish follow the same spawn rules. Mode 2 repeats both branches, so each fish list
			// gains one fish on the same frame.
			if (fishMode == 0) {
				if (leftFishList.size() < 101) {
					Bitmap fish = fishLeft1;
					if (leftFishStyle.equals("0")) {
						switch (random.nextInt(5) + 1) {
						case 1:
							fish = fishLeft1;
							break;
						case 2:
							fish = fishLeft2;
							break;
						case 3:
							fish = fishLeft3;
							break;
						case 4:
							fish = fishLeft4;
							break;
						case 5:
							fish = fishLeft5;
							break;
						default:
							fish = fishLeft1;
							break;
						}
					}
					if (leftFishStyle.equals("1")) {
						fish = fishLeft1;
					} else if (leftFishStyle.equals("2")) {
						fish = fishLeft2;
					} else if (leftFishStyle.equals("3")) {
						fish = fishLeft3;
					} else if (leftFishStyle.equals("4")) {
						fish = fishLeft4;
					} else if (leftFishStyle.equals("5")) {
						fish = fishLeft5;
					}
					RightDriftSprite rightDriftingSprite = new RightDriftSprite(fish, surfaceHeight, surfaceWidth);
					leftFishList.add(rightDriftingSprite);
				}
			} else if (fishMode == 1) {
				if (rightFishList.size() < 101) {
					Bitmap fish = fishRight1;
					if (rightFishStyle.equals("0")) {
						switch (random.nextInt(5) + 1) {
						case 1:
							fish = fishRight1;
							break;
						case 2:
							fish = fishRight2;
							break;
						case 3:
							fish = fishRight3;
							break;
						case 4:
							fish = fishRight4;
							break;
						case 5:
							fish = fishRight5;
							break;
						default:
							fish = fishRight1;
							break;
						}
					}
					if (rightFishStyle.equals("1")) {
						fish = fishRight1;
					} else if (rightFishStyle.equals("2")) {
						fish = fishRight2;
					} else if (rightFishStyle.equals("3")) {
						fish = fishRight3;
					} else if (rightFishStyle.equals("4")) {
						fish = fishRight4;
					} else if (rightFishStyle.equals("5")) {
						fish = fishRight5;
					}
					LeftDriftSprite leftDriftingSprite = new LeftDriftSprite(fish, surfaceHeight, surfaceWidth);
					rightFishList.add(leftDriftingSprite);
				}
			} else if (fishMode == 2) {
				if (leftFishList.size() < 101) {
					Bitmap fish = fishLeft1;
					if (leftFishStyle.equals("0")) {
						switch (random.nextInt(5) + 1) {
						case 1:
							fish = fishLeft1;
							break;
						case 2:
							fish = fishLeft2;
							break;
						case 3:
							fish = fishLeft3;
							break;
						case 4:
							fish = fishLeft4;
							break;
						case 5:
							fish = fishLeft5;
							break;
						default:
							fish = fishLeft1;
							break;
						}
					}
					if (leftFishStyle.equals("1")) {
						fish = fishLeft1;
					} else if (leftFishStyle.equals("2")) {
						fish = fishLeft2;
					} else if (leftFishStyle.equals("3")) {
						fish = fishLeft3;
					} else if (leftFishStyle.equals("4")) {
						fish = fishLeft4;
					} else if (leftFishStyle.equals("5")) {
						fish = fishLeft5;
					}
					RightDriftSprite rightDriftingSprite = new RightDriftSprite(fish, surfaceHeight, surfaceWidth);
					leftFishList.add(rightDriftingSprite);
				}
				if (rightFishList.size() < 101) {
					Bitmap fish = fishRight1;
					if (rightFishStyle.equals("0")) {
						switch (random.nextInt(5) + 1) {
						case 1:
							fish = fishRight1;
							break;
						case 2:
							fish = fishRight2;
							break;
						case 3:
							fish = fishRight3;
							break;
						case 4:
							fish = fishRight4;
							break;
						case 5:
							fish = fishRight5;
							break;
						default:
							fish = fishRight1;
							break;
						}
					}
					if (rightFishStyle.equals("1")) {
						fish = fishRight1;
					} else if (rightFishStyle.equals("2")) {
						fish = fishRight2;
					} else if (rightFishStyle.equals("3")) {
						fish = fishRight3;
					} else if (rightFishStyle.equals("4")) {
						fish = fishRight4;
					} else if (rightFishStyle.equals("5")) {
						fish = fishRight5;
					}
					LeftDriftSprite leftDriftingSprite = new LeftDriftSprite(fish, surfaceHeight, surfaceWidth);
					rightFishList.add(leftDriftingSprite);
				}
			}
		}
		SurfaceHolder holder = null;
		Canvas canvas = null;
		try {
			holder = getSurfaceHolder();
			canvas = holder.lockCanvas();
			drawBackground(canvas);
			// Only the first min(maxBubbles, size) sprites are updated and drawn. A sprite flagged
			// active by onDown is steered relative to the last touch instead of making its normal
			// move. Example: with maxBubbles 10 and 37 sprites, indices 0 to 9 are drawn.
			if (bubbleMode == 0) {
				int min = Math.min(maxBubbles, downwardBubbleList.size());
				for (int i = 0; i < min; i++) {
					VerticalFallSprite verticalFallingSprite = (VerticalFallSprite) downwardBubbleList
							.get(i);
					if (verticalFallingSprite.isActive()) {
						verticalFallingSprite.steerAwayFrom(touchX, touchY);
					} else {
						verticalFallingSprite.advance();
					}
					verticalFallingSprite.draw(canvas, paint);
				}
			} else if (bubbleMode == 1) {
				int min = Math.min(maxBubbles, upwardBubbleList.size());
				for (int i = 0; i < min; i++) {
					FallingSprite fallingSprite = (FallingSprite) upwardBubbleList.get(i);
					if (fallingSprite.isActive()) {
						fallingSprite.update(touchX, touchY);
					} else {
						fallingSprite.step();
					}
					fallingSprite.draw(canvas, paint);
				}
			}
			// maxFish caps the fish the same way. In mode 2 leftFishList is drawn first, so its
			// fish lie under those of rightFishList.
			if (fishMode == 0) {
				int min = Math.min(maxFish, leftFishList.size());
				for (int i = 0; i < min; i++) {
					RightDriftSprite rightDriftingSprite = (RightDriftSprite) leftFishList.get(i);
					if (rightDriftingSprite.isActive()) {
						rightDriftingSprite.steerAwayFrom(touchX, touchY);
					} else {
						rightDriftingSprite.advance();
					}
					rightDriftingSprite.draw(canvas, paint);
				}
			} else if (fishMode == 1) {
				int min = Math.min(maxFish, rightFishList.size());
				for (int i = 0; i < min; i++) {
					LeftDriftSprite leftDriftingSprite = (LeftDriftSprite) rightFishList.get(i);
					if (leftDriftingSprite.isActive()) {
						leftDriftingSprite.steerAwayFrom(touchX, touchY);
					} else {
						leftDriftingSprite.advance();
					}
					leftDriftingSprite.draw(canvas, paint);
				}
			} else if (fishMode == 2) {
				int min = Math.min(maxFish, leftFishList.size());
				for (int i = 0; i < min; i++) {
					RightDriftSprite rightDriftingSprite = (RightDriftSprite) leftFishList.get(i);
					if (rightDriftingSprite.isActive()) {
						rightDriftingSprite.steerAwayFrom(touchX, touchY);
					} else {
						rightDriftingSprite.advance();
					}
					rightDriftingSprite.draw(canvas, paint);
				}
				min = Math.min(maxFish, rightFishList.size());
				for (int i = 0; i < min; i++) {
					LeftDriftSprite leftDriftingSprite = (LeftDriftSprite) rightFishList.get(i);
					if (leftDriftingSprite.isActive()) {
						leftDriftingSprite.steerAwayFrom(touchX, touchY);
					} else {
						leftDriftingSprite.advance();
					}
					leftDriftingSprite.draw(canvas, paint);
				}
			}
		} catch (Exception e) {
			// If locking throws or gives no canvas, the method returns before queuing another
			// message, so no further frame is scheduled from here. If drawing throws, the locked
			// canvas is still posted below and the next frame queued.
			e.printStackTrace();
			if (canvas == null)
				return;
		}
		// The next message is queued only after the canvas is posted; if posting throws, nothing
		// more is queued from here.
		try {
			holder.unlockCanvasAndPost(canvas);
			frameHandler.sendEmptyMessageDelayed(0, frameDelay);
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Paints the masked photo and then the frame over it at frameX, frameY, on the canvas that
	 * drawBackground stored. updateLayout scaled and tilted both with the same steps, so they
	 * share one origin. A failure is printed and the frame is skipped.
	 */
	public void drawOverlay() {
		try {
			currentCanvas.drawBitmap(frameOverlay, frameX, frameY, paint);
			currentCanvas.drawBitmap(frameBitmap, frameX, frameY, paint);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keys "0" to "4" store one of five frame images in the static MyWallpaperService.frameBitmap,
	 * and other keys keep the previous one. updateLayout reads that field, so it has to run after
	 * the assignment.
	 */
	public void loadFrame(String name) {
		if (name.equals("0")) {
			MyWallpaperService.frameBitmap = BitmapFactory.decodeResource(wallpaperService.getResources(), R.drawable.frame1);
		}
		if (name.equals("1")) {
			MyWallpaperService.frameBitmap = BitmapFactory.decodeResource(wallpaperService.getResources(), R.drawable.frame2);
		}
		if (name.equals("2")) {
			MyWallpaperService.frameBitmap = BitmapFactory.decodeResource(wallpaperService.getResources(), R.drawable.frame3);
		}
		if (name.equals("3")) {
			MyWallpaperService.frameBitmap = BitmapFactory.decodeResource(wallpaperService.getResources(), R.drawable.frame4);
		}
		if (name.equals("4")) {
			MyWallpaperService.frameBitmap = BitmapFactory.decodeResource(wallpaperService.getResources(), R.drawable.frame5);
		}
		updateLayout();
	}

	/**
	 * Rebuilds the framed photo: it reads the screen size, places the frame, decodes the chosen
	 * photo and the mask, and cuts the photo to the mask at the frame image's size. It then scales
	 * and tilts both images. It reads MyWallpaperService.frameBitmap and framePosition, so both
	 * must be set first, and it runs after every settings change.
	 */
	public void updateLayout() {
		windowManager = (WindowManager) wallpaperService.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		metrics = new DisplayMetrics();
		defaultDisplay.getMetrics(metrics);
		density = metrics.density;
		screenWidth = defaultDisplay.getWidth();
		screenHeight = defaultDisplay.getHeight();
		// These int locals shadow the float fields and set the target size of the frame images.
		int screenWidth = (int) this.screenWidth;
		int screenHeight = (int) this.screenHeight;

		// The left edge is always a quarter of the screen width, so a frame half the screen wide
		// is centred; the position key only moves it down. Example: on a 1080x1920 screen with
		// position "2", frameX is 270 and frameY is 960, and a 640-high frame ends at y 1600.
		// Other keys keep the previous position.
		if (MyWallpaperService.framePosition.equals("0")) {
			frameX = (int) (this.screenWidth / 4);
			frameY = (int) (this.screenHeight / 12);
		} else if (MyWallpaperService.framePosition.equals("1")) {
			frameX = (int) (this.screenWidth / 4);
			frameY = (int) (this.screenHeight / 3);
		} else if (MyWallpaperService.framePosition.equals("2")) {
			frameX = (int) (this.screenWidth / 4);
			frameY = (int) (this.screenHeight / 2);
		}
		// A 10 degree turn about (5,5). Bitmap.createBitmap with this matrix returns a bitmap
		// large enough for the turned corners, so the tilted images come out slightly larger than
		// the scaled size.
		rotateMatrix = new Matrix();
		rotateMatrix.postRotate(10, 5, 5);
		
		photoBitmap = BitmapFactory.decodeResource(wallpaperService.getResources(), R.drawable.demo_image);
		maskBitmap = BitmapFactory.decodeResource(wallpaperService.getResources(), R.drawable.mask_drawable_new);
		
		// The photo path comes from settings; when no file exists there, photoBitmap keeps the
		// demo image decoded above.
		String imagePath = WallpaperSettings.getPrefValue(WallpaperSettings.selectedPhotoKey, wallpaperService);
		if (imagePath.length()<=0 && imagePath == null)
		{
			photoBitmap = BitmapFactory.decodeResource(wallpaperService.getResources(), R.drawable.demo_image);
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			File file = new File(imagePath);
			if (file.exists()) {
				photoBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			}
			// A file that cannot be read or decoded leaves the demo image in the frame.
			if (photoBitmap == null) {
				photoBitmap = BitmapFactory.decodeResource(wallpaperService.getResources(), R.drawable.demo_image);
			}
		}
		
		// scaling photo to frame
		photoBitmap = Bitmap.createScaledBitmap(photoBitmap, MyWallpaperService.frameBitmap.getWidth(), MyWallpaperService.frameBitmap.getHeight(), true);
		// The photo is stretched to the frame image's pixel size and drawn into a transparent
		// ARGB_8888 bitmap of the same size, so later scaling treats photo and frame alike.
		frameOverlay = Bitmap.createBitmap(MyWallpaperService.frameBitmap.getWidth(), MyWallpaperService.frameBitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		// the mask keeps only the part of the photo that fits inside the frame
		Canvas overlayCanvas = new Canvas(frameOverlay);
		// DST_IN keeps the photo already on the canvas and multiplies its alpha by the mask's
		// alpha, so photo pixels under transparent mask pixels disappear. This local paint shadows
		// the field used for drawing.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		overlayCanvas.drawBitmap(photoBitmap, 0, 0, null);
		overlayCanvas.drawBitmap(maskBitmap, 0, 0, paint);
		paint.setXfermode(null);
		// The photo is scaled to half the screen width by a third of its height and then tilted;
		// the frame below gets the same two steps, so the two stay aligned when drawn at one
		// origin.
		frameOverlay = Bitmap.createScaledBitmap(frameOverlay, screenWidth/2, screenHeight/3, true);
		frameOverlay = Bitmap.createBitmap(frameOverlay, 0, 0, screenWidth/2, screenHeight/3, rotateMatrix, true);
		// The copy is ARGB_8888 whatever the resource decoded to. The static frame keeps its full
		// size, because scaling returns a new bitmap and leaves the source unchanged.
		frameBitmap = Bitmap.createBitmap(MyWallpaperService.frameBitmap.getWidth(), MyWallpaperService.frameBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
		Canvas canvasFrame = new Canvas(frameBitmap);
		canvasFrame.drawBitmap(MyWallpaperService.frameBitmap, 0, 0, null);
		frameBitmap = Bitmap.createScaledBitmap(frameBitmap, screenWidth/2, screenHeight/3, true);
		frameBitmap = Bitmap.createBitmap(frameBitmap, 0, 0, screenWidth/2, screenHeight/3, rotateMatrix, true);
	}

	/**
	 * Loads the sprite images once, resets the animation state, reads every setting, registers for
	 * changes and builds the frame images. The saved background and frame style are applied later,
	 * in onSurfaceCreated, once the surface size is known.
	 */
	@Override
	public void onCreate(SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder);
		System.out.println("Engine: onCreate");

		upwardBubbleList = new ArrayList();
		downwardBubbleList = new ArrayList();
		leftFishList = new ArrayList();
		rightFishList = new ArrayList();
		bubble1 = BitmapFactory.decodeResource(wallpaperService.getResources(), R.drawable.bubble1);
		bubble2 = BitmapFactory.decodeResource(wallpaperService.getResources(), R.drawable.bubble2);
		bubble3 = BitmapFactory.decodeResource(wallpaperService.getResources(), R.drawable.bubble3);
		bubble4 = BitmapFactory.decodeResource(wallpaperService.getResources(), R.drawable.bubble4);
		bubble5 = BitmapFactory.decodeResource(wallpaperService.getResources(), R.drawable.bubble5);
		fishLeft1 = BitmapFactory.decodeResource(wallpaperService.getResources(), R.drawable.fish_left_1);
		fishLeft2 = BitmapFactory.decodeResource(wallpaperService.getResources(), R.drawable.fish_left_2);
		fishLeft3 = BitmapFactory.decodeResource(wallpaperService.getResources(), R.drawable.fish_left_3);
		fishLeft4 = BitmapFactory.decodeResource(wallpaperService.getResources(), R.drawable.fish_left_4);
		fishLeft5 = BitmapFactory.decodeResource(wallpaperService.getResources(), R.drawable.fish_left_5);
		fishRight1 = BitmapFactory.decodeResource(wallpaperService.getResources(), R.drawable.fish_right_1);
		fishRight2 = BitmapFactory.decodeResource(wallpaperService.getResources(), R.drawable.fish_right_2);
		fishRight3 = BitmapFactory.decodeResource(wallpaperService.getResources(), R.drawable.fish_right_3);
		fishRight4 = BitmapFactory.decodeResource(wallpaperService.getResources(), R.drawable.fish_right_4);
		fishRight5 = BitmapFactory.decodeResource(wallpaperService.getResources(), R.drawable.fish_right_5);
		DisplayMetrics outMetrics = new DisplayMetrics();
		appWindowManager.getDefaultDisplay().getMetrics(outMetrics);
		screenHeight = outMetrics.heightPixels;
		screenWidth = outMetrics.widthPixels;

		// Screen size
		windowManager = (WindowManager) wallpaperService.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// This second read replaces the first, so the final screenWidth and screenHeight come from
		// Display.getWidth and getHeight.
		display = windowManager.getDefaultDisplay();
		metrics = new DisplayMetrics();
		defaultDisplay.getMetrics(metrics);

		density = metrics.density;
		screenWidth = defaultDisplay.getWidth();
		screenHeight = defaultDisplay.getHeight();
		
		// The scroll starts with the unflipped background moving right by one pixel per frame.
		scrollX = 0;
		scrollStep = 1;
		swapped = false;
		flipMatrix = new Matrix();
		flipMatrix.setScale(-1, 1);
		paint = new Paint();
		paint.setAntiAlias(true);
		// Set to -1 so that the first increment in animate lands on 0 and spawns sprites at once.
		frameCount = -1;
		random = new Random();
		gestureDetector = new GestureDetector(this);
		touchX = -1;
		touchY = -1;

		SharedPreferences prefService = PreferenceManager.getDefaultSharedPreferences(wallpaperService);
		prefService.registerOnSharedPreferenceChangeListener(this);

		// Numeric settings are stored as strings and parsed with Integer.parseInt, so they must
		// hold decimal integers. Bubble speed becomes the frame delay for the whole animation.
		String speed = prefService.getString(WallpaperSettings.bubbleSpeedKey, "20");
		String number = prefService.getString(WallpaperSettings.bubbleNumberKey, "10");
		frameDelay = Integer.parseInt(speed);
		maxBubbles = Integer.parseInt(number);
		bubbleStyle = prefService.getString(WallpaperSettings.bubbleImageKey, "0");

		speed = prefService.getString(WallpaperSettings.fishSpeedKey, "20");
		number = prefService.getString(WallpaperSettings.fishNumberKey, "10");
		fishSpeed = Integer.parseInt(speed);
		maxFish = Integer.parseInt(number);
		leftFishStyle = prefService.getString(WallpaperSettings.fishLeftImageKey, "0");
		rightFishStyle = prefService.getString(WallpaperSettings.fishRightImageKey, "0");

		backgroundType = prefService.getString(WallpaperSettings.backgroundKey, "0");
		frameStyle = prefService.getString(WallpaperSettings.frameKey, "0");
		MyWallpaperService.framePosition = prefService.getString(WallpaperSettings.framePositionKey, "2");
		
		// Any bubble direction other than "0" means mode 1. An unrecognised fish direction leaves
		// fishMode at its field default of 0.
		String bubbleMode = prefService.getString(WallpaperSettings.bubbleDirectionKey, "1");
		if (bubbleMode.equals("0"))
			this.bubbleMode = 0;
		else
			this.bubbleMode = 1;
		String fishMode = prefService.getString(WallpaperSettings.fishDirectionKey, "2");
		if (fishMode.equals("0"))
			this.fishMode = 0;
		else if (fishMode.equals("1"))
			this.fishMode = 1;
		else if (fishMode.equals("2"))
			this.fishMode = 2;
		// Touch delivery must be enabled for onTouchEvent to receive events and pass them to the
		// gesture detector.
		setTouchEventsEnabled(true);
		// The default frame is stored before updateLayout, which reads its size.
		MyWallpaperService.frameBitmap = BitmapFactory.decodeResource(wallpaperService.getResources(), R.drawable.frame1);
		
		updateLayout();
	}

	/**
	 * Queued message 0 is removed and the settings listener is unregistered before the sprite
	 * images are recycled, so no later frame or settings callback reaches this engine's state.
	 */
	@Override
	public void onDestroy() {
		System.out.println("Engine: onDestroy");
		frameHandler.removeMessages(0);
		PreferenceManager.getDefaultSharedPreferences(wallpaperService).unregisterOnSharedPreferenceChangeListener(this);
		// The sprite images are loaded once, in onCreate, so they are recycled here and not with
		// the surface, which the host may create again for this engine.
		if (bubble1 != null) {
			bubble1.recycle();
			bubble1 = null;
		}
		if (bubble2 != null) {
			bubble2.recycle();
			bubble2 = null;
		}
		if (bubble3 != null) {
			bubble3.recycle();
			bubble3 = null;
		}
		if (bubble4 != null) {
			bubble4.recycle();
			bubble4 = null;
		}
		if (bubble5 != null) {
			bubble5.recycle();
			bubble5 = null;
		}
		if (fishLeft1 != null) {
			fishLeft1.recycle();
			fishLeft1 = null;
		}
		if (fishLeft2 != null) {
			fishLeft2.recycle();
			fishLeft2 = null;
		}
		if (fishLeft3 != null) {
			fishLeft3.recycle();
			fishLeft3 = null;
		}
		if (fishLeft4 != null) {
			fishLeft4.recycle();
			fishLeft4 = null;
		}
		if (fishLeft5 != null) {
			fishLeft5.recycle();
			fishLeft5 = null;
		}
		if (fishRight1 != null) {
			fishRight1.recycle();
			fishRight1 = null;
		}
		if (fishRight2 != null) {
			fishRight2.recycle();
			fishRight2 = null;
		}
		if (fishRight3 != null) {
			fishRight3.recycle();
			fishRight3 = null;
		}
		if (fishRight4 != null) {
			fishRight4.recycle();
			fishRight4 = null;
		}
		if (fishRight5 != null) {
			fishRight5.recycle();
			fishRight5 = null;
		}
		super.onDestroy();
	}

	/**
	 * Records the touch point and flags every inactive sprite whose centre lies within 80 px of it
	 * on both axes. getX and getY give the top-left corner, so half the bitmap size is added.
	 * Example: a 40x40 sprite at (100,200) has its centre at (120,220); a touch at (190,250) is 70
	 * and 30 away and flags it, but a touch at (201,220) is 81 away and does not. A touch at
	 * exactly the centre's x is skipped. All four lists are checked, up to their max counts,
	 * whatever the modes.
	 */
	@Override
	public boolean onDown(MotionEvent motionEvent) {
		touchX = motionEvent.getX();
		touchY = motionEvent.getY();
		int min = Math.min(maxBubbles, upwardBubbleList.size());
		for (int i = 0; i < min; i++) {
			FallingSprite fallingSprite = (FallingSprite) upwardBubbleList.get(i);
			float centreX = (fallingSprite.getBitmap().getWidth() / 2.0f) + fallingSprite.getX();
			float centreY = (fallingSprite.getBitmap().getHeight() / 2.0f) + fallingSprite.getY();
			if (!fallingSprite.isActive() && Math.abs(centreX - touchX) <= 80 && Math.abs(centreY - touchY) <= 80
					&& centreX != touchX) {
				fallingSprite.setActive(true);
			}
		}
		min = Math.min(maxBubbles, downwardBubbleList.size());
		for (int i = 0; i < min; i++) {
			VerticalFallSprite verticalFallingSprite = (VerticalFallSprite) downwardBubbleList
					.get(i);
			float centreX = (verticalFallingSprite.getBitmap().getWidth() / 2.0f) + verticalFallingSprite.getX();
			float centreY = (verticalFallingSprite.getBitmap().getHeight() / 2.0f) + verticalFallingSprite.getY();
			if (!verticalFallingSprite.isActive() && Math.abs(centreX - touchX) <= 80
					&& Math.abs(centreY - touchY) <= 80 && centreX != touchX) {
				verticalFallingSprite.setActive(true);
			}
		}
		min = Math.min(maxFish, leftFishList.size());
		for (int i = 0; i < min; i++) {
			RightDriftSprite rightDriftingSprite = (RightDriftSprite) leftFishList.get(i);
			float centreX = (rightDriftingSprite.getBitmap().getWidth() / 2.0f) + rightDriftingSprite.getX();
			float centreY = (rightDriftingSprite.getBitmap().getHeight() / 2.0f) + rightDriftingSprite.getY();
			if (!rightDriftingSprite.isActive() && Math.abs(centreX - touchX) <= 80 && Math.abs(centreY - touchY) <= 80
					&& centreX != touchX) {
				rightDriftingSprite.setActive(true);
			}
		}
		min = Math.min(maxFish, rightFishList.size());
		for (int i = 0; i < min; i++) {
			LeftDriftSprite leftDriftingSprite = (LeftDriftSprite) rightFishList.get(i);
			float centreX = (leftDriftingSprite.getBitmap().getWidth() / 2.0f) + leftDriftingSprite.getX();
			float centreY = (leftDriftingSprite.getBitmap().getHeight() / 2.0f) + leftDriftingSprite.getY();
			if (!leftDriftingSprite.isActive() && Math.abs(centreX - touchX) <= 80 && Math.abs(centreY - touchY) <= 80
					&& centreX != touchX) {
				leftDriftingSprite.setActive(true);
			}
		}
		return true;
	}

	/**
	 * Flings, scrolls, long presses and taps do nothing; only the down event affects sprites.
	 */
	@Override
	public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float vX, float vY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent motionEvent) {
	}

	/**
	 * The host reports home-screen paging here, and the horizontal pixel offset is kept in
	 * pixelOffsetX.
	 */
	@Override
	public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
			int xPixelOffset, int yPixelOffset) {
		super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
		System.out.println("xPixelOffset: "+xPixelOffset+", yPixelOffset: "+yPixelOffset);
		pixelOffsetX = xPixelOffset;
	}

	@Override
	public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float vX, float vY) {
		return false;
	}

	/**
	 * Applies one changed setting. Bubble keys and the other keys are checked in two separate
	 * chains, and updateLayout runs after every key, so each change decodes the photo, mask and
	 * frame again. A new image style empties the matching list so that new sprites use the new
	 * image, while a direction change keeps existing sprites. The background key needs the surface
	 * size from onSurfaceCreated.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (key.equals(WallpaperSettings.bubbleSpeedKey)) {
			String speed = prefs.getString(key, "20");
			frameDelay = Integer.parseInt(speed);
		} else if (key.equals(WallpaperSettings.bubbleNumberKey)) {
			String number = prefs.getString(key, "10");
			maxBubbles = Integer.parseInt(number);
		} else if (key.equals(WallpaperSettings.bubbleDirectionKey)) {
			String mode = prefs.getString(key, "1");
			if (mode.equals("0"))
				bubbleMode = 0;
			else
				bubbleMode = 1;
		} else if (key.equals(WallpaperSettings.bubbleImageKey)) {
			bubbleStyle = prefs.getString(key, "0");
			// Changing the bubble image clears both bubble lists so that new bubbles use the new style.
			upwardBubbleList.removeAll(upwardBubbleList);
			downwardBubbleList.removeAll(downwardBubbleList);
		}
		if (key.equals(WallpaperSettings.fishSpeedKey)) {
			String speed = prefs.getString(key, "20");
			fishSpeed = Integer.parseInt(speed);
		} else if (key.equals(WallpaperSettings.fishNumberKey)) {
			String number = prefs.getString(key, "10");
			maxFish = Integer.parseInt(number);
		} else if (key.equals(WallpaperSettings.fishDirectionKey)) {
			String mode = prefs.getString(key, "2");
			if (mode.equals("0"))
				fishMode = 0;
			else if (mode.equals("1"))
				fishMode = 1;
			else if (mode.equals("2"))
				fishMode = 2;
		} else if (key.equals(WallpaperSettings.fishLeftImageKey)) {
			leftFishStyle = prefs.getString(key, "0");
			// Fish are spawned again into the emptied list, one on every tenth frame.
			leftFishList.removeAll(leftFishList);
		} else if (key.equals(WallpaperSettings.fishRightImageKey)) {
			rightFishStyle = prefs.getString(key, "0");
			rightFishList.removeAll(rightFishList);
		} else if (key.equals(WallpaperSettings.backgroundKey)) {
			backgroundType = prefs.getString(key, "0");
			loadBackground(backgroundType);
		} else if (key.equals(WallpaperSettings.frameKey)) {
			frameStyle = prefs.getString(key, "0");
			// loadFrame already calls updateLayout, so this key rebuilds the frame images twice.
			loadFrame(frameStyle);
		} else if (key.equals(WallpaperSettings.framePositionKey)) {
			// The new position takes effect through the updateLayout call after the chains.
			MyWallpaperService.framePosition = prefs.getString(key, "2");		
		}
		updateLayout();		
	}

	@Override
	public void onShowPress(MotionEvent motionEvent) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent motionEvent) {
		return false;
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		super.onSurfaceChanged(holder, format, width, height);
	}

	/**
	 * Locks the canvas only to learn the surface size, which loadBackground and every new sprite
	 * depend on. It then builds the background and frame images, releases the lock, and sends the
	 * first message to frameHandler. The lock is released first because another lockCanvas on this
	 * holder cannot succeed while it is held.
	 */
	@Override
	public void onSurfaceCreated(SurfaceHolder holder) {
		super.onSurfaceCreated(holder);
		System.out.println("Engine: onSurfaceCreate");

		Canvas canvas = holder.lockCanvas();
		surfaceHeight = canvas.getHeight();
		surfaceWidth = canvas.getWidth();
		System.out.println("Width = " + surfaceWidth + ", Height = " + surfaceHeight);
		
		loadBackground(backgroundType);
		loadFrame(frameStyle);
		holder.unlockCanvasAndPost(canvas);
		frameHandler.sendEmptyMessage(0);
	}

	/**
	 * Queued message 0 is removed before the background bitmaps are recycled and nulled;
	 * onSurfaceCreated rebuilds them if a surface arrives again.
	 */
	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder) {
		frameHandler.removeMessages(0);
		if (cachedBitmap != null) {
			cachedBitmap.recycle();
			cachedBitmap = null;
		}
		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		if (flippedBackground != null) {
			flippedBackground.recycle();
			flippedBackground = null;
		}
		super.onSurfaceDestroyed(holder);
	}

	/**
	 * Each touch is forwarded to the gesture detector, which calls onDown and the other listener
	 * methods of this engine.
	 */
	@Override
	public void onTouchEvent(MotionEvent motionEvent) {
		super.onTouchEvent(motionEvent);
		gestureDetector.onTouchEvent(motionEvent);
	}

}
