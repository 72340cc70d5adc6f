/*
 * Runs a drawing screen where a child steps through ten picture names, picks pen colours from a
 * grid, switches between easy and hard levels, sets pen width and picks a background colour, all
 * applied to the CartoonsDrawingPanel `mgp`. Every navigation or level click ends by storing
 * `selectedIndex` in `RhymeConstants.currentIndex` and resetting the panel. Speech follows a fixed
 * order: `playTTS` calls `initialize`, the data-check result arrives in `onActivityResult`, and
 * that either creates a TextToSpeech engine or offers an install dialog. Once the engine is ready,
 * `onInit` renders the current name to an mp3 file, while `playSound` plays a bundled asset with
 * the same name.
 */
package com.velmedex.kidscartoons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

public class CartoonsDrawing extends Activity
		implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener,
		TextToSpeech.OnInitListener, SeekBar.OnSeekBarChangeListener,
		ColorPickerDialog.OnColorChangedListener {
	CartoonsDrawingPanel mgp;
	/**
	 * Density relative to the 160 dpi baseline; a 320 dpi screen gives 2.0, so the tablet margins
	 * below become 20 and 240 pixels.
	 */
	float dp;
	private GridView gridView;
	ImageView[] numbersView;
	private LinearLayout ll2;
	private TextView letterText;
	private ImageView letterImage;
	private TextToSpeech mTts;
	/**
	 * While true, a failed TTS data check shows the install dialog; answering "No" or calling
	 * `playTTS` clears it for good.
	 */
	private boolean downloadtts = true;
	private static final int MY_DATA_CHECK_CODE = 1;
	boolean initialized = false;
	int clickCount = 0;
	boolean paused = false;
	/**
	 * One category row of ten names: `selected_category` picks the row and `selectedIndex` the
	 * column, and each name is also the asset and output file name plus ".mp3".
	 */
	private String[][] labels = {
			{ "Butterfly", "Tree", "House", "Kite", "Star", "Shell", "Duck",
					"Fish", "Whale", "Flower" }, };
	private int selectedIndex = 0;
	private int lineGap = 60;
	private MediaPlayer mMediaPlayer;
	private TextView easy, hard;
	private ImageView home;
	SeekBar penScale;
	private ColorPickerDialog cpd;

	ImageView next, previous;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The panel reads this shared index, so it is set to zero before any drawing starts.
		RhymeConstants.currentIndex = 0;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		dp = dm.densityDpi / 160f;
		setContentView(R.layout.drawing);
		mgp = (CartoonsDrawingPanel) findViewById(R.id.gameView1);
		gridView = (GridView) this.findViewById(R.id.grid_view);
		ll2 = (LinearLayout) this.findViewById(R.id.ll2);
		letterText = (TextView) this.findViewById(R.id.lettertext);

		easy = (TextView) findViewById(R.id.easy);
		hard = (TextView) findViewById(R.id.hard);
		cpd = new ColorPickerDialog(this, this, Color.WHITE);
		easy.setOnClickListener(this);
		hard.setOnClickListener(this);

		penScale = (SeekBar) findViewById(R.id.penScale);
		penScale.setOnSeekBarChangeListener(this);
		// Progress runs 0–20 and starts at 5; `onStopTrackingTouch` turns it into a stroke width.
		penScale.setMax(20);
		penScale.setProgress(5);
		tl = (TableLayout) findViewById(R.id.TableLayout03);
		gridView.setAdapter(new CanvasColorsGridAdapter(this));
		gridView.setOnTouchListener(this);
		// Tablets get a 120dp bottom margin under the colour grid.
		if (Helpers.isTablet(this)) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins((int) (10 * dp), (int) (10 * dp),
					(int) (10 * dp), (int) (120 * dp));
			gridView.setLayoutParams(params);

		}
		next = (ImageView) findViewById(R.id.next);
		next.setOnClickListener(this);
		previous = (ImageView) findViewById(R.id.previous);
		previous.setOnClickListener(this);
		// Message 0 has an empty case in the handler, so nothing changes on screen.
		handler.sendEmptyMessage(0);

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		home = (ImageView) this.findViewById(R.id.home);
		if (home != null)
			home.setOnClickListener(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		mgp.stopAnimation();
		if (mTts != null)
			mTts.shutdown();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a pause the panel's animation was stopped, so the current picture is redrawn; on a
		// first resume the index returns to 0.
		if (paused) {
			mgp.resetDrawing(selectedIndex);
			mgp.resetCanvas();
			paused = false;
		} else {
			selectedIndex = 0;
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		dp = dm.densityDpi / 160f;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMediaPlayer != null)
			mMediaPlayer.release();
	}

	/**
	 * Because super is not called, the views' own state is not kept either.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Nothing is saved here.
	}

	public void setTitle() {
		switch (RhymeConstants.SELECTED_INDEX) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.previous:
			if (selectedIndex > 0) {
				selectedIndex--;
				setTitle();
				updateNavigation();

			}
			break;
		case R.id.next:
			// At the last name the index stays put, but the arrow images are still refreshed.
			if (selectedIndex < labels[selected_category].length - 1) {
				selectedIndex++;
				setTitle();
				updateNavigation();

			} else {
				updateNavigation();
			}
			break;
		case R.id.easy:
			mgp.setLevel(1);
			easy.setBackgroundResource(R.drawable.bg_yellow);
			hard.setBackgroundResource(R.drawable.bg_purple1);
			penScale.setVisibility(View.GONE);
			break;

		case R.id.hard:
			mgp.setLevel(2);
			hard.setBackgroundResource(R.drawable.bg_yellow);
			easy.setBackgroundResource(R.drawable.bg_purple1);
			penScale.setVisibility(View.VISIBLE);
			break;
		case R.id.home:
			Intent i = new Intent(this, KidsCharacters.class);
			startActivity(i);
			break;

		}
		RhymeConstants.currentIndex = selectedIndex;
		mgp.resetDrawing(selectedIndex);
		mgp.resetCanvas();

	}

	/**
	 * With ten names, index 9 sends 1 (next arrow becomes next1), index 0 sends 2 (previous
	 * becomes previous1), and 1–8 send 3, which restores both arrows.
	 */
	private void updateNavigation() {
		if (selectedIndex == labels[selected_category].length - 1) {
			handler.sendEmptyMessage(1);
		} else if (selectedIndex == 0) {
			handler.sendEmptyMessage(2);
		} else {
			handler.sendEmptyMessage(3);
		}

	}

	/**
	 * A Handler built with no arguments attaches to the looper of the thread creating the
	 * activity, so `handleMessage` runs on the UI thread.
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
	private TableLayout tl;
	private int selected_category = 0;
	private TableRow tr1;

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		switch (position) {

		// Finishing and relaunching the same intent starts the screen afresh.
		case 7:
			// restart the activity
			finish();
			startActivity(this.getIntent());
			break;
		default:
			mgp.setDrawingColor(position);
			break;
		}

	}

	@Override
	public boolean onTouch(View view, MotionEvent mv) {
		// `pointToPosition` turns the touch point into a grid cell, or -1 outside any cell, which
		// no case matches: cells 0–6 set a colour, 7 clears, 8 opens the colour picker.
		int pos = gridView.pointToPosition((int) mv.getX(), (int) mv.getY());
		switch (pos) {
		// This listener runs for down, move and up events alike, so one drag across cells applies
		// each cell it passes.
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			mgp.setDrawingColor(pos);
			break;
		case 7:
			mgp.resetDrawing(selectedIndex);
			mgp.resetCanvas();
			break;
		case 8:
			cpd.show();
			break;
		}
		// Returns the activity's own touch result instead of a fixed true or false.
		return super.onTouchEvent(mv);
	}

	@Override
	public void colorChanged(int color) {
		// The new background only shows once the panel is reset, so the reset follows the colour
		// change.
		mgp.setBgColor(color);
		mgp.resetDrawing(selectedIndex);
		mgp.resetCanvas();
		this.cpd.dismiss();
	}

	protected void initialize() {
		Intent checkIntent = new Intent();
		checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MY_DATA_CHECK_CODE) {
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				// success, create the TTS instance
				if (mTts != null)
					mTts.shutdown();
				mTts = new TextToSpeech(this, this);
			} else {

				if (downloadtts) {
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
											CartoonsDrawing.this
													.startActivity(installIntent);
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

			}
		}

	}

	@Override
	public void onInit(int status) {
		// The utterance is written to "<external storage>/sounds/<name>.mp3", for example
		// "Butterfly.mp3" for index 0; `mkdirs` creates the folder when it is missing.
		mTts.setLanguage(Locale.US);
		String exStoragePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		File appTmpPath = new File(exStoragePath + "/sounds/");
		appTmpPath.mkdirs();
		String tempFilename = labels[selected_category][selectedIndex] + ".mp3";

		String tempDestFile = appTmpPath.getAbsolutePath() + "/" + tempFilename;

		if (selectedIndex >= 0 && selectedIndex < labels[selected_category].length) {
			HashMap<String, String> myHashRender = new HashMap();
			// "utteranceId" tags the synthesis request with the name being rendered.
			myHashRender.put("utteranceId", labels[selected_category][selectedIndex]);
			mTts.synthesizeToFile(labels[selected_category][selectedIndex], myHashRender,
					tempDestFile);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (penScale == seekBar) {
			// Progress 0–2 gives width 6, and higher values double the progress, so 5 gives 10 and
			// 20 gives 40; the smallest width is therefore 6.
			if (penScale.getProgress() <= 2) {
				mgp.setPaintStrokeWidth(6);
			} else {
				mgp.setPaintStrokeWidth(penScale.getProgress() * 2);
			}

		}

	}

	public void playTTS() {
		// Clearing the flag before the check means a missing-data result will not open the install
		// dialog.
		if (downloadtts) {
			this.downloadtts = false;
		}
		this.initialize();
	}

	public void playSound() {
		// Only one player is kept, so any earlier one is stopped and released first.
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		try {
			AssetFileDescriptor descriptor = this.getAssets().openFd(
					labels[selected_category][selectedIndex] + ".mp3");
			// Assets can sit inside the package file, so the player is given the descriptor
			// together with its offset and length rather than a path.
			long start = descriptor.getStartOffset();
			long length = descriptor.getLength();

			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(descriptor.getFileDescriptor(), start,
					length);
			descriptor.close();
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IOException e) {
			// Any IOException, such as a missing asset, is only logged and no sound plays.
			e.printStackTrace();
		}
	}
}
