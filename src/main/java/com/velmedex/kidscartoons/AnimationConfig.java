/*
 * Holds the animation table that maps each character and action to a sprite or image
 * configuration, together with shared static settings for the current selection. Keys are built by
 * appending an action code to a name from CHARACTERS, and getAnimConfig looks them up. Action
 * codes double as indexes into ACTIONS, and a separate set of direction codes is passed to each
 * configuration.
 */
package com.velmedex.kidscartoons;

import java.util.Hashtable;
import java.util.Vector;

public class AnimationConfig {
	
	/**
	 * LEFT has the same value as CLIMB, so an int alone does not show which group it belongs to.
	 */
	public static final int RIGHT = 6;
	public static final int LEFT = 5;	
	public static final int NONE = 7;	
	
	/**
	 * Each action code is the index of its name in ACTIONS, for example JUMP 4 is "Jump"; codes 6
	 * to 11 have no constant, and some of them appear as literals in the table below.
	 */
	public static final int JUMP = 4;	
	public static final int FLY =2;
	public static final int WALK = 0;
	public static final int RUN = 1;
	public static final int DANCE = 3;
	public static final int CLIMB = 5;
	
	
	
	
	/**
	 * Direction codes, passed as the last argument of each configuration; CENTER shares the value
	 * 0 with WALK.
	 */
	public static final int CENTER = 0;
	public static final int LtoR = 1;
	public static final int RtoL = 2;
	public static final int BtoT = 3;
	public static final int TtoB = 4;	
	
	/**
	 * The default selection forms the key "Mickey0", which the table defines.
	 */
	public static String character = "Mickey";	
	public static int action = WALK;
	/**
	 * Index 0, "Help", has no table entries; indexes 1 to 10 each have at least one.
	 */
	public static String []CHARACTERS = {"Help","Mickey","Dora","Elmo","Phoo","Princes","Spider Man","Donald Duck","Bunny","Cat","Dog"};
	public static String []ACTIONS = {"Walk","Run","Fly","Dance","Jump","Climb","Flight","Eat","Play","Music","Bark","Read"};

	public static int speed = 1;
	public static float dp;

public static Vector play;
	
	public static Object getAnimConfig(String s) {
		// Returns null for a key with no entry, such as "Dora"+WALK, which is "Dora0"; a null
		// argument makes Hashtable throw.
		return (animResource.get(s));
	}
	
	// keyed by character name followed by the action index
	public static Hashtable <String,Object> animResource=new Hashtable<String,Object>();						 	
	
	static{
		
		// Mickey 
		animResource.put(CHARACTERS[1]+WALK, new SpriteAnimConfig(R.drawable.mickey_walking1,75, 50, 141,142,5,5,1));
		// Keys are plain string concatenation, so this one is "Mickey1"; the table field above is
		// initialized before this block because static initializers run in source order.
		animResource.put(CHARACTERS[1]+RUN, new SpriteAnimConfig(R.drawable.mickey_run, 75, 50, 142, 142, 10, 10,LtoR));
		animResource.put(CHARACTERS[1]+DANCE, new SpriteAnimConfig(R.drawable.mickey,75,50,148,200, 6,6,CENTER));	
		// Flying entries use ImageAnimConfig with two int arrays rather than a sprite sheet
		// configuration.
		animResource.put(CHARACTERS[1]+FLY, new ImageAnimConfig(R.drawable.mickey_fly,new int[]{75,75},new int[]{50,55,60,65,70,65,60,55},6,LtoR));
		animResource.put(CHARACTERS[2]+DANCE, new SpriteAnimConfig(R.drawable.dora_dance,75, 50, 145, 168, 5, 7, CENTER));
		animResource.put(CHARACTERS[2]+JUMP, new SpriteAnimConfig(R.drawable.dora_jump, 75, 50, 220, 240, 5, 5,CENTER));

		animResource.put(CHARACTERS[3]+WALK, new SpriteAnimConfig(R.drawable.elmo_walking, 75, 50, 170, 203,3,4,LtoR));
		// Shares the walk drawable and all values except one argument, 8 instead of 3.
		animResource.put(CHARACTERS[3]+RUN, new SpriteAnimConfig(R.drawable.elmo_walking, 75, 50, 170, 203,8,4,LtoR));
		
		animResource.put(CHARACTERS[3]+DANCE, new SpriteAnimConfig(R.drawable.elmo, 75, 50, 114, 160, 8,8,CENTER));
		animResource.put(CHARACTERS[3]+JUMP, new SpriteAnimConfig(R.drawable.elmo, 75, 50, 114, 160, 4, 8,CENTER));
		// phoo
		animResource.put(CHARACTERS[4]+FLY, new ImageAnimConfig(R.drawable.pooh,new int[]{75,75},new int[]{50,55,60,65,70,65,60,55},6,RtoL));
	    animResource.put(CHARACTERS[4]+DANCE, new SpriteAnimConfig(R.drawable.pooh_dance, 75, 50, 100, 120, 7,7, CENTER));
	    animResource.put(CHARACTERS[4]+RUN, new SpriteAnimConfig(R.drawable.pooh3, 75, 50, 111, 157, 8,5, LtoR));
	    animResource.put(CHARACTERS[4]+WALK, new SpriteAnimConfig(R.drawable.pooh3, 75, 50, 111, 157, 4,5, LtoR));
	
	
	// princes
		    animResource.put(CHARACTERS[5]+WALK, new SpriteAnimConfig(R.drawable.pony_walking3, 75, 50, 180, 150,6,12,RtoL));
			animResource.put(CHARACTERS[5]+RUN, new SpriteAnimConfig(R.drawable.phony_running, 75, 50, 179, 175, 7,7,RtoL));

		    animResource.put(CHARACTERS[5]+FLY, new ImageAnimConfig(R.drawable.princes_fly,new int[]{75,75},new int[]{50,55,60,65,70,65,60,55},6,LtoR));
		    animResource.put(CHARACTERS[5]+DANCE, new SpriteAnimConfig(R.drawable.princes_dance, 75, 50, 168, 178,3,2,CENTER));

	// Spider Man 
		    
    		animResource.put(CHARACTERS[6]+CLIMB, new SpriteAnimConfig(R.drawable.spidey_climb, -10,50,60,183, 6,10,BtoT));
    		animResource.put(CHARACTERS[6]+JUMP, new SpriteAnimConfig(R.drawable.spidey_jump,75,50,225,200, 6,20,CENTER));
   
    	// Donald Duck
    		
  	 animResource.put(CHARACTERS[7]+DANCE, new SpriteAnimConfig(R.drawable.dd_dance,75,50,155,183, 3,2,CENTER));
     	 animResource.put(CHARACTERS[7]+FLY, new ImageAnimConfig(R.drawable.dd_fly,new int[]{75,75},new int[]{50,55,60,65,70,65,60,55},6,RtoL));
     	  animResource.put(CHARACTERS[7]+WALK, new SpriteAnimConfig(R.drawable.dd_walk, 75,50,150,188, 6,12,LtoR));

    	 // Bunny
    		animResource.put(CHARACTERS[8]+RUN, new SpriteAnimConfig(R.drawable.rabbits_run1, 75, 50, 200, 200,11,14,RtoL));
	        // Literal 7 is "Eat" in ACTIONS, giving the key "Bunny7".
	        animResource.put(CHARACTERS[8]+7, new SpriteAnimConfig(R.drawable.rabbit_eat, 75, 50, 118, 134, 6,12,CENTER));
	        animResource.put(CHARACTERS[8]+JUMP, new SpriteAnimConfig(R.drawable.rabbits_jump1, 75, 50, 173, 200, 8,16,CENTER));
	        animResource.put(CHARACTERS[8]+DANCE, new SpriteAnimConfig(R.drawable.rabbits_dance1, 75, 50, 101, 136, 4,8,CENTER));

	        // Cat
    		animResource.put(CHARACTERS[9]+9, new SpriteAnimConfig(R.drawable.cat_music1, 75, 50, 150, 150, 6,12,CENTER));
	        animResource.put(CHARACTERS[9]+RUN, new SpriteAnimConfig(R.drawable.catrun1, 75, 50, 221, 154, 8,8,LtoR));
	        // Literal 8 is "Play", key "Cat8"; the Cat music entry above uses 9, "Music".
	        animResource.put(CHARACTERS[9]+8, new SpriteAnimConfig(R.drawable.cat_play, 75, 50, 100, 114, 6,6,CENTER));
	        animResource.put(CHARACTERS[9]+DANCE, new SpriteAnimConfig(R.drawable.cat_dance1, 75, 50, 160, 204, 4,4,CENTER));

    		// dog
    		
	            animResource.put(CHARACTERS[10]+WALK, new SpriteAnimConfig(R.drawable.puppy_walking1, 75, 50, 181, 150,8,8,LtoR));
	            animResource.put(CHARACTERS[10]+RUN, new SpriteAnimConfig(R.drawable.dogrun1, 75, 50, 160, 129,10,11,LtoR));
	            // 10 and 11 are "Bark" and "Read" in ACTIONS, giving the keys "Dog10" and "Dog11".
	            animResource.put(CHARACTERS[10]+10, new SpriteAnimConfig(R.drawable.dog_bark1, 75, 50, 71, 143,8,11,CENTER));
	            animResource.put(CHARACTERS[10]+11, new SpriteAnimConfig(R.drawable.snoopyrd, 75, 50, 201, 157,8,9,CENTER));

	}
	
	}
