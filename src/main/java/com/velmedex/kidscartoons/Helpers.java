/*
 * Classifies a device as a tablet from its screen size in pixels.
 */
package com.velmedex.kidscartoons;

import android.content.Context;
import android.util.DisplayMetrics;

public class Helpers {
	static boolean isTablet(Context context) {
	    DisplayMetrics dm = context.getResources().getDisplayMetrics();
	    // Both sides must be at least 728 px, as with 800x1280, or the screen must be exactly
	    // 600x1024 either way round; 480x800 fails.
	    return (dm.heightPixels >= 728 && dm.widthPixels>=728) || (dm.heightPixels == 600 && dm.widthPixels == 1024) || (dm.heightPixels == 1024 && dm.widthPixels == 600);
	}

}
