package com.velmedex.kidscartoons;

/**
 * Holds SpriteAnimation constructor arguments: the sheet, its position, one frame's size, the
 * frame rate, the frame count and the direction code.
 */
public class SpriteAnimConfig {
    
    public int sprite_image;
    public int x;
    public int y;
    public int width;
    public int height;
    public int fps;
    public int frames;
    public int direction;
    public SpriteAnimConfig(int sprite_image, int x, int y, int width, int height, int fps, int frames, int direction) {
        this.sprite_image = sprite_image;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.frames = frames;
        this.direction = direction;
    }
}
