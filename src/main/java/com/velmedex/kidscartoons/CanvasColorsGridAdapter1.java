package com.velmedex.kidscartoons;

import android.content.Context;

/**
 * HandWriting's palette of four cells: blue, red and black pens, then clear-all.
 */
public class CanvasColorsGridAdapter1 extends CanvasColorsGridAdapter {

    public CanvasColorsGridAdapter1(Context c) {
      super(c, new int[]{R.drawable.bg_blue, R.drawable.bg_red, R.drawable.bg_black,
    		  R.drawable.clearall});
    }
  }
