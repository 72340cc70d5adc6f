package com.velmedex.kidscartoons;

import java.util.Vector;

/**
 * State shared by the screens: the selection each screen passes on, the video list and the ad
 * helper.
 */
public class RhymeConstants {

	public static AdUtils adUtils;
	public static String INTERSTITIAL_ID = "kidscartoons-interstitial";
	/** Set for the Samsung store build: no ads, and the Samsung apps page. */
	public static boolean SAMSUNG = false;

	public static boolean tracePlaying;
	public static boolean traceRecording;

	/** Palette cells 0-6; white, the last, is the eraser. */
	public static String[] PAINT_COLORS = { "#0000ff", "#ff0000", "#000000",
			"#53933f", "#6a3ab2", "#bb6008", "#ffffff" };

	public static int currentIndex;
	public static int SELECTED_INDEX;
	public static int SELECTED_CATEGORY;
	public static int SELECTED_COLOR_INDEX;

	public static Vector<RhymeDetails> rhymes = new Vector<RhymeDetails>();
	public static boolean LOADED;
	/** Where the video list is downloaded from; not final, so a run can point it elsewhere. */
	public static String RHYMES_URL = "http://apps.vendor.example/cartoons.xml";

	public static boolean MEMORY_GAME_PROCESSING;
}
