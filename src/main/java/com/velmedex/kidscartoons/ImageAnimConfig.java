/*
 * Holds one cartoon animation's settings as given, unchecked: an image resource, x and y
 * coordinate tables, a frame rate and a direction code.
 */
package com.velmedex.kidscartoons;

public class ImageAnimConfig {
    
    public int fps;
    public int[] x;
    public int[] y;
    public int cartoon_image;
    public int direction;
    public ImageAnimConfig(int cartoon_image, int[] x, int[] y, int fps, int direction) {
        this.x = x;
        this.y = y;
        this.cartoon_image = cartoon_image;
        this.fps = fps;
        this.direction = direction;
    }
}
