package com.velmedex.kidscartoons;

public class SampleList {
	/** The Sherlock theme every screen sets before it inflates its views. */
	public static int THEME = R.style.AppTheme;
}
