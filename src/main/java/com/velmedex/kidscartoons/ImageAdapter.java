/*
 * Supplies a grid or list with cover images for the drawable resource ids in mThumbIds. Each
 * getView call sizes the cover to screen density and looks for a bitmap cached under "item_" plus
 * the id. On a miss it decodes the resource, passes it to ImageUtilities.createVideoCover and
 * caches the result under that key.
 */
package com.velmedex.kidscartoons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ImageAdapter extends BaseAdapter {
    /**
     * Shared by every instance, and getView overwrites both sizes on each call.
     */
    static int VIDEO_COVER_WIDTH = 72;

    static int VIDEO_COVER_HEIGHT = 100;

    private Context mContext;
    
    int[] mThumbIds = {
            R.drawable.english, R.drawable.strawberry_shortcake_cover,
            R.drawable.barney_cover, R.drawable.caillou_cover,
            R.drawable.mickey_cover,R.drawable.pingu,R.drawable.peppapig,R.drawable.kitty,
            R.drawable.jake,R.drawable.george
    };

    public ImageAdapter(Context c) {
        mContext = c;
    }

    public int getCount() {
        return mThumbIds.length;
    }

    public Object getItem(int position) {
        return mThumbIds[position];
    }

    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    // create a new ImageView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // Density factor: 320 dpi gives 2, so the cover becomes 144 by 200 pixels.
        float px = metrics.densityDpi / 160f;
        // scale the base cover size to the screen density
        VIDEO_COVER_WIDTH = (int) (72 * px);
        VIDEO_COVER_HEIGHT = (int) (100 * px);
        ImageView imageView;

        // convertView is ignored, so each call builds a fresh view.
        imageView = new ImageView(mContext);
        // The key depends only on the resource id, so equal ids share one cached bitmap.
        Bitmap bitmap = ImageUtilities.getBitmapFromMemCache(mContext, "item_"+mThumbIds[position]);
        if (bitmap == null) {
            bitmap = ImageUtilities.createVideoCover(
                    mContext.getResources(),
                    BitmapFactory.decodeResource(mContext.getResources(),
                            mThumbIds[position]), VIDEO_COVER_WIDTH,
                    VIDEO_COVER_HEIGHT);
            imageView.setImageBitmap(bitmap);
            ImageUtilities.addBitmapToMemoryCache("item_"+mThumbIds[position], bitmap);
        } else {
            imageView.setImageBitmap(bitmap);
        }
        imageView.setLayoutParams(new AbsListView.LayoutParams(VIDEO_COVER_WIDTH, VIDEO_COVER_HEIGHT));

        return imageView;
    }

}
