/*
 * A finger-drawing View that paints strokes over a guide picture chosen by the shared statics
 * `RhymeConstants.SELECTED_CATEGORY` and `currentIndex`. Guide bitmaps are fetched through
 * ImageUtilities' memory cache, keyed by resource id, and decoded only when missing. Touch events
 * build a smoothed Path in `mPath`, which is copied into the off-screen `mBitmap` when the finger
 * lifts. `onDraw` layers white, then the guide, then the committed bitmap, then the live path.
 * `resetDrawing` does nothing until `onSizeChanged` has created the off-screen canvas.
 */
package com.velmedex.kidscartoons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MyBoardPanel extends View {

	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Path mPath;
	private Paint mBitmapPaint;
	private Paint mPaint;
	private Bitmap letterBitmap;
	private static final float MINP = 0.25f;
	private static final float MAXP = 0.75f;
	/**
	 * `setDrawingColor` indexes this array, so valid indices are 0–6.
	 */
	private String[] paintColors = { "#0000ff", "#ff0000", "#000000",
			"#53933f", "#6a3ab2", "#bb6008", "#ffffff" };
	private Context context;
	// Guide pictures, indexed like HandWriting's labels: row 0 holds the letters A-Z, row 1 the
	// numbers One-Ten, picked by RhymeConstants.SELECTED_CATEGORY.
	private int[][] icons = {
			{ R.drawable.guide_a, R.drawable.guide_b, R.drawable.guide_c, R.drawable.guide_d,
			R.drawable.guide_e, R.drawable.guide_f, R.drawable.guide_g, R.drawable.guide_h,
			R.drawable.guide_i, R.drawable.guide_j, R.drawable.guide_k, R.drawable.guide_l,
			R.drawable.guide_m, R.drawable.guide_n, R.drawable.guide_o, R.drawable.guide_p,
			R.drawable.guide_q, R.drawable.guide_r, R.drawable.guide_s, R.drawable.guide_t,
			R.drawable.guide_u, R.drawable.guide_v, R.drawable.guide_w, R.drawable.guide_x,
			R.drawable.guide_y, R.drawable.guide_z },
			{ R.drawable.one, R.drawable.two, R.drawable.three, R.drawable.four, R.drawable.five,
			R.drawable.six, R.drawable.seven, R.drawable.eight, R.drawable.nine, R.drawable.ten } };
	/**
	 * Top offset of the guide picture: 0 for category 1, and 100dp otherwise.
	 */
	int ygap = (int) (100 * AnimationConfig.dp);

	public MyBoardPanel(Context c, AttributeSet attrs) {
		super(c, attrs);
		this.context = c;
		mPath = new Path();
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.RED);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(12);
		if (RhymeConstants.SELECTED_CATEGORY == 1) {
			ygap = 0;
		} else {
			ygap = (int) (100 * AnimationConfig.dp);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A new blank bitmap is made on each size change, so committed strokes do not survive a
		// resize.
		mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		// The cache key is the resource id written as a decimal string.
		letterBitmap = ImageUtilities.getBitmapFromMemCache(context,
				icons[RhymeConstants.SELECTED_CATEGORY][RhymeConstants.currentIndex] + "");
		if (letterBitmap == null) {
			letterBitmap = BitmapFactory.decodeResource(getResources(),
					icons[RhymeConstants.SELECTED_CATEGORY][RhymeConstants.currentIndex]);
			ImageUtilities.addBitmapToMemoryCache(
					icons[RhymeConstants.SELECTED_CATEGORY][RhymeConstants.currentIndex] + "",
					letterBitmap);
		}

		Rect src = new Rect(0, 0, letterBitmap.getWidth(),
				letterBitmap.getHeight());

		// The guide is centred horizontally. For example, a 200px-wide bitmap at 1.5× on a 1080px
		// canvas is 300px wide with x = 390; tablets use 2× in category 0, and 2.5× with a 100dp
		// top offset in category 1.
		int width = (int) (letterBitmap.getWidth() * 1.5);
		int x = (canvas.getWidth() - width) / 2;
		Rect r;
		if (RhymeConstants.SELECTED_CATEGORY == 1) {
			if (Helpers.isTablet(context)) {
				width = (int) (letterBitmap.getWidth() * 2.5);
				x = (canvas.getWidth() - width) / 2;
				// This assignment persists, so `resetDrawing` later uses the 100dp offset too.
				ygap = (int) (100 * AnimationConfig.dp);
				r = new Rect(x, ygap, x
						+ (int) (letterBitmap.getWidth() * 2.5), ygap
						+ (int) (letterBitmap.getHeight() * 2.5));
			} else {
				r = new Rect(x, ygap, x
						+ (int) (letterBitmap.getWidth() * 1.5), ygap
						+ (int) (letterBitmap.getHeight() * 1.5));
			}
		} else {
			if (Helpers.isTablet(context)) {
				width = letterBitmap.getWidth() * 2;
				x = (canvas.getWidth() - width) / 2;
				r = new Rect(x, ygap, x + letterBitmap.getWidth() * 2, ygap
						+ letterBitmap.getHeight() * 2);
			} else {
				width = (int) (letterBitmap.getWidth() * 1.5);
				x = (canvas.getWidth() - width) / 2;
				r = new Rect(x, ygap, x
						+ (int) (letterBitmap.getWidth() * 1.5), ygap
						+ (int) (letterBitmap.getHeight() * 1.5));
			}
		}
		canvas.drawBitmap(letterBitmap, src, r, null);
		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		canvas.drawPath(mPath, mPaint);
	}

	private float mX, mY;
	/**
	 * Moves under 4 pixels on both axes are ignored, which keeps the path from gaining tiny
	 * segments.
	 */
	private static final float TOUCH_TOLERANCE = 4;

	private void touch_start(float x, float y) {
		mPath.reset();
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
	}

	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// The previous point is used as the control point and the midpoint as the end, which
			// smooths corners; moving from (0,0) to (10,0) ends the curve at (5,0).
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
		}
	}

	private void touch_up() {
		// Ending the path at the last kept point covers moves that fell below the tolerance.
		mPath.lineTo(mX, mY);
		// commit the path to our offscreen
		mCanvas.drawPath(mPath, mPaint);
		// kill this so we don't double draw
		mPath.reset();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touch_start(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			touch_move(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			touch_up();
			invalidate();
			break;
		}
		// Returning true keeps move and up events coming after the down.
		return true;
	}

	public void resetDrawing(int pos) {
		// `mCanvas` is null until the first `onSizeChanged`. Once it exists, this paints white
		// over every committed stroke and redraws the guide at 1.5× with the current top offset.
		if (mCanvas != null) {
			mCanvas.drawColor(Color.WHITE);
			letterBitmap = ImageUtilities.getBitmapFromMemCache(context,
					icons[RhymeConstants.SELECTED_CATEGORY][pos] + "");
			if (letterBitmap == null) {
				letterBitmap = BitmapFactory.decodeResource(getResources(),
						icons[RhymeConstants.SELECTED_CATEGORY][RhymeConstants.currentIndex]);
				ImageUtilities.addBitmapToMemoryCache(
						icons[RhymeConstants.SELECTED_CATEGORY][pos] + "", letterBitmap);
			}

			Rect src = new Rect(0, 0, letterBitmap.getWidth(),
					letterBitmap.getHeight());

			int width = (int) (letterBitmap.getWidth() * 1.5);
			int x = (mCanvas.getWidth() - width) / 2;

			Rect r = new Rect(x, ygap, x + (int) (letterBitmap.getWidth() * 1.5),
					ygap + (int) (letterBitmap.getHeight() * 1.5));
			mCanvas.drawBitmap(letterBitmap, src, r, null);
			invalidate();
		}

	}

	public void setDrawingColor(int index) {
		// The colour applies to later strokes; lines already committed keep their colour.
		mPaint.setColor(Color.parseColor(paintColors[index]));

	}

}
