/*
 * Runs a writing screen for letters or numbers, with a drawing board, a colour grid, previous and
 * next arrows and, for numbers, a grid of cartoon pictures that the child taps to count.
 * RhymeConstants.SELECTED_CATEGORY picks the row of labels (0 for letters, 1 for numbers) and
 * selectedIndex picks the item within it. The arrows move selectedIndex, refresh the title, letter
 * text and picture, reset the board and speak the item. Text-to-speech starts in onResume with a
 * voice-data check; onActivityResult then creates the engine or offers to install data, onInit
 * sets the language, and onStop shuts the engine down. The arrow images are swapped by posting
 * messages to a Handler.
 */
package com.velmedex.kidscartoons;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.Locale;
import java.util.Random;

public class HandWriting extends SherlockActivity implements View.OnClickListener,AdapterView.OnItemClickListener,View.OnTouchListener, TextToSpeech.OnInitListener{

	/**
	 * True when the next onResume should run the voice-data check. It is cleared when that check
	 * starts and set again in onStop.
	 */
	private boolean downloadtts=true;
	
	boolean initialized=false;
	
	/**
	 * Number of number pictures revealed in the current cartoon grid. showCartoons resets it to 0,
	 * and each tap reveals the view at this index.
	 */
	int clickCount=0;
	
	private static final int MY_DATA_CHECK_CODE = 1;
	private TextToSpeech mTts;
	MyBoardPanel mgp;
	ImageView next;
	ImageView previous;
	private GridView gridView;
	ImageView[] numbersView;
	
	private TableLayout tl;
    private TableRow tr1;
    private LinearLayout ll1n;
	private LinearLayout ll2;
	private LinearLayout ll2n;
	private TextView letterText;
	private ImageView letterImage;
	
	private TextView medium;
	private TextView easy;
	private TextView hard;
	/**
	 * Row 0 holds 26 letters and row 1 holds ten numbers. SELECTED_CATEGORY picks the row and
	 * selectedIndex picks the column.
	 */
	private String[][] labels = new String[][]
			{{"A", "B", "C", "D", "E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"},
			 {"One", "Two", "Three", "Four", "Five","Six","Seven","Eight","Nine","Ten"}};
	/**
	 * Spoken text, parallel to labels position for position.
	 */
	private String[][] labels_tts = new String[][]
			{{"A   for   Apple", "B  for  Ball", "C for Cat", "D for Dog", "E for Egg","F for Fish","G for Grapes","H for Hat","I for Ice Cream","J for Jug","K for Kite","L for Lamp","M for Monkey","N for Nest","O for Orange","P for Parrot","Q for Queen","R for Rabbit","S for Shoes","T for Telephone","U for Umbrella","V for Van","W for Watch","X for Xylophone","Y for Yellow","Z for Zebra"},
			{"One", "Two", "Three", "Four", "Five","Six","Seven","Eight","Nine","Ten"}};
	
	/**
	 * Number pictures in order, indexed by clickCount when a cartoon is tapped, so index 0 is the
	 * picture for one.
	 */
	private int[] icons={R.drawable.one,R.drawable.two,R.drawable.three,R.drawable.four,R.drawable.five,R.drawable.six,R.drawable.seven,R.drawable.eight,R.drawable.nine,R.drawable.ten};
	/**
	 * One picture per letter, indexed by selectedIndex in onClick for both categories.
	 */
	private int[] letter_icons={R.drawable.l_apple,R.drawable.lball,R.drawable.lcat,R.drawable.ldog,R.drawable.legg,R.drawable.lfish,R.drawable.lgrape,R.drawable.lhat,R.drawable.licecream,R.drawable.ljug
			,R.drawable.lkite,R.drawable.flamp,R.drawable.lmonkey,R.drawable.lnest,R.drawable.lorange,R.drawable.lparrot,R.drawable.lqueen,R.drawable.lrabbit,
			R.drawable.lshoes,R.drawable.ltelephone,R.drawable.lumbrella,R.drawable.lvan,R.drawable.lwatch,R.drawable.lxyclophone,R.drawable.lyellow,R.drawable.lzebra};
	
	/**
	 * onClick picks one of these at random on every click, and it fills the next cartoon grid.
	 */
	private int[] cartoons={R.drawable.caillou,R.drawable.dora1,R.drawable.mm1,R.drawable.minnie,R.drawable.princess1,R.drawable.phony1,R.drawable.phoo1,R.drawable.superman,R.drawable.tinkerbell,R.drawable.dd1,R.drawable.hellokitty,R.drawable.spongebob,R.drawable.elmo2,R.drawable.pingu1};
	int selectedIcon=R.drawable.elmo2;
	private int selectedIndex = 0;
	private int lineGap=60;
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setTheme(SampleList.THEME);
        RhymeConstants.currentIndex = 0;
        
        
        
        DisplayMetrics dm = getResources().getDisplayMetrics();
    	// Pixels per density-independent unit, relative to the 160 dpi baseline, so a 480 dpi
    	// screen gives 3.0.
    	AnimationConfig.dp=dm.densityDpi/160f;
        
        setContentView(R.layout.edu);
       
        mgp=(MyBoardPanel) findViewById(R.id.gameView1);
        
        gridView = (GridView)findViewById(R.id.grid_view);       
        
        ll2=(LinearLayout)findViewById(R.id.ll2);
        letterText=(TextView) findViewById(R.id.lettertext);
        tl = (TableLayout)findViewById(R.id.TableLayout03);
        
        letterImage=(ImageView) findViewById(R.id.lettericon);
        
        gridView.setAdapter(new CanvasColorsGridAdapter1(this));
        gridView.setOnTouchListener(this);
        if(Helpers.isTablet(this)){
        	// The cast truncates, so a factor of 1.5 becomes 1 and the left, top, right and bottom
        	// margins become 10, 10, 10 and 100 px.
        	int dp=(int) AnimationConfig.dp;
        	LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
        	params.setMargins(dp*10, dp*10, dp*10, dp*100); 
        	
        	gridView.setLayoutParams(params);
        }
        
        next=(ImageView)findViewById(R.id.next);
        next.setOnClickListener(this);
        
        previous=(ImageView)findViewById(R.id.previous);
        previous.setOnClickListener(this);
        
        // Message 0 is handled as a no-op, so the arrow images stay as laid out until the first
        // navigation.
        handler.sendEmptyMessage(0);

         
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_banner));
	    getSupportActionBar().setIcon(R.drawable.home);
	    getSupportActionBar().setHomeButtonEnabled(true);
	     
	    
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
       
    }
    
    @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		 menu.add("Share").setIcon(R.drawable.ic_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	   return true;
	  }
		   
		@Override
		 public boolean onOptionsItemSelected(MenuItem item) {
		  if(item.getItemId()==android.R.id.home){
			  
			  // Home shows the rating prompt only when the draw from 0 to 9 comes out as 5, one
			  // time in ten; otherwise it opens KidsCharacters.
			  Random rand = new Random();

				  int r = rand.nextInt(10);
				  if(r==5){
					  AdUtils ad=new AdUtils(this);
					  ad.rateMe();
				  }else{
					  Intent i=new Intent(HandWriting.this,KidsCharacters.class);
					  startActivity(i);
				  }
		  }
		  else if(item.getTitle().equals("Share")){
			  
			  		// The chooser lets the user pick the app that sends the app name as the
			  		// subject and the share message as the text.
			  		Intent i = new Intent(android.content.Intent.ACTION_SEND);
				    i.setType("text/html");
				    i.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
				    i.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.share_msg));
				 
				    startActivity(Intent.createChooser(i, getResources().getString(R.string.app_name)));
		  }
		  return true;
		}
		  
		  
		
        
    @Override
    protected void onPause() {
    	super.onPause();
    	
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	// labels has two rows, so any SELECTED_INDEX of 2 or more is reset to 0 here, along with
    	// selectedIndex.
    	if (RhymeConstants.SELECTED_INDEX >= labels.length) {
			RhymeConstants.SELECTED_INDEX = 0;
			selectedIndex = 0;
		}
    	setTitle();
        
        DisplayMetrics dm = getResources().getDisplayMetrics();
    	AnimationConfig.dp=dm.densityDpi/160f;
    	// The flag is cleared before the check starts, so later resumes skip the check until
    	// onStop sets the flag again.
    	if(downloadtts){
    		  downloadtts=false;
    		  initialize();
    	}
    	// Numbers show the cartoon counting grid and hide the letter area; letters do the reverse.
    	if(RhymeConstants.SELECTED_CATEGORY==1){
    		
    		ll2.setVisibility(View.GONE);
    		tl.setVisibility(View.VISIBLE);
    		getSupportActionBar().setTitle("Numbers");
    		showCartoons();
    	}else if(RhymeConstants.SELECTED_CATEGORY==0){
    		tl.setVisibility(View.GONE);
    		ll2.setVisibility(View.VISIBLE);
    		getSupportActionBar().setTitle("Alphabets Writing");
    	}
    	
    }
    @Override
    protected void onStop(){
    	super.onStop();
    	// Setting the flag makes the next resume run the voice-data check again after the shutdown
    	// below.
    	downloadtts=true;
    	
    	if(mTts!=null)
			  mTts.shutdown();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
	
	public void setTitle() {
		
		// Values 0 and 3 show the current label, while 1, 5 and 2 show fixed titles; any other
		// value leaves the title as it was.
		switch(RhymeConstants.SELECTED_INDEX){
			case 0:
			case 3:
				getSupportActionBar().setTitle(labels[RhymeConstants.SELECTED_CATEGORY][selectedIndex]);
				break;
			case 1:
			case 5:
				getSupportActionBar().setTitle("Alphabets Writing");
				break;
			case 2:
				getSupportActionBar().setTitle("Numbers Writing");
				break;
			
		}
		
	}
	

	public void onClick(View v) {
		
		// This runs before the switch, so even a click that does not move still changes the
		// cartoon used by the next grid.
		selectedIcon=cartoons[new Random().nextInt(cartoons.length)];
		
		switch(v.getId()){
			case R.id.previous:
				
				// At index 0 the click neither moves nor refreshes the arrows.
				if (selectedIndex > 0) {
				
				selectedIndex--;
				setTitle();
				
				
				
				updateNavigation();
				if(RhymeConstants.SELECTED_CATEGORY==1)
					showCartoons();
				
				}
				break;
			case R.id.next:
			
				// At the last item the index stays where it is and only the arrow images are
				// refreshed, so Z at 25 keeps 25.
				if (selectedIndex < labels[RhymeConstants.SELECTED_CATEGORY].length - 1) {
				
					selectedIndex++;
					setTitle();
				
				
				
					updateNavigation(); 
				if(RhymeConstants.SELECTED_CATEGORY==1)
					showCartoons();
				} else {
					
					updateNavigation();
				}
				break;
			
		}
		letterText.setText(labels[RhymeConstants.SELECTED_CATEGORY][selectedIndex]);
		// letter_icons has 26 entries, so the number indexes 0 to 9 also fall inside it.
		letterImage.setImageResource(letter_icons[selectedIndex]);
		
		RhymeConstants.currentIndex = selectedIndex;
		// The board is cleared for the new index even when the index did not change.
		mgp.resetDrawing(selectedIndex);
		// Both branches speak the label with a question mark appended, and QUEUE_FLUSH drops
		// anything still being spoken.
		if(mTts!=null)
			if(RhymeConstants.SELECTED_INDEX!=0&&RhymeConstants.SELECTED_INDEX!=3)
	    		mTts.speak(labels_tts[RhymeConstants.SELECTED_CATEGORY][selectedIndex]+"?", TextToSpeech.QUEUE_FLUSH, null);
	    	else{
	    		mTts.speak(labels_tts[RhymeConstants.SELECTED_CATEGORY][selectedIndex]+"?", TextToSpeech.QUEUE_FLUSH, null);
	    	}
	}
	/**
	 * Messages 1 and 2 change the next or previous image at the ends, 3 restores both, and 0 does
	 * nothing.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				
				break;
			case 1:
				next.setImageResource(R.drawable.next1);
				break;
			case 2:
				previous.setImageResource(R.drawable.previous1);
				break;
			case 3:
				previous.setImageResource(R.drawable.previous);
				next.setImageResource(R.drawable.next);
				
			}

		}

	};

	private void updateNavigation() {
		// The last-index test comes first, so in the row of 26 letters index 25 sends 1, index 0
		// sends 2, and 1 to 24 send 3.
		if (selectedIndex == labels[RhymeConstants.SELECTED_CATEGORY].length - 1) {
			handler.sendEmptyMessage(1);
		} else if (selectedIndex == 0) {
			handler.sendEmptyMessage(2);
		} else {
			handler.sendEmptyMessage(3);
		}
		
		
		
		
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch(position){
			
			// Position 7 restarts the screen by finishing it and relaunching its own intent; any
			// other position becomes the selected colour index.
			case 7:
				finish();
				this.startActivity(this.getIntent());
				break;
			
			default:
				RhymeConstants.SELECTED_COLOR_INDEX=position;
				break;
		}
		
	}
	public boolean onTouch(View view, MotionEvent mv) {
		// pointToPosition turns the touch point into a grid cell and gives INVALID_POSITION, -1,
		// outside the items, which the switch ignores.
		int key=gridView.pointToPosition((int)mv.getX(),(int)mv.getY());
		
				
		
		// Every motion event, whether down, move or up, over cells 0 to 2 sets that drawing
		// colour, and over cell 3 it clears the board.
		switch(key){
		case 0:
		case 1:
		case 2:
			
			mgp.setDrawingColor(key);
			break;
		
		case 3 :
			mgp.resetDrawing(selectedIndex);
			break;
		
	}
		// The activity's own touch handling decides the return value.
		return super.onTouchEvent(mv);
	}
	
	protected void initialize(){
  	  Intent checkIntent = new Intent();
  	  checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
  	  // The result comes back in onActivityResult under MY_DATA_CHECK_CODE.
  	  startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);

  	}
	 @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       if (requestCode == MY_DATA_CHECK_CODE) {
           if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                   // success, create the TTS instance
        	   
        	   mTts = new TextToSpeech(this, this);
    	    	
                   
           } else {
                   // missing data, install it
           AlertDialog.Builder dialog = new AlertDialog.Builder(this);     
           // The dialog cannot be dismissed with Back, so the user must answer Yes, which opens
           // the data installer, or No.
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
                  	// Clearing the flag stops the next resume from asking again until onStop sets
                  	// it.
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
	 
	 private void showCartoons(){
		 clickCount=0;
		 // One cartoon per number, so selectedIndex 6 (Seven) gives seven views.
		 numbersView=new ImageView[selectedIndex+1];
		 int numCols=5;
		 tl.setVisibility(View.VISIBLE);
		 tl.removeAllViews();
		 
		 
		 tr1 = new TableRow(this);
		 tr1.setGravity(Gravity.CENTER_HORIZONTAL);

		 tl.addView(tr1);
		 Bitmap img=null;
		 // The cartoon bitmap is cached under its resource id as text, and every view in the grid
		 // shows that same bitmap.
		 img=ImageUtilities.getBitmapFromMemCache(getApplicationContext(),""+selectedIcon);
	    	if(img==null){
	    		img=BitmapFactory.decodeResource(getResources(), selectedIcon);
	    		ImageUtilities.addBitmapToMemoryCache(""+selectedIcon,img);
	    	}
			
		 for(int i=0;i<=selectedIndex ;i++){
			 
			numbersView[i]= new ImageView(this);
			
			
			numbersView[i].setImageBitmap(img);
			
			
			tr1.addView(numbersView[i]);
			
			// each tap reveals the next number in sequence, whichever cartoon was tapped
			numbersView[i].setOnClickListener(new View.OnClickListener(){							
				public void onClick(View v) {
					Bitmap image=null;
					
					// Number pictures are cached under item_ followed by their index.
					image=ImageUtilities.getBitmapFromMemCache(HandWriting.this,"item_"+clickCount);
				    	if(image==null){
				    		image=BitmapFactory.decodeResource(getResources(), icons[clickCount]);
				    		ImageUtilities.addBitmapToMemoryCache("item_"+clickCount,image);
				    	}
					numbersView[clickCount].setImageBitmap(image);
					// Only the revealed view loses its listener. Each tap removes the listener at
					// clickCount, so after n taps all n views are silent and clickCount stops at
					// n, which stays within icons.
					numbersView[clickCount].setOnClickListener(null);
					if(mTts!=null){
			    		mTts.speak(labels_tts[RhymeConstants.SELECTED_CATEGORY][clickCount],TextToSpeech.QUEUE_FLUSH, null);
			    	}
					clickCount++;
					
				}
				});
				
			// A new row starts after every fifth view, so seven cartoons fill rows of 5 and 2, and
			// an exact multiple such as 5 also leaves an empty row at the end.
			if((i+1)%numCols==0){
				tr1 = new TableRow(this);

				tr1.setGravity(Gravity.CENTER_HORIZONTAL);

				tl.addView(tr1);
			}
		 }
		 
	 }
	public void onInit(int status){
		// the language can be set only once the engine is ready
		mTts.setLanguage(Locale.US);
    	// The bounds check keeps the first utterance inside the current row.
    	if(selectedIndex>=0&&RhymeConstants.SELECTED_CATEGORY>=0&&selectedIndex<labels[RhymeConstants.SELECTED_CATEGORY].length)
    		mTts.speak(labels_tts[RhymeConstants.SELECTED_CATEGORY][selectedIndex], TextToSpeech.QUEUE_FLUSH, null);
    }
     
}
