package com.velmedex.kidscartoons;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Bubbles canvas. A touch blows a bubble, a circle in the pen's colour and width, and fade()
 * washes what is drawn toward the background colour. Paint, clear, background colour and
 * screenshot are MyCustomView's.
 */
public class MyBubbleView extends MyCustomView {

	/** Alpha of the background colour laid over the drawing on each fade. */
	private static final int FADE_ALPHA = 0x20;

	private Paint mFadePaint = new Paint();

	public MyBubbleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP) {
			mCanvas.drawCircle(event.getX(), event.getY(), getPaint().getStrokeWidth(), getPaint());
			invalidate();
		}
		return true;
	}

	public void fade() {
		mFadePaint.setColor(bgColor);
		mFadePaint.setAlpha(FADE_ALPHA);
		mCanvas.drawPaint(mFadePaint);
		invalidate();
	}
}
