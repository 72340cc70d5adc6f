package com.velmedex.kidscartoons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Plays a sprite sheet: frames of width x height side by side, stepped at fps and placed by the
 * direction codes of AnimationConfig, the way ImageAnimation places its image.
 */
public class SpriteAnimation extends ImageAnimation {

    // the time of the last frame step
    private long frameTicker;

    public SpriteAnimation(Context context, Bitmap bitmap, int x, int y, int width, int height, int fps, int frames, int direction) {
        super(bitmap, new int[]{x}, new int[]{y}, fps, direction);
        setFrameNr(frames);
        setSpriteWidth(width);
        setSpriteHeight(height);
        setSourceRect(new Rect(0, 0, width, height));
    }

    /*
     * Steps to the next frame of the sheet once the frame period has passed.
     */
    @Override
    public void update(long gameTime) {
        if (gameTime > frameTicker + getFramePeriod()) {
            frameTicker = gameTime;
            setCurrentFrame((getCurrentFrame() + 1) % getFrameNr());
            getSourceRect().left = getCurrentFrame() * getSpriteWidth();
            getSourceRect().right = getSourceRect().left + getSpriteWidth();
        }
    }

    /*
     * Draws the current frame to the screen
     */
    @Override
    public void draw(Canvas canvas) {
        width = canvas.getWidth();
        height = canvas.getHeight();
        int left = getX();
        int top = getY();
        canvas.drawBitmap(getBitmap(), getSourceRect(),
                new Rect(left, top, left + getSpriteWidth(), top + getSpriteHeight()), null);
    }
}
