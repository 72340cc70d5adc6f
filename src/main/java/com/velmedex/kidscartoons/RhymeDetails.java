package com.velmedex.kidscartoons;

/**
 * One entry of the video list: its name, its type (the cover it belongs to) and its link.
 */
public class RhymeDetails {
	public String RHYME_NAME;
	public String LANGUAGE;
	public String URL;
}
