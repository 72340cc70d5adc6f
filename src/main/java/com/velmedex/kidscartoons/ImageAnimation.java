package com.velmedex.kidscartoons;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class ImageAnimation {
    
    private static final String TAG = ImageAnimation.class.getSimpleName();
    
    // the animation's bitmap
    private Bitmap bitmap;    

    // the rectangle to be drawn from the animation bitmap
    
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
     * Shared frame index into both x and y; update() wraps it by y.length, so x must be at least
     * as long as y.
     */
    int index = 0;
    
    /**
     * A negative value means "not yet placed"; any negative position restarts at the entry edge on
     * the next call.
     */
    int xauto = -1;
    int yauto = -1;

    int direction;

    int fps;

    private int[] x = null;
    private int[] y = null;

    int width;
    int height;
    /**
     * Constructor
     */
    public ImageAnimation(Bitmap bitmap, int[] x, int[] y, int fps, int direction) {
        this.bitmap = bitmap;

        this.x = x;
        this.y = y;
        this.currentFrame = 0;
        // Throws if x is null.
        this.frameNr = x.length;

        // set the width of a single frame
        this.spriteWidth = bitmap.getWidth();

        // set the height of a single frame
        this.spriteHeight = bitmap.getHeight();

        // set the rectangle to be drawn from the spritesheet
        this.sourceRect = new Rect(0, 0, spriteWidth, spriteHeight);

        // set the frame speed
        this.framePeriod = 1000 / fps;
        // Integer division, so fps 0 throws here, and fps 30 gives 33 ms, not 33.3.
        frameTicker = 0l;
        
        this.direction = direction;

        this.fps = fps;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Rect getSourceRect() {
        return sourceRect;
    }

    public void setSourceRect(Rect sourceRect) {
        this.sourceRect = sourceRect;
    }

    public int getFrameNr() {
        return frameNr;
    }

    public void setFrameNr(int frameNr) {
        this.frameNr = frameNr;
    }

    public int getCurrentFrame() {
        return currentFrame;
    }

    public void setCurrentFrame(int currentFrame) {
        this.currentFrame = currentFrame;
    }

    public int getFramePeriod() {
        return framePeriod;
    }

    public void setFramePeriod(int framePeriod) {
        this.framePeriod = framePeriod;
    }

    public int getSpriteWidth() {
        return spriteWidth;
    }

    public void setSpriteWidth(int spriteWidth) {
        this.spriteWidth = spriteWidth;
    }

    public int getSpriteHeight() {
        return spriteHeight;
    }

    public void setSpriteHeight(int spriteHeight) {
        this.spriteHeight = spriteHeight;
    }

    /**
     * CENTER centres horizontally, LtoR moves right, RtoL moves left, and any other direction reads
     * the x table.
     */
    public int getX() {
        int returnX = 0;
        switch (direction) {
            case AnimationConfig.CENTER:
                returnX = width / 2 - spriteWidth / 2;
                break;
            case AnimationConfig.LtoR:
                if (xauto < 0) {
                    xauto = 0;
                } else {
                    // This moves once per draw, not once per framePeriod: speed 2 at fps 10 moves
                    // 10 px per call.
                    xauto += AnimationConfig.speed * fps / 2;
                    if (xauto - spriteWidth / 2 > width) {
                        // This wrap value is negative, so the next call resets xauto to 0.
                        xauto = -spriteWidth / 2;
                    }
                }
                returnX = xauto;
                break;
            case AnimationConfig.RtoL:
                if (xauto < 0) {
                    xauto = width - spriteWidth / 2;
                    returnX = xauto;
                } else {
                    xauto -= AnimationConfig.speed * fps / 2;
                    if (xauto < -spriteWidth) {
                        xauto = width - spriteWidth / 2;
                    }
                    returnX = xauto;
                }
                break;
            default:
                returnX = x[index];
                break;
        }
        return returnX;
    }
    
    /**
     * BtoT rises from 150dp above the bottom, and TtoB falls from 50dp; each resets near the
     * opposite edge.
     */
    public int getY() {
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
                returnY = yauto ;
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
                returnY = yauto ;
                break;
            
            default:
                // The y table is used only while AnimationConfig.action is FLY.
                if (AnimationConfig.action == AnimationConfig.FLY) {
                    returnY = y[index];
                } else {
                    returnY = height-(int)(75*AnimationConfig.dp)-(height-spriteHeight)/2;
                }
                break;
        }
        return returnY;
    }

    /*
     * The update method for the bitmap.
     * The bitmap must know how to change itself.
     */
    public void update(long gameTime) {
        // The frame advances only after more than framePeriod ms have passed since the last
        // advance.
        if(gameTime > frameTicker + framePeriod) {
            frameTicker = gameTime;
            // increment the frame
            index = (index+1) % y.length;
        }
    }

    /*
     * Draws the bitmap to the screen 
     */
    public void draw(Canvas canvas) {
        // Must run before getX and getY, which position the sprite from these canvas sizes.
        width = canvas.getWidth();
        height = canvas.getHeight();
        
        canvas.drawBitmap(bitmap, getX(), getY() , null);
    }
}
