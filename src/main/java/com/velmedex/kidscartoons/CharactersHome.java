/*
 * Shows a gallery of cartoon characters. Picking one shows its picture, plays its song and fills a
 * grid with that character's action buttons. A touched button or a recognized spoken word sets
 * AnimationConfig.action and starts the GamePanel animation, and text-to-speech says the action
 * name. The first and last gallery positions show web pages instead. selectedIndex is the shared
 * state: it indexes cartoonImages, actions, songs and AnimationConfig.CHARACTERS in parallel. The
 * speech engine is only created after the voice-data check started by initialize returns through
 * onActivityResult.
 */
package com.velmedex.kidscartoons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class CharactersHome extends Activity implements
		android.view.View.OnClickListener, View.OnTouchListener, TextToSpeech.OnInitListener,
		RecognitionListener, AdapterView.OnItemSelectedListener {

	/**
	 * Request code for the voice-data check. onActivityResult tells it apart from
	 * VOICE_RECOGNITION_REQUEST_CODE.
	 */
	private static final int MY_DATA_CHECK_CODE = 1;
	/**
	 * True while the voice-data check still has to run. It is cleared when the check passes or
	 * when the user declines the install.
	 */
	private boolean downloadtts = true;
	private TextToSpeech mTts;
	String actionWords = "";
	TextView actionText;
	private boolean listening = false;
	GamePanel mgp;
	private ImageView picView;
	private Gallery picGallery;
	private ListView mList;
	private GridView gridView;
	private LinearLayout gameScreen;

	WebView webView;

	private int selectedIndex = 0;
	private int lineGap = 60;
	/**
	 * Gallery order, 12 entries: index 0 is the help page and the last index is the apps page. The
	 * selected gallery position becomes selectedIndex.
	 */
	private int[] cartoonImages = { R.drawable.help, R.drawable.mickey2,
			R.drawable.dora, R.drawable.elmo1, R.drawable.pooh,
			R.drawable.princes_pony, R.drawable.spider_man,R.drawable.dd,R.drawable.bunny,R.drawable.cat,R.drawable.dog,
			R.drawable.free_games };

	/**
	 * One row per gallery position, 12 rows to match cartoonImages. Each row lists indexes into
	 * AnimationConfig.ACTIONS, shown as buttons in that order; position 2, for example, gets
	 * ACTIONS[3] and ACTIONS[4]. The empty rows give the two web pages an empty grid.
	 */
	private int[][] actions = {
			new int[] {},
			new int[] { 0 ,1, 2, 3 },
			new int[] { 3, 4 },
			new int[] { 0, 1, 3, 4 },
			new int[] { 0, 1, 2, 3 },
			new int[] { 0, 1, 2, 3 },
			new int[] { 4, 5 },
			new int[] { 3, 2, 0 },
			new int[] { 1, 7, 4, 3 },
			new int[] { 9, 1, 8, 3 },
			new int[] { 0, 1, 10, 11 },
			new int[] {}
			};

	/**
	 * Asset names indexed by selectedIndex, one shorter than cartoonImages. The gallery only plays
	 * songs for positions between the two web pages.
	 */
	private String[] songs = { "", "mickey.m4a", "dora.mp3", "elmo.mp3",
			"pooh.mp3", "princess.mp3", "spiderman.mp3","dd.mp3","bunny.mp3","cat.mp3","dog.mp3"};
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	SpeechRecognizer recognizer;
	MediaPlayer player;
	private boolean isMusicOn = true;

	/**
	 * Message 1 shows the banner ad, first creating the AdUtils instance if it is missing. The
	 * instance is kept in static RhymeConstants.adUtils, so it is reused by later calls.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (RhymeConstants.adUtils == null) {
					RhymeConstants.adUtils = new AdUtils(CharactersHome.this);
				}
				RhymeConstants.adUtils.showAdMobAd(true);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		// Scale factor relative to 160 dpi; 320 dpi gives 2.0. It is stored in the static
		// AnimationConfig so other classes can read it, and onResume refreshes it.
		AnimationConfig.dp = metrics.densityDpi / 160f;

		mgp = (GamePanel) findViewById(R.id.gameView1);

		gridView = (GridView) findViewById(R.id.grid_view);
		gameScreen = (LinearLayout) findViewById(R.id.gameScreen);

		picView = (ImageView) findViewById(R.id.picture);

		picGallery = (Gallery) findViewById(R.id.gallery);
		picGallery.setAdapter(new ImageAdapter(this));
		picGallery.setOnItemSelectedListener(this);

		// Created once for the activity's life and destroyed in onDestroy. This activity receives
		// all of its callbacks.
		recognizer = SpeechRecognizer
				.createSpeechRecognizer(getApplicationContext());
		recognizer.setRecognitionListener(this);

		gridView.setAdapter(new ActionsAdapter(this));
		// The grid uses a raw touch listener rather than item clicks. onTouch maps the touch point
		// to a cell itself.
		gridView.setOnTouchListener(this);

		if (Helpers.isTablet(this)) {
			// dp is cut to an int before scaling, so 1.5 becomes 1 and the bottom margin is 100
			// px.
			int w = (int) AnimationConfig.dp;
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			param.setMargins(10 * w, 10 * w, 10 * w, 100 * w);
			gridView.setLayoutParams(param);
		}

		actionText = (TextView) findViewById(R.id.action_text);

		webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl("file:///android_asset/help.html");

		mike = (ImageView) findViewById(R.id.mike);
		mike.setOnClickListener(this);

		speaker = (ImageView) findViewById(R.id.speaker);
		speaker.setOnClickListener(this);

		// Makes the hardware volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing always stops the animation and the song. On the apps page the speech engine is
		// kept and downloadtts is left as it is.
		mgp.stopAnimation();
		stopSong();
		if (mTts != null) {
			if (selectedIndex != cartoonImages.length - 1) {
				mTts.shutdown();
				mTts = null;
				downloadtts = true;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		recognizer.destroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		AnimationConfig.dp = metrics.densityDpi / 160f;
		// downloadtts stays true until the voice data check passes or the user declines the
		// install, so every resume repeats the check until then. A pause that shuts the engine
		// down sets it again.
		if (downloadtts) {
			initialize();
		}
		setTitle();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	public void setTitle() {

	}

	ImageView mike;
	ImageView speaker;

	public void onClick(View v) {
		// Both buttons are ignored on the help page at index 0.
		if (selectedIndex > 0) {
			switch (v.getId()) {
			case R.id.speaker:
				// Muting stops the current song. Unmuting only flips the flag, and the next
				// playSong call starts music again.
				if (isMusicOn) {
					isMusicOn = false;
					stopSong();
					speaker.setImageResource(R.drawable.speaker_mute);
				} else {
					isMusicOn = true;
					speaker.setImageResource(R.drawable.speaker);
				}
				break;
			case R.id.mike:
				// Turning listening off cancels the recognizer and resumes the song. Turning it on
				// stops the song first and clears the old result text.
				if (listening) {
					actionText.setVisibility(View.GONE);
					playSong();
					listening = false;
					recognizer.cancel();
					mike.setImageResource(R.drawable.mike_mute);
					picView.setAnimation(null);
				} else {
					stopSong();
					actionText.setText("");
					actionText.setVisibility(View.VISIBLE);
					listening = true;
					mike.setImageResource(R.drawable.mike);
					startSpeechRecognition();
				}
				break;
			}

			if (mTts == null) {
				return;
			}
		}
	}

	public boolean onTouch(View view, MotionEvent event) {
		// pointToPosition returns -1 for points outside any cell, and the position check filters
		// those touches out.
		int position = gridView.pointToPosition((int) event.getX(),
				(int) event.getY());
		if (selectedIndex >= 0 && position >= 0) {
			// On the apps page grid touches do nothing and are reported as consumed.
			if (selectedIndex != cartoonImages.length - 1) {
				actionText.setVisibility(View.GONE);
				// position indexes the current row. With selectedIndex 3 and position 2,
				// actions[3][2] gives action 3.
				AnimationConfig.action = actions[selectedIndex][position];
				// QUEUE_FLUSH drops any speech still queued, so fast taps only say the latest
				// action. Without an engine the check is started again if it is still pending.
				if (mTts != null) {
					mTts.speak(AnimationConfig.ACTIONS[AnimationConfig.action],
							TextToSpeech.QUEUE_FLUSH, null);
				} else if (downloadtts) {
					initialize();
				}
				mgp.setVisibility(View.VISIBLE);
				mgp.startAnimation();
				picView.setVisibility(View.GONE);
				playSong();
				// Returns the activity's own touch result rather than marking the event consumed.
				return super.onTouchEvent(event);
			}
		}
		return true;
	}

	public Display getDisplay() {
		return getWindowManager().getDefaultDisplay();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public int getLineGap() {
		return lineGap;
	}

	/**
	 * Each call starts a new check activity. Its result arrives in onActivityResult under
	 * MY_DATA_CHECK_CODE.
	 */
	protected void initialize() {
		Intent checkIntent = new Intent();
		checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// A result that arrives while the apps page is selected is dropped, and downloadtts is set
		// so a later resume or grid touch repeats the check.
		if (selectedIndex != cartoonImages.length - 1) {
			if (requestCode == MY_DATA_CHECK_CODE) {
				if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
					// This activity is the init listener, so onInit later sets the language.
					mTts = new TextToSpeech(this, this);
					downloadtts = false;
				} else {
					// Choosing Yes opens the installer but leaves downloadtts set, so the next
					// resume checks again. Choosing No clears it and stops the prompts.
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setMessage(
							getResources().getString(R.string.ttsinstall))
							.setCancelable(false)
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											Intent installIntent = new Intent();
											installIntent
													.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
											startActivity(installIntent);
										}
									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											downloadtts = false;
											dialog.cancel();
										}
									});
					AlertDialog alert = dialog.create();
					alert.setTitle("Confirmation");
					alert.show();
				}
			} else if (requestCode == VOICE_RECOGNITION_REQUEST_CODE
					&& resultCode == RESULT_OK) {
				// Candidates returned by the voice recognition activity are shown as a plain text
				// list.
				ArrayList<String> matches = intent
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				mList.setAdapter(new ArrayAdapter(this,
						android.R.layout.simple_list_item_1, matches));
				super.onActivityResult(requestCode, resultCode, intent);
			}
		} else {
			downloadtts = true;
		}
	}

	/** An engine that cannot bind reports ERROR from inside its constructor, before mTts is set. */
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			mTts.setLanguage(Locale.US);
		}
	}

	public void startSpeechRecognition() {
		// The rotating picture shows that listening is active. onResults, onError and the mike
		// button clear it.
		picView.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.rotate));
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "com.dummy");
		recognizer.startListening(intent);
	}

	private void startVoiceRecognitionActivity() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
				"Speech recognition demo");
		startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
	}

	public void onBeginningOfSpeech() {
		Log.d("####", "onBeginningOfSpeech");
		actionWords = "";

	}

	public void onBufferReceived(byte[] buffer) {

	}

	public void onEndOfSpeech() {

	}

	public void onError(int error) {
		Log.d("####", "onError" + error);
		// Only acts while listening, so an error that arrives after the user cancels with the mike
		// button changes nothing.
		if (listening) {
			actionWords = "Sorry.. Try Again!";
			actionText.setText(actionWords);
			mike.setImageResource(R.drawable.mike_mute);
			picView.setAnimation(null);
			listening = false;
		}
	}

	public void onEvent(int eventType, Bundle params) {

	}

	public void onPartialResults(Bundle partialResults) {
		Log.d("####", "onPartialResults");

	}

	public void onReadyForSpeech(Bundle params) {
		Log.d("####", "onReadyForSpeech");
	}

	public void onResults(Bundle results) {
		ArrayList<String> matches = results
				.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		// The first candidate matching any action wins. A candidate matches if it equals an action
		// name ignoring case, or starts with it in the same case. A match clears listening, which
		// ends both loops.
		for (String word : matches) {
			Log.d("#####", word);
			int j = 0;
			for (String action : AnimationConfig.ACTIONS) {
				if (word.equalsIgnoreCase(action) || word.startsWith(action)) {
					// A match on ACTIONS[6] performs FLY instead.
					if(j == 6){
						j= AnimationConfig.FLY;
					}
					actionWords = "Got it: " + AnimationConfig.ACTIONS[j];
					actionText.setText(actionWords);
					AnimationConfig.action = j;
					mgp.setVisibility(View.VISIBLE);
					mgp.startAnimation();
					picView.setVisibility(View.GONE);
					playSong();
					listening = false;
					break;
				}
				j++;
			}
			if (!listening) {
				break;
			}
		}
		// Listening is still set here only when no candidate matched any action.
		if (listening) {
			actionWords = "Sorry.. Try Again!";
			actionText.setText(actionWords);
		}
		// The mike icon and animation are reset whether or not a word matched.
		mike.setImageResource(R.drawable.mike_mute);
		picView.setAnimation(null);
		listening = false;
	}

	public void onRmsChanged(float rmsdB) {

	}

	public void onItemSelected(AdapterView<?> arg0, View view, int position,
			long arg3) {
		// Set before the grid and the song are rebuilt, because ActionsAdapter and playSong both
		// read selectedIndex.
		selectedIndex = position;
		if(actionText.isShown()){
			actionText.setVisibility(View.GONE);
		}
		// Every position stops and hides the panel, stops the song and rebuilds the action grid
		// from the new selectedIndex row, which is empty for the web pages.
		mgp.stopAnimation();
		mgp.setVisibility(View.GONE);
		stopSong();
		gridView.setAdapter(new ActionsAdapter(this));
		
		if (position == 0) {
			webView.loadUrl("file:///android_asset/help.html");
			webView.setVisibility(View.VISIBLE);
			picView.setVisibility(View.GONE);
			gameScreen.setBackgroundColor(Color.BLACK);
		} else if (position == cartoonImages.length - 1) {
			// If showing the ad fails, the error is logged and the apps page still loads.
			try {
				if (RhymeConstants.adUtils == null) {
					RhymeConstants.adUtils = new AdUtils(this);
				}
				RhymeConstants.adUtils.showAdMobAd(true);
			} catch (Exception ignored) {
				ignored.printStackTrace();
			}
			webView.loadUrl(appsPageUrl());
			webView.setVisibility(View.VISIBLE);
			picView.setVisibility(View.GONE);
			gameScreen.setBackgroundColor(Color.BLACK);
		} else {
			// Switching back from a web page also restores the white background behind the
			// picture.
			if (webView.isShown()) {
				webView.setVisibility(View.GONE);
				picView.setVisibility(View.VISIBLE);
				gameScreen.setBackgroundColor(Color.WHITE);
			}
			// CHARACTERS is indexed by gallery position, parallel to cartoonImages.
			AnimationConfig.character = AnimationConfig.CHARACTERS[position];
			picView.setVisibility(View.VISIBLE);
			picView.setImageResource(cartoonImages[position]);
			playSong();
		}
	}

	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Always stops the current song first and releases its player. Any failure, such as a missing
	 * asset, is logged and leaves the screen silent.
	 */
	private void playSong() {
		stopSong();
		if (isMusicOn) {
			try {
				if (player != null) {
					player.release();
				}
				player = new MediaPlayer();
				// The start offset and length select the asset's bytes within the descriptor
				// returned by openFd. The descriptor is closed once setDataSource has returned.
				AssetFileDescriptor descriptor = getAssets().openFd(
						songs[selectedIndex]);
				long start = descriptor.getStartOffset();
				long length = descriptor.getLength();
				player.setDataSource(descriptor.getFileDescriptor(), start, length);
				descriptor.close();
				// prepare blocks the calling thread until the file is ready to play.
				player.prepare();
				player.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void stopSong() {
		try {
			// A stopped player is kept, and the next playSong call releases it. Exceptions from
			// the player are logged and do not reach the caller.
			if (player != null && player.isPlaying()) {
				player.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// action buttons
	public class ActionsAdapter extends BaseAdapter {
		/**
		 * Reads the outer selectedIndex each time it is called. A new adapter set after a
		 * selection change shows the new row.
		 */
		private Context mContext;

		public ActionsAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			// Zero on the two web pages, which leaves the grid empty.
			return actions[selectedIndex].length;
		}

		public Object getItem(int position) {
			return actions[selectedIndex][position];
		}

		/**
		 * Every item reports id 0. onTouch finds buttons by position, not by id.
		 */
		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Resources resources = mContext.getResources();
			DisplayMetrics metrics = resources.getDisplayMetrics();
			// Each button is 70 by 40 dp. At 240 dpi the factor is 1.5, giving 105 by 60 px.
			float dp = metrics.densityDpi / 160f;
			TextView actionButton = new TextView(mContext);
			actionButton.setBackgroundResource(R.drawable.bg_purple1);
			actionButton.setTextAppearance(mContext, R.style.ButtonSmallText1);
			// A new TextView is built on every call and convertView is not reused. The label is
			// the ACTIONS name for that row entry.
			int index = actions[selectedIndex][position];
			actionButton.setText(AnimationConfig.ACTIONS[index]);
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					(int) (70 * dp), (int) (40 * dp));
			actionButton.setLayoutParams(param);
			actionButton.setGravity(Gravity.CENTER);
			return actionButton;
		}
	}

	private class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
			// Uses the first attribute of the default_gallery styleable as the frame behind each
			// picture, or 0 if it is missing. recycle returns the TypedArray for reuse.
			TypedArray attr = obtainStyledAttributes(R.styleable.default_gallery);
			mGalleryItemBackground = attr.getResourceId(0, 0);
			attr.recycle();
		}

		public int getCount() {
			return cartoonImages.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = new ImageView(mContext);
			i.setImageResource(cartoonImages[position]);
			// Each picture is 150 by 125 dp. At density 2.0 that is 300 by 250 px, and FIT_XY
			// stretches the image to fill it.
			float scale = getResources().getDisplayMetrics().density;
			i.setLayoutParams(new Gallery.LayoutParams((int) (150 * scale),
					(int) (125 * scale)));

			i.setScaleType(ImageView.ScaleType.FIT_XY);
			i.setBackgroundResource(mGalleryItemBackground);
			return i;
		}
	}


	/** The apps page, also shown by MyWebView. */
	static String appsPageUrl() {
		// The RhymeConstants flag chooses which of two fixed pages is returned.
		if (RhymeConstants.SAMSUNG) {
			return "http://apps.vendor.example/samsungapps.html";
		}
		return "http://apps.vendor.example/androidapps.html";
	}
}
