/*
 * Supplies the cells of a colour palette grid: each cell is a new ImageView that shows one
 * drawable from the colors array, sized by screen density. By default there are nine cells (six
 * colour swatches, an eraser, a clear-all cell and a colour cell), and the second constructor can
 * replace the set.
 */
package com.velmedex.kidscartoons;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class CanvasColorsGridAdapter extends BaseAdapter{

    static int VIDEO_COVER_WIDTH = 35;
    static int VIDEO_COVER_HEIGHT = 40;
    int[] colors = new int[]{R.drawable.bg_blue, 
    						 R.drawable.bg_red,
    						 R.drawable.bg_black,
    						 R.drawable.bg_green,
    	   					 R.drawable.bg_purple,
    						 R.drawable.bg_yellow, R.drawable.eraser1, R.drawable.clearall,
    						 R.drawable.bg_color};
    private Context mContext;



    public CanvasColorsGridAdapter(Context c) {
      mContext = c;
    }


    /**
     * Shows the given cells in place of the nine above.
     */
    public CanvasColorsGridAdapter(Context c, int[] colors) {
      this(c);
      // getCount and getView read this array, so the grid size follows its length.
      this.colors = colors;
    }


    public int getCount() {
      return colors.length;
    }


    public Object getItem(int position) {
      return colors[position];
    }


    public long getItemId(int position) {
      // Every cell reports id 0, so ids cannot tell the cells apart.
      return 0;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
    	DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
    	// The float multiplier keeps the fraction: at 240 dpi it is 1.5, giving a 52x60 minimum
    	// size and 75x60 layout size.
    	float multiplyer = metrics.densityDpi / 160f;
    	
      // scaled per view so the base sizes are not scaled again on every call
      int coverWidth = (int)(VIDEO_COVER_WIDTH * multiplyer);
      int coverHeight = (int)(VIDEO_COVER_HEIGHT * multiplyer);
      
      // A new view is made on each call, and convertView is not reused.
      ImageView imageView = new ImageView(mContext);

      imageView.setMinimumWidth(coverWidth);
      imageView.setMinimumHeight(coverHeight);

      imageView.setImageResource(colors[position]);

      imageView.setLayoutParams(new AbsListView.LayoutParams((int)(50 * multiplyer), (int)(40 * multiplyer)));

      return imageView;
    }
  }
