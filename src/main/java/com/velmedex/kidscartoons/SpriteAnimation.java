package com.velmedex.kidscartoons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Plays a sprite sheet: frames of width x height side by side, stepped at fps and placed by the
 * direction codes of AnimationConfig, as ImageAnimation places its image.
 */
public class SpriteAnimation {
    
    private static final String TAG = SpriteAnimation.class.getSimpleName();
    
    private Context context;

    // the animation's sprite sheet
    private Bitmap bitmap;    

    // the rectangle to be drawn from the sheet
    private Rect sourceRect;    

    // the number of frames in the animation
    private int frameNr;        

    // the current frame
    private int currentFrame;

    // the time of the last frame update
    private long frameTicker;

    // the milliseconds to wait until the next frame
    private int framePeriod;

    // the width of a frame in pixels
    private int spriteWidth;

    // the height of a frame in pixels
    private int spriteHeight;

    /**
     * A negative value means "not yet placed", as in ImageAnimation.
     */
    int xauto = -1;
    int yauto = -1;

    int direction;

    int fps;

    private int x;
    private int y;

    int width;
    int height;

    public SpriteAnimation(Context context, Bitmap bitmap, int x, int y, int width, int height, int fps, int frames, int direction) {
        this.context = context;
        this.bitmap = bitmap;
        this.x = x;
        this.y = y;
        this.currentFrame = 0;
        this.frameNr = frames;
        this.spriteWidth = width;
        this.spriteHeight = height;
        this.sourceRect = new Rect(0, 0, spriteWidth, spriteHeight);
        this.framePeriod = 1000 / fps;
        frameTicker = 0l;
        this.direction = direction;
        this.fps = fps;
    }

    /**
     * CENTER centres horizontally, LtoR moves right, RtoL moves left, and the others keep x.
     */
    private int getX() {
        int returnX = 0;
        switch (direction) {
            case AnimationConfig.CENTER:
                returnX = width / 2 - spriteWidth / 2;
                break;
            case AnimationConfig.LtoR:
                if (xauto < 0) {
                    xauto = 0;
                } else {
                    xauto += AnimationConfig.speed * fps / 2;
                    if (xauto - spriteWidth / 2 > width) {
                        xauto = -spriteWidth / 2;
                    }
                }
                returnX = xauto;
                break;
            case AnimationConfig.RtoL:
                if (xauto < 0) {
                    xauto = width - spriteWidth / 2;
                } else {
                    xauto -= AnimationConfig.speed * fps / 2;
                    if (xauto < -spriteWidth) {
                        xauto = width - spriteWidth / 2;
                    }
                }
                returnX = xauto;
                break;
            default:
                returnX = x;
                break;
        }
        return returnX;
    }
    
    /**
     * BtoT rises and TtoB falls as in ImageAnimation; the others keep y.
     */
    private int getY() {
        int returnY = 0;
        switch (direction) {
            case AnimationConfig.BtoT:
                if (yauto < 0) {
                    yauto = (int)(height - AnimationConfig.dp*150);
                } else {
                    yauto -= AnimationConfig.speed * fps;
                    if (yauto - 200f*AnimationConfig.dp < 0) {
                        yauto = (int)(height - AnimationConfig.dp*150);
                    }
                }
                returnY = yauto;
                break;
            case AnimationConfig.TtoB:
                if (yauto < 0) {
                    yauto = (int)(AnimationConfig.dp*50);
                } else {
                    yauto += AnimationConfig.speed * fps;
                    if (yauto + 125*AnimationConfig.dp > height) {
                        yauto = (int)(AnimationConfig.dp*50);
                    }
                }
                returnY = yauto;
                break;
            default:
                returnY = y;
                break;
        }
        return returnY;
    }

    /*
     * Steps to the next frame once framePeriod has passed.
     */
    public void update(long gameTime) {
        if(gameTime > frameTicker + framePeriod) {
            frameTicker = gameTime;
            currentFrame = (currentFrame + 1) % frameNr;
            sourceRect.left = currentFrame * spriteWidth;
            sourceRect.right = sourceRect.left + spriteWidth;
        }
    }

    /*
     * Draws the current frame to the screen 
     */
    public void draw(Canvas canvas) {
        width = canvas.getWidth();
        height = canvas.getHeight();
        int left = getX();
        int top = getY();
        Rect destRect = new Rect(left, top, left + spriteWidth, top + spriteHeight);
        canvas.drawBitmap(bitmap, sourceRect, destRect, null);
    }
}
