package com.velmedex.kidscartoons;

import android.content.Context;

/**
 * BlackBoard's palette of eight cells: six colours, an eraser and clear-all. The board has its
 * own background button, so the background-colour cell is left out.
 */
public class CanvasColorsAdapter extends CanvasColorsGridAdapter {

    public CanvasColorsAdapter(Context c) {
      super(c, new int[]{R.drawable.bg_blue, R.drawable.bg_red, R.drawable.bg_black,
    		  R.drawable.bg_green, R.drawable.bg_purple, R.drawable.bg_yellow,
    		  R.drawable.eraser1, R.drawable.clearall});
    }
  }
