/*
 * Runs a card-matching game: a TableLayout grid of 8, 12 or 20 face-down cards hides pairs of
 * cartoon icons dealt at random, and the easy, medium and hard labels deal a new board through
 * initialize. A tap reveals a card; the first card of a pair is remembered in lastSelectedIndex,
 * and the second is compared with it, scored and answered with a sound. After 500 ms a background
 * thread messages the handler, which hides a matched pair or turns a mismatched pair face down and
 * updates the title with the score. Once every card is matched, the handler shows the score and
 * deals again. The RhymeConstants.MEMORY_GAME_PROCESSING flag is set on each card tap and cleared
 * by the handler or by the early exits, so card taps are ignored while a delayed reply is pending.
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
import android.speech.tts.TextToSpeech;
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
import java.util.Locale;
import java.util.Random;

public class MemoryGame extends SherlockActivity implements View.OnClickListener, View.OnTouchListener, TextToSpeech.OnInitListener {
	/**
	 * Number of cards on the board. Only 8, 12 and 20 get a computed card size and row breaks, and
	 * the value must be even because cards are dealt in pairs. It starts at 12, the medium board.
	 */
	private  int count =12;
	private TextView easy,medium,hard;
	private ImageView[] optionsImages;
	private AssetFileDescriptor descriptor;
	private MediaPlayer mMediaPlayer;
	private Bitmap quizBitmap;
	private Display display;
	private TableLayout tl;
	private TableRow tr1;
	/**
	 * Edge length in pixels of each card cell, recomputed by initialize from the screen size for
	 * the current count.
	 */
	int size=150;
	boolean initialized=false;
	private static final int MY_DATA_CHECK_CODE = 1;
	private int currentIndex;
	private boolean downloadtts=true;
	/**
	 * selectedImages holds the drawable id dealt to each board position, and two positions match
	 * when these ids are equal.
	 */
	private int[] selectedImages,selectedSounds;
	/**
	 * How many times the card at each board position has been revealed in this game; these counts
	 * are compared on a match to pick the score.
	 */
	int[] timesShown;
	private int ttsIndex;
	/**
	 * Pool of card faces. The dealer needs count/2 distinct entries, so these 15 cover the 10
	 * pairs of the 20-card board.
	 */
	private int[] icons={R.drawable.caillou0,
			R.drawable.dora1,
			R.drawable.mm1,
			R.drawable.minnie0,
			R.drawable.princess0,
			R.drawable.phony1,
			R.drawable.phoo1,
			R.drawable.spider_man0,
			R.drawable.superman0,
			R.drawable.tinkerbell0,
			R.drawable.dd1,
			R.drawable.hellokitty,
			R.drawable.spongebob,
			R.drawable.elmo1,
			R.drawable.pingu0,};
	private TextToSpeech mTts;
	/**
	 * lastSelectedIndex is the position of a revealed card waiting for its partner, or -1 when
	 * there is none. totalMatched counts matched cards, and the game ends when it reaches count.
	 */
	int lastSelectedIndex=-1,totalMatched=0;
	private int score=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(SampleList.THEME);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main1);
		tl = (TableLayout) findViewById(R.id.TableLayout03);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_banner));
		getSupportActionBar().setTitle("Memory Game");
		getSupportActionBar().setIcon(R.drawable.home);
		getSupportActionBar().setHomeButtonEnabled(true);
		// Both fades are loaded once and reused: the fade-out plays when a card face is freshly
		// decoded, and the fade-in plays when a mismatched pair turns back.
		anim_out = AnimationUtils.loadAnimation(this, R.anim.fadeout);
		anim_in = AnimationUtils.loadAnimation(this, R.anim.fadein);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		easy = (TextView) findViewById(R.id.easy);
		easy.setOnClickListener(this);
		medium = (TextView) findViewById(R.id.medium);
		medium.setOnClickListener(this);
		hard = (TextView) findViewById(R.id.hard);
		hard.setOnClickListener(this);
		// Deals the default 12-card board before any difficulty label is tapped.
		initialize();
			
	}
	@Override
	public void onResume(){
		super.onResume();
	}
	@Override
	public void onPause(){
		super.onPause();
		// mTts exists only after a successful voice-data check in onActivityResult, hence the null
		// guard.
		if (mTts != null) {
            mTts.shutdown();
        }
		
    	
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if (mMediaPlayer != null)
			mMediaPlayer.release();
	}
	Animation anim_in;
	Animation anim_out;
	@Override
	  public boolean onCreateOptionsMenu(Menu menu) {
	        // Added without an item id, so onOptionsItemSelected recognises it by its title
	        // "Share".
	        MenuItem menuItem=menu.add("Share").setIcon(R.drawable.ic_share);
	        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	  return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
    case android.R.id.home:
    	Intent i=new Intent(this,KidsCharacters.class);
		startActivity(i);
        return true;      
	}
	
	if(item.getTitle().equals("Share")){
		Intent i = new Intent(Intent.ACTION_SEND);
		if(i!=null) {
		    i.setType("text/html");
		    i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
		    i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_msg));
		    startActivity(Intent.createChooser(i, getResources().getString(R.string.app_name)));
		}
	}else if(item.getTitle().equals("Voice")){
	}
	return true;
	}
    /**
     * Without the super call no view state is saved, so a recreated activity deals a fresh board
     * in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState){
    }
	
	/**
	 * Shows a dialog that can only be closed with its OK button, which does nothing beyond
	 * dismissing it.
	 */
	public void displayErrorMessage(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Unable to connect to network. Please check network settings")
		     .setCancelable(false)
		     .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int id) {
			  		
		         }
		     });
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Receives the answer of the voice-data check started by initTTS; a pass creates the
	 * TextToSpeech engine set to US English.
	 */
	@Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        if (requestCode == MY_DATA_CHECK_CODE) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                    // success, create the TTS instance
                    mTts = new TextToSpeech(this, this);
                    mTts.setLanguage(Locale.US);
            }
            else{
        		// downloadtts starts true and the No button sets it false, so after one refusal
        		// later failed checks show no prompt for the rest of this activity's life.
        		if(downloadtts){
	            	AlertDialog.Builder dialog = new AlertDialog.Builder(MemoryGame.this);
	        		dialog.setMessage(getResources().getString(R.string.ttsinstall))
	        		     .setCancelable(false)
	        		     .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	        		         public void onClick(DialogInterface dialog, int id) {
	        		        	Intent installIntent = new Intent();
	        			        installIntent.setAction(
	        			            TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
	        			        startActivity(installIntent);
	        		         }
	        		     })
	        		     .setNegativeButton("No", new DialogInterface.OnClickListener() {
	        		         public void onClick(DialogInterface dialog, int id) {
	        		              downloadtts=false;
	        		        	dialog.cancel();
	        		         }
	        		     });
	        		AlertDialog alert = dialog.create();
	        		alert.setTitle("Confirmation");
	        		alert.show();		
            	}    
            }
        }
    }
	/**
	 * Launches the platform voice-data check, whose answer returns to onActivityResult under
	 * MY_DATA_CHECK_CODE. It runs for every first card of a pair.
	 */
	protected void initTTS(){
		 Intent checkIntent = new Intent();
         checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
         startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);
	}

	public void onInit(int status) {
	}
	
	/**
	 * Resets the game state and builds a new board: it computes the card size, deals shuffled
	 * pairs to positions, then fills the table with face-down cards row by row. It needs tl, which
	 * onCreate finds first.
	 */
	protected void initialize(){
		try{
		lastSelectedIndex=-1;
		// Setting currentIndex to -1 makes the handler's bounds checks skip hiding cards when a
		// board is re-dealt while a reply is pending.
		currentIndex=-1;
		totalMatched=0;
		 display =getWindowManager().getDefaultDisplay(); 
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		optionsImages=new ImageView[count];
		selectedImages=new int[count];
		timesShown=new int[count];
		for(int l=0;l<timesShown.length;l++){
			timesShown[l]=0;
		}
		score=0;
		tl.removeAllViews();
		Log.d("width", ""+display.getWidth());
		Log.d("height", ""+display.getHeight());
		// Pixels per density-independent pixel, with 160 dpi as the baseline; for example, a 240
		// dpi screen gives 1.5.
		float dp=metrics.densityDpi/160f;
		size=150;
				// Each board fits its columns into the width and its rows into the height less 120
				// dp, then takes the smaller edge: 8 cards use 2 columns by 4 rows, 12 use 3 by 4,
				// and 20 use 4 by 5. For 12 cards on a 480x800 screen at 1.5, the height gives
				// 620/4-30=125 and the width gives (480-120)/3=120, so size is 120.
				if(count==8){
					int totalHeight=(int)(display.getHeight()-120*dp);
					int sizey=totalHeight/4-(int)(20*dp);
					size=(int)(display.getWidth()-50*dp)/2;
					if(size>=sizey)
						size=sizey;
				}else if(count==12){
					int totalHeight=(int)(display.getHeight()-120*dp);
					int sizey=totalHeight/4-(int)(20*dp);
					size=(int)(display.getWidth()-80*dp)/3;
					if(size>=sizey)
						size=sizey;
				}else if(count==20){
					int totalHeight=(int)(display.getHeight()-120*dp);
					int sizey=totalHeight/5-(int)(20*dp);
					size=(int)(display.getWidth()-60*dp)/4;
					if(size>=sizey)
						size=sizey;
				}
		 tr1= new TableRow(this);
		tl.addView(tr1);
		tl.setGravity(Gravity.CENTER_HORIZONTAL);
		List<Integer> list = new ArrayList<Integer>();
		Random rnd = new Random(System.currentTimeMillis());
		// Clamped into the icons range. In the shown code this value is read again only when a
		// card face is drawn, where 7 skips scaling.
		if(RhymeConstants.SELECTED_INDEX<0||RhymeConstants.SELECTED_INDEX>=icons.length)
			RhymeConstants.SELECTED_INDEX=0;
		// pick distinct icons, each added twice to form a pair
		while (list.size() < count-1) {
		    // Each new icon adds two entries, so the loop stops once the list reaches count, for
		    // example 4 distinct icons for 8 cards. An index already drawn is rejected and drawn
		    // again.
		    int num = rnd.nextInt(icons.length);
		    if (!(list.contains(num))) {
		        list.add(num);
		        list.add(num);
		    }
		}
		List<Integer> dealtPositions = new ArrayList<Integer>();
		selectedSounds=new int[count];
		 int j=0; 
		// shuffle the pairs over the board positions
		while (dealtPositions.size() < count) {
		    // Each position not yet used receives the next list entry, so the pairs are scattered
		    // over the board, and j reaches count exactly when every position is filled.
		    int num = rnd.nextInt(count);
		    if (!(dealtPositions.contains(num))) {
		        dealtPositions.add(num);
		        selectedImages[num] = icons[list.get(j)];
		        // Holds the index into icons, not the drawable id. Matching compares
		        // selectedImages; this value only feeds ttsIndex.
		        selectedSounds[num] = list.get(j);
		        j++;
		    }
		}

		 // The card back is kept under a fixed cache key, so while the cache holds it, memory_icon
		 // is not decoded again. The full-size decode is recycled once it is scaled.
		 quizBitmap=ImageUtilities.getBitmapFromMemCache(getApplicationContext(), "item_2130837730");
		if(quizBitmap==null){
			Bitmap temp=BitmapFactory.decodeResource(getResources(),R.drawable.memory_icon);
			quizBitmap=ImageUtilities.createScaledBitmap(temp,(int)(0.75*size),  size);
			ImageUtilities.addBitmapToMemoryCache("item_2130837730", quizBitmap);
			temp.recycle();
		}	
		// Every card starts showing the back and sends taps to onClick, which finds the tapped
		// card by comparing the view with optionsImages.
		for(int  i=0;i<count;i++){
			LinearLayout ll=new LinearLayout(this);
			optionsImages[i]=new ImageView(this);		
			optionsImages[i].setMaxHeight(size);
			optionsImages[i].setMaxWidth(size);
			optionsImages[i].setAdjustViewBounds(true);
			optionsImages[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);	
			optionsImages[i].setImageBitmap(quizBitmap);

			LinearLayout.LayoutParams lll=new LinearLayout.LayoutParams(size,size);
			lll.gravity=Gravity.CENTER;
			ll.setLayoutParams(lll);	
			
			optionsImages[i].setOnClickListener(this);
				ll.addView(optionsImages[i],lll);		
				TableRow.LayoutParams trl=new TableRow.LayoutParams();
				trl.bottomMargin=(int)(3*dp);
				trl.leftMargin=(int)(3*dp);
				trl.rightMargin=(int)(3*dp);
				trl.topMargin=(int)(3*dp);
				trl.gravity=Gravity.CENTER;
				tr1.addView(ll,trl);
				// A new row starts after every 2, 3 or 4 cards for the 8, 12 or 20 boards,
				// matching the grid the size calculation assumed.
				if((i+1)%2==0 && count==8){
					tr1=new TableRow(this); 
					 tl.addView(tr1);
				}else if((i+1)%3==0 && count==12){
					tr1=new TableRow(this); 
					 tl.addView(tr1);
				}else if((i+1)%4==0 && count==20){
					tr1=new TableRow(this); 
					 tl.addView(tr1);
				}
		}
		}catch(OutOfMemoryError e){
			// On running out of memory while building the board, the app's launch activity is
			// started with CLEAR_TOP and the current process is killed, so the app starts over in
			// a fresh process.
			Intent i=getPackageManager().getLaunchIntentForPackage(getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}


	/**
	 * Difficulty labels set count and deal a new board; any other view is treated as a card tap.
	 */
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.easy:
				 count =8;
				initialize();
				break;
			case R.id.medium:
				 count =12;
				initialize();
				break;
			case R.id.hard:
				count =20;
				initialize();
				break;
			default:
				// The break is this if's body: while a delayed reply is pending, card taps are
				// dropped.
				if(RhymeConstants.MEMORY_GAME_PROCESSING)
				break;
				for(int i=0;i<optionsImages.length;i++){
					// currentIndex is assigned before the comparison, so when the loop breaks on
					// the tapped card it holds that card's position for the handler.
					currentIndex = i;
					if(view==optionsImages[i]){
						
						timesShown[i]++;
						RhymeConstants.MEMORY_GAME_PROCESSING = true;
						// Faces are cached by drawable id, so both cards of a pair share one
						// bitmap. A fresh decode is scaled to (int)(0.65*size) and
						// (int)(0.85*size), for example 78 and 102 when size is 120, and only a
						// fresh decode fades out.
						Bitmap bitmap=ImageUtilities.getBitmapFromMemCache(getApplicationContext(), "item_"+selectedImages[i]);
						if(bitmap==null){
							Bitmap temp=BitmapFactory.decodeResource(getResources(),selectedImages[i]);
							if(RhymeConstants.SELECTED_INDEX == 7)
								bitmap=temp;
							else
								bitmap=ImageUtilities.createScaledBitmap(temp,(int)(0.65*size),  (int)(0.85*size));
							optionsImages[i].setImageBitmap(bitmap);
							optionsImages[i].setAnimation(anim_out);
							ImageUtilities.addBitmapToMemoryCache("item_"+selectedImages[i], bitmap);
						}else{
							optionsImages[i].setImageBitmap(bitmap);
						}
						if(lastSelectedIndex!=-1){
							// Tapping the waiting card again leaves it face up and still waiting,
							// and only unblocks taps.
							if(lastSelectedIndex==i){
								RhymeConstants.MEMORY_GAME_PROCESSING=false;
								break;
							}else if(selectedImages[i]==selectedImages[lastSelectedIndex]){
								// fewer reveals of the pair earn a higher score
								if(timesShown[i]<=2 && timesShown[lastSelectedIndex]<=2){
									score+=1000;
								}else if(timesShown[i]<=3 && timesShown[lastSelectedIndex]<=3){
									score+=500;
								}else	if(timesShown[i]<=4 && timesShown[lastSelectedIndex]<=4){
									score+=100;
								}
								
								// The thread only sleeps and posts message 0; the handler makes
								// the view changes on the main thread.
								new Thread(){
									@Override
									public void run() {
										try {
											Thread.sleep(500);
											handler.sendEmptyMessage(0);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
							}.start();
								// totalMatched is raised now, before the delayed message arrives,
								// so the handler's message 0 already sees the final count and ends
								// the game.
								totalMatched+=2;
									if(totalMatched==count){
										// On the last pair an AdUtils instance is created if none
										// exists yet and applause plays; any other match plays a
										// short beep.
										if(RhymeConstants.adUtils == null)
											RhymeConstants.adUtils=new AdUtils(this);

										playSound("applause.mp3");
										
									}else{
										playSound("beep_s.mp3");
										
									}
							}else{
								
								// Message 1 turns the mismatched pair back after 500 ms, and taps
								// stay blocked until then.
								new Thread(){
									@Override
									public void run() {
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
							
						}else{
							
							// First card of a pair: its icon index is kept in ttsIndex and a
							// voice-data check starts, then taps are unblocked so the partner can
							// be chosen.
							ttsIndex=selectedSounds[i];
							initTTS();
							lastSelectedIndex=i;
							RhymeConstants.MEMORY_GAME_PROCESSING=false;
						}
						break;
						
					}
				}
				
				break;
		}
		
	}
	/**
	 * The Handler is built while the activity is constructed on the main thread, so its messages
	 * run there and may touch views. Message 0 finishes a match, message 1 undoes a mismatch, and
	 * both end by clearing the busy flag.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 0:
				if(currentIndex>=0 && currentIndex <optionsImages.length)
					optionsImages[currentIndex].setVisibility(View.INVISIBLE);
				if(lastSelectedIndex>=0 && lastSelectedIndex <optionsImages.length)
					optionsImages[lastSelectedIndex].setVisibility(View.INVISIBLE);
				
				lastSelectedIndex=-1;
				// After the last pair the score appears in a centred toast and a new board of the
				// same size is dealt.
				if(totalMatched==count){
					LayoutInflater inflater = getLayoutInflater();
					 final View layout = inflater.inflate(R.layout.custom_toast1, 
					                               (ViewGroup) findViewById(R.id.toast_layout_root));
					 TextView tv=(TextView)layout.findViewById(R.id.tvToast);
						Toast toast = new Toast(MemoryGame.this);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.setView(layout);
						tv.setTextAppearance(MemoryGame.this, R.style.ButtonLargeText);
						tv.setBackgroundResource(R.drawable.bg_yellow);
						tv.setText(""+score);
						toast.setDuration(Toast.LENGTH_LONG);
						toast.show();
						initialize();

					}	
				break;
			case 1:
				if(lastSelectedIndex != -1){
					// Both cards get the shared card back and fade in; currentIndex still holds
					// the second card's position.
					optionsImages[lastSelectedIndex].setImageBitmap(quizBitmap);
					optionsImages[lastSelectedIndex].setAnimation(anim_in);
		    		optionsImages[currentIndex].setImageBitmap(quizBitmap);
		    		optionsImages[currentIndex].setAnimation(anim_in);
					lastSelectedIndex=-1;
				}else{
					// a new board was dealt during the delay: only unblock the card taps
					RhymeConstants.MEMORY_GAME_PROCESSING=false;
					return;
				}
				break;
			}
			// Reached after either message except the early return, so the title shows the running
			// score.
			getSupportActionBar().setTitle("Memory Game:"+score);
			RhymeConstants.MEMORY_GAME_PROCESSING=false;
		}
	};  
	
	/**
	 * Plays one asset sound at a time: any previous player is stopped and released first, so a new
	 * sound cuts off the last one.
	 */
	public void playSound(String sound){
		if (mMediaPlayer != null){
			mMediaPlayer.stop();
			mMediaPlayer.release();
		}
		try {
			descriptor = getAssets().openFd(sound);
			long startOffset = descriptor.getStartOffset();
		    long length = descriptor.getLength();
			mMediaPlayer = new MediaPlayer();
			// An asset lives inside the package file, so the player gets that file's descriptor
			// plus the asset's offset and length rather than a path.
			mMediaPlayer.setDataSource(descriptor.getFileDescriptor(),startOffset, length);
			descriptor.close();
			// prepare runs synchronously before start; an IOException is only printed, and nothing
			// plays.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returning true consumes every touch event this listener receives.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		return true;
}


}
