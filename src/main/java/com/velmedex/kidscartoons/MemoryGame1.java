/*
 * Runs a picture-matching card game. initialize deals count cards (8, 12 or 20, chosen by the
 * easy, medium and hard labels) as pairs of randomly chosen icons shuffled over a TableLayout
 * grid, all showing a shared card-back bitmap. onClick reveals a tapped card and, on the second
 * pick, compares the two image ids. A background thread then waits 500 ms and posts message 0
 * (hide a matched pair, re-deal once all are matched) or 1 (flip a mismatched pair back) to the
 * handler. The static RhymeConstants.MEMORY_GAME_PROCESSING flag blocks further card taps from the
 * second pick until the handler finishes, and sounds play from assets through one MediaPlayer that
 * each playSound call replaces.
 */
package com.velmedex.kidscartoons;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MemoryGame1 extends SherlockActivity implements
		View.OnClickListener, View.OnTouchListener{
	
	/**
	 * Grid container; initialize clears and refills it on every deal.
	 */
	private TableLayout tl;
	/**
	 * Row currently receiving cards; replaced after every `columns` cards.
	 */
	private TableRow tr1;
	/**
	 * Card count, set to 8, 12 or 20 by the difficulty labels; initialize treats it as an even
	 * number of paired cards.
	 */
	private int count=12;
	/**
	 * Card-back image shown on every face-down card.
	 */
	private Bitmap quizBitmap;
	
	/**
	 * Pool of face images; each deal picks count/2 distinct entries, e.g. 10 of these 15 for the
	 * 20-card board.
	 */
	private int[] icons = { R.drawable.caillou,	R.drawable.dora1, R.drawable.mm1,
			R.drawable.minnie, R.drawable.princess1, R.drawable.phony1,
			R.drawable.phoo1,R.drawable.spider_man, R.drawable.superman,
			R.drawable.tinkerbell, R.drawable.dd1, R.drawable.hellokitty,
			R.drawable.spongebob, R.drawable.elmo1, R.drawable.pingu1}; 

	/**
	 * Index of the card tapped most recently, read by the handler when it hides or flips the pair.
	 */
	private int currentIndex;
	/**
	 * First card of an unresolved pair, or -1 when no card is waiting for its partner.
	 */
	int lastSelectedIndex = -1;
	AssetFileDescriptor descriptor;
	private MediaPlayer mMediaPlayer;
	Animation anim_in, anim_out;
	private RotateAnimation mRotateAnimation;
	private static final float ROTATE_FROM = 0.0f;
	private static final float ROTATE_TO = -10.0f * 360.0f;
	/**
	 * Side length in pixels of each card cell, recomputed by initialize for the chosen count.
	 */
	int size=150;
	
	/**
	 * Cards matched so far, in steps of two; equal to count means the board is cleared.
	 */
	int totalMatched=0;
	
	private Display display;
	
	/**
	 * Saves nothing, and onCreate always deals a fresh board.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	private TextView easy;
	private TextView medium;
	private TextView hard;
	
	public void onCreate(Bundle savedInstanceState) {
		setTheme(SampleList.THEME);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.main1);

		tl = (TableLayout) findViewById(R.id.TableLayout03);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.bg_banner));
		getSupportActionBar().setTitle("Memory Game");
		getSupportActionBar().setIcon(R.drawable.home);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		// initialize uses tl, so it must run after tl is looked up above.
		initialize();
		
		 anim_out = AnimationUtils.loadAnimation(this, R.anim.fadeout);
		 anim_in = AnimationUtils.loadAnimation(this, R.anim.fadein);
		 // Lets the volume keys adjust the music stream while this screen is shown.
		 setVolumeControlStream(AudioManager.STREAM_MUSIC);
		 
		 easy=(TextView) findViewById(R.id.easy);
		 easy.setOnClickListener(this);
		 
		 medium=(TextView) findViewById(R.id.medium);
		 medium.setOnClickListener(this);
		 hard=(TextView) findViewById(R.id.hard);
		 hard.setOnClickListener(this);
	}

	@Override
	public void onResume() {		
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the player kept by the last playSound call.
		if (mMediaPlayer != null)
			mMediaPlayer.release();
	}
	

	public boolean onCreateOptionsMenu(Menu menu) {	
			
		menu.add("Share").setIcon(R.drawable.ic_share)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) { 
			// One time in ten (nextInt(10) returns 5) the home button shows the rating prompt
			// instead of opening KidsCharacters.
			if(new Random().nextInt(10)==5){
				new AdUtils(this).rateMe();
			} else{
			  Intent i = new Intent(this, KidsCharacters.class);
			  startActivity(i);}				  				
		} else if (item.getTitle().equals("Share")) {
			// Shares the app name and share message through the system chooser.
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/html");
			i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
			i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_msg));
			startActivity(Intent.createChooser(i, getResources().getString(R.string.app_name)));
		}
		return true;
	}
	
	/**
	 * Shows a non-cancellable network error dialog whose OK button only dismisses it.
	 */
	public void displayErrorMessage()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
		builder.setMessage(
				"Unable to connect to network. Please check network settings")
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener(){
							public void onClick(
									DialogInterface dialog,
									int id) {
									}
						});
		AlertDialog alert = builder
				.create();
		alert.show();
	}
	
	/**
	 * Deals a new board for the current count: resets pair and match state, sizes cells to the
	 * screen, builds the pairs, shuffles them into selectedImages and adds one face-down
	 * ImageButton per card to the table.
	 */
	protected void initialize() {
		
		lastSelectedIndex = -1;
		currentIndex = -1;
		totalMatched = 0;

		display = getWindowManager().getDefaultDisplay();
		 
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		
		optionsImages = new ImageView[count];
		selectedImages= new int[count];
		
		tl.removeAllViews();
		Log.d("width", "" + display.getWidth());
		Log.d("height", "" + display.getHeight());
		
		// Density scale, e.g. 320 dpi gives 2.0.
		float dp=(metrics.densityDpi/160f);
		int columns = 2;
		
        // Cell size is the smaller of the per-row height and per-column width after margins. For
        // 12 cards on a 720x1280 screen at scale 2: sizey = (1280-240)/4 - 40 = 220, sizex =
        // (720-160)/3 = 186, so size is 186.
        if(count==8){ //2 by 4
        	columns=2;
        	int totalHeight=(int) (display.getHeight()-120*dp);
        	int sizey=totalHeight/4-(int)(20*dp);
        	int sizex=(int) (display.getWidth()-50*dp)/2;
        	sizex=sizex>=sizey?sizey:sizex;
        	size = sizex;
        } else if (count==12) //3 by 4
        { 	
        	columns=3;
        	int totalHeight=(int) (display.getHeight()-120*dp);
        	int sizey=totalHeight/4-(int)(20*dp);
        	int sizex=(int) (display.getWidth()-80*dp)/3;
        	sizex=sizex>=sizey?sizey:sizex;
        	size = sizex;
        } else if (count==20) { 
        	columns=4;
        	int totalHeight=(int) (display.getHeight()-120*dp);
        	int sizey=totalHeight/5-(int)(20*dp);
        	int sizex=(int) (display.getWidth()-60*dp)/4;
        	sizex=sizex>=sizey?sizey:sizex;
        	size = sizex;
        }
		
		tr1 = new TableRow(this);		
		tl.addView(tr1);
		tl.setGravity(Gravity.CENTER_HORIZONTAL);

		List<Integer> list = new ArrayList<Integer>();
		// initialize the random number generator
		Random rnd = new Random(System.currentTimeMillis());
		
		// Pulls an out-of-range shared SELECTED_INDEX back to 0.
		if(RhymeConstants.SELECTED_INDEX <0 || RhymeConstants.SELECTED_INDEX >=icons.length) 
			RhymeConstants.SELECTED_INDEX=0;
		
		// Each new icon index is added twice, so the list grows by pairs and stops at exactly
		// count entries, e.g. 12 entries of 6 distinct icons; count/2 must be at most icons.length
		// for this loop to finish.
		while (list.size() < count-1) {
			int num = rnd.nextInt(icons.length);
			// add only if this is a new random number
			if (!list.contains(num)) {
				list.add(num);
				list.add(num);
			}
		}
	
		List<Integer> dealtPositions = new ArrayList<Integer>();		
		int j=0;
		// fill the imageViews with Images 
		while (dealtPositions.size()<count) 
		{
			int num = rnd.nextInt(count);
			if (!dealtPositions.contains(num)) 
			{
				dealtPositions.add(num);
				selectedImages[num] = icons[list.get(j)];				
			     j++;
			} 
		} 
	    // The card-back bitmap is cached under a key derived from its resource id, so later deals
	    // reuse the first decoded and scaled copy.
	    quizBitmap = ImageUtilities.getBitmapFromMemCache(getApplicationContext(), "mem_"+R.drawable.memory_icon);
		if (quizBitmap == null) {
			Bitmap temp = BitmapFactory.decodeResource(
					getResources(), R.drawable.memory_icon);					
			quizBitmap = ImageUtilities.createScaledBitmap(temp,
					(int) (0.75*size), size);
			ImageUtilities.addBitmapToMemoryCache("mem_"+R.drawable.memory_icon, quizBitmap);
			// The unscaled decode is recycled once the scaled copy exists.
			temp.recycle();
		}
		
		for (int i = 0; i < count; i++) {
			LinearLayout ll = new LinearLayout(this);
			optionsImages[i] = new ImageButton(this);
			optionsImages[i].setAdjustViewBounds(true);
			optionsImages[i].setImageBitmap(quizBitmap);

			LinearLayout.LayoutParams lll = new LinearLayout.LayoutParams(size,
					size);
			lll.gravity = Gravity.CENTER;
			ll.setLayoutParams(lll);
			// Cards report taps to onClick, which tells them apart from the difficulty labels by
			// view id.
			optionsImages[i].setOnClickListener(this);
			
			ll.addView(optionsImages[i], lll);
			TableRow.LayoutParams trl = new TableRow.LayoutParams();
			trl.bottomMargin = (int) (3*dp);
			trl.leftMargin = (int) (3*dp);
			trl.rightMargin = (int) (3*dp);
			trl.topMargin = (int) (3*dp);

			trl.gravity = Gravity.CENTER;
			tr1.addView(ll, trl);
			// Starts a new row after every columns cards, e.g. after cards 3, 6, 9 and 12 on the
			// 3-wide board.
			if ((i + 1) % columns == 0) {								
				tr1 = new TableRow(this);
				tl.addView(tr1);
			}
		}

	}
	
	/**
	 * Runs on the main thread after the 500 ms delay; message 0 resolves a match, message 1 a
	 * mismatch, and both end by clearing MEMORY_GAME_PROCESSING.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Matched cards are hidden but keep their grid cells, so the layout does not
				// shift.
				if(currentIndex>=0 && currentIndex < optionsImages.length)
					optionsImages[currentIndex].setVisibility(View.INVISIBLE);
				if(lastSelectedIndex >=0 && lastSelectedIndex < optionsImages.length)
					optionsImages[lastSelectedIndex].setVisibility(View.INVISIBLE);
				
				lastSelectedIndex = -1;
				
				// The last pair clears the board: show the custom "Good Job!" toast and deal a new
				// board of the same size.
				if(totalMatched==count){
					
				
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.custom_toast,
					  (ViewGroup) findViewById(R.id.toast_layout_root));

					TextView tv = (TextView) layout.findViewById(R.id.tvToast);
					Toast toast = new Toast(MemoryGame1.this);
					toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
					toast.setView(layout);
					
					tv.setTextAppearance(MemoryGame1.this, R.style.ButtonLargeText);
					tv.setBackgroundResource(R.drawable.bg_yellow);						  
					tv.setText("Good Job!");	

					  toast.setDuration(Toast.LENGTH_SHORT);
					  toast.show();
					initialize();
				}				
			
				break;
				
			case 1:
				// Turns both cards face down again with a 700 ms full-turn rotation about the
				// point (205, 180).
				if (lastSelectedIndex != -1) {

					mRotateAnimation = new RotateAnimation(ROTATE_FROM,
							360, 205, 180);
					mRotateAnimation.setDuration(700);
					optionsImages[lastSelectedIndex].setImageBitmap(quizBitmap);
					optionsImages[lastSelectedIndex].setAnimation(mRotateAnimation);
					optionsImages[currentIndex].setImageBitmap(quizBitmap);
					optionsImages[currentIndex].setAnimation(mRotateAnimation);
					lastSelectedIndex = -1;
					
				} else {
					// a new board was dealt during the delay: only unblock the card taps
					RhymeConstants.MEMORY_GAME_PROCESSING = false;
					return;
				}
				break;

			}
			RhymeConstants.MEMORY_GAME_PROCESSING = false;
		}
	};
	private ImageView[] optionsImages;
	private int[] selectedImages;
	
	@Override
	public void onClick(View v) {		

     // Difficulty labels reset count and re-deal; any other view is treated as a card.
     switch (v.getId()) {
     case R.id.easy:
          count=8;
      	  initialize();
          break;
     case R.id.medium:    
    	 count=12;
     	 initialize();
          break;
     case R.id.hard:
    	 count=20;
    	 initialize();    	
     	break;    
      default:
    	
    	  // Ignores card taps while a pair is still being resolved.
    	  if(RhymeConstants.MEMORY_GAME_PROCESSING)
   	     return;
    	  
	for (int i = 0; i < optionsImages.length; i++) {
		
		// currentIndex ends on the tapped card because the loop breaks once it is found.
		currentIndex=i;
		
		if (v == optionsImages[i]) {		
	        // Set before revealing so taps during the 500 ms delay are dropped; each path below
	        // either clears it directly or leaves that to the handler.
	        RhymeConstants.MEMORY_GAME_PROCESSING=true;
	       
	        // Face bitmaps are cached by resource id; only a cache miss decodes, scales to 65% by
	        // 85% of the cell and plays the fade-out animation.
	        Bitmap bitmap = ImageUtilities.getBitmapFromMemCache(getApplicationContext(), "mem_"+selectedImages[i]);
			if (bitmap == null) {
				Bitmap temp = BitmapFactory.decodeResource(getResources(), selectedImages[i]);	
				bitmap = ImageUtilities.createScaledBitmap(temp,(int) (0.65*size),(int) (0.85*size));	
				optionsImages[i].setImageBitmap(bitmap);
				optionsImages[i].setAnimation(anim_out);
				ImageUtilities.addBitmapToMemoryCache("mem_"+selectedImages[i], bitmap);
				temp.recycle();
			} else{
				optionsImages[i].setImageBitmap(bitmap);
			}			
			if (lastSelectedIndex != -1) {
				
				// Tapping the already-open card again changes nothing and keeps it waiting for a
				// partner.
				if(lastSelectedIndex==i) {
					RhymeConstants.MEMORY_GAME_PROCESSING=false; 
					return;
				}
				
				// Cards match when they hold the same drawable id.
				if(selectedImages[i]==selectedImages[lastSelectedIndex]){
					
					new Thread(){
						public void run(){							
							try {	
								Thread.sleep(500);
								handler.sendEmptyMessage(0);						
								} catch (InterruptedException e) {	
									e.printStackTrace();
								}	
						}
					}.start();
					
					// Counted at once so the completion check below and the handler both see the
					// new total.
					totalMatched=totalMatched+2;
					if(totalMatched==count){
				
					// Creates the shared AdUtils on the winning pair if none exists yet.
					if(RhymeConstants.adUtils==null)
							RhymeConstants.adUtils = new AdUtils(this);
					
					playSound("applause.mp3");
					
					}else playSound("beep_s.mp3");
				}
				else
				{	
					new Thread(){
						public void run(){							
							try {	
								Thread.sleep(500);
								handler.sendEmptyMessage(1);						
								} catch (InterruptedException e) {	
									e.printStackTrace();
								}	
						}
					}.start();
					
					playSound("beep4.mp3");					
				}
			} else {
				// First card of a pair: remember it and accept the next tap immediately.
				lastSelectedIndex = i;		
				RhymeConstants.MEMORY_GAME_PROCESSING=false;
			}	
			break;
		}
	}

	}
	}
	
	/**
	 * Stops and releases any earlier sound first so only one player is kept. The asset is opened
	 * as a descriptor with start offset and length because it sits inside the application package,
	 * and the descriptor is closed once the data source is set. prepare runs synchronously; an
	 * IOException is only logged and no sound plays.
	 */
	public void playSound(String sound) {

		if(mMediaPlayer!=null)
		{
			mMediaPlayer.stop();
			mMediaPlayer.release();
			
		}
		try {
			descriptor = getAssets().openFd(sound);
			long start = descriptor.getStartOffset();
			long length = descriptor.getLength();
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer
					.setDataSource(descriptor.getFileDescriptor(), start, length);
			descriptor.close();
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps touches on the first three card views to other screens: the first two set
	 * SELECTED_CATEGORY to 0 or 1 and open ToddlerBooks, the third opens RhymesListActivity.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {		
		Intent i=null;
		
		if(view==optionsImages[0]) {						
			RhymeConstants.SELECTED_CATEGORY=0;
			i= new Intent(MemoryGame1.this,ToddlerBooks.class);
		}
		else	if(view==optionsImages[1]) {			
			RhymeConstants.SELECTED_CATEGORY=1;
			i= new Intent(MemoryGame1.this,ToddlerBooks.class);
		}
		else	if(view==optionsImages[2]) {
			i= new Intent(MemoryGame1.this,RhymesListActivity.class);
		}
		startActivity(i);
		return true;
	}
}
