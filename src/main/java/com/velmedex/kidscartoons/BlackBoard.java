/*
 * Runs a drawing screen with two canvases: a plain pen canvas and a bubble canvas that fades over
 * time. Only one canvas is visible at a time, and mPaint always points at the paint of the visible
 * one, so blur, emboss, colour and stroke changes affect only that canvas. A Handler message that
 * re-posts itself drives the bubble fade; it is stopped when the screen pauses and restarted when
 * it resumes in bubble mode. The pick-colour and background buttons share one colour dialog, and
 * two flags tell its callback which button opened it.
 */
package com.velmedex.kidscartoons;

import android.content.Intent;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;

public class BlackBoard extends SherlockActivity implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener, ColorPickerDialog.OnColorChangedListener {

  TextView blur;
  boolean initialized = false;
  private ImageView record;
  private ImageView play;
  private ImageView colorPicker;
  private ImageView bgcolor;
  private ImageView clear;
  private MyCustomView mcv;
  private MyBubbleView mbv;
  private Paint mPaint;
  private TextView emboss;
  private MaskFilter mEmboss;
  private MaskFilter mBlur;
  /**
   * True while the bubble canvas is shown; onPause and onResume read it to decide whether the fade
   * loop should run.
   */
  private boolean drawBubbles = false;
  /**
   * Interval in milliseconds between fade steps, so about ten fade() calls per second while
   * bubbles are shown.
   */
  private static final int FADE_DELAY = 100;
  private static final int FADE_MSG = 1;
  TextView bubble;

  private GridView gridView;
  private LinearLayout ll2;
  private static final int FADE_ID = 2;
  private static final int CLEAR_ID = 1;
  /**
   * Starting seek bar progress; onClick also steps this by two on the minus and plus views.
   */
  private int stroke = 10;
  private TextView minus;
  private TextView plus;
  SeekBar strokeWidth;
  private ImageView stopRecording;
  private LinearLayout controls;
  private ColorPickerDialog cpd;
  private boolean isBgColor = false;
  private boolean isFgColor = false;

  /**
   * Each FADE_MSG fades the bubbles once and then queues the next FADE_MSG, so the loop runs until
   * stopFading removes the pending message.
   */
  private Handler handler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
      case FADE_MSG:
        mbv.fade();
        handler.sendMessageDelayed(handler.obtainMessage(FADE_MSG), FADE_DELAY);
        break;
      default:
        break;
      }
    }
  };

  /**
   * Called when the activity is first created.
   */
  @SuppressWarnings("deprecation")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setTheme(SampleList.THEME);

    setContentView(R.layout.board);
    mcv = (MyCustomView) findViewById(R.id.gameView1);
    mbv = (MyBubbleView) findViewById(R.id.gameView2);
    mbv.setVisibility(View.GONE);

    this.play = (ImageView) this.findViewById(R.id.play);
    this.play.setOnClickListener(this);
    this.colorPicker = (ImageView) this.findViewById(R.id.colorPicker);
    this.colorPicker.setOnClickListener(this);
    this.clear = (ImageView) this.findViewById(R.id.clear);
    this.clear.setOnClickListener(this);
    this.bgcolor = (ImageView) this.findViewById(R.id.bgcolor);
    this.bgcolor.setOnClickListener(this);
    this.stopRecording = (ImageView) this.findViewById(R.id.stop_recording);
    this.stopRecording.setOnClickListener(this);
    this.record = (ImageView) this.findViewById(R.id.record);
    this.record.setOnClickListener(this);

    mPaint = mcv.getPaint();

    this.cpd = new ColorPickerDialog(this, this, Color.GRAY);
    if (Helpers.isTablet(this)) {
      DisplayMetrics metrics = getResources().getDisplayMetrics();
      // The integer cast drops the fraction: 160 dpi gives 1, 240 gives 1, and 320 gives 2, which
      // makes the bottom margin 240 px.
      int multiplyer = (int) (metrics.densityDpi / 160f);

      LinearLayout canvases = (LinearLayout) this.findViewById(R.id.ll101);
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) canvases.getLayoutParams();
      params.setMargins(10 * multiplyer, 10 * multiplyer, 10 * multiplyer, 120 * multiplyer);
      canvases.setLayoutParams(params);

    }
    this.gridView = (GridView) this.findViewById(R.id.grid_view);

    this.ll2 = (LinearLayout) this.findViewById(R.id.ll2);
    this.controls = (LinearLayout) this.findViewById(R.id.controls);

    this.emboss = (TextView) this.findViewById(R.id.embos);
    this.emboss.setOnClickListener(this);

    this.mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f);
    this.mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);

    // The colour grid gets a touch listener instead of an item click listener; onTouch maps the
    // touch point to a cell.
    this.gridView.setAdapter(new CanvasColorsAdapter(this));
    this.gridView.setOnTouchListener(this);

    if (Helpers.isTablet(this)) {
      DisplayMetrics metrics = getResources().getDisplayMetrics();
      int multiplyer = (int) (metrics.densityDpi / 160f);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      params.setMargins(10 * multiplyer, 10 * multiplyer, 10 * multiplyer, 100 * multiplyer);
      gridView.setLayoutParams(params);
    }

    this.strokeWidth = (SeekBar) this.findViewById(R.id.penScale);
    this.strokeWidth.setMax(16);
    // With a max of 16, the progress runs from 0 to 16, and onStopTrackingTouch turns it into a
    // pen width from 6 to 32.
    this.strokeWidth.setProgress(this.stroke);
    this.strokeWidth.setOnSeekBarChangeListener(this);

    this.blur = (TextView) this.findViewById(R.id.blur);
    this.blur.setOnClickListener(this);

    this.bubble = (TextView) this.findViewById(R.id.bubble);
    this.bubble.setOnClickListener(this);

    this.handler.sendEmptyMessage(0);

    getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_banner));
    getSupportActionBar().setTitle("Alphabets Writing");
    getSupportActionBar().setIcon(R.drawable.home);
    getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setTitle("Drawing");

    setVolumeControlStream(AudioManager.STREAM_MUSIC);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    menu.add("Share").setIcon(R.drawable.camera).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // The home button starts KidsCharacters as a new activity and does not finish this one.
    if (item.getItemId() == android.R.id.home) {
      Intent i = new Intent(BlackBoard.this, KidsCharacters.class);
      startActivity(i);
    } else {
      boolean saved = false;
      if (item.getTitle().equals("Share")) {
        File saveFile = new File(getExternalCacheDir(), "drawing.png");

        // Takes the screenshot from whichever canvas is showing.
        if (mcv.isShown())
          saved = mcv.saveScreenshot();
        else
          saved = mbv.saveScreenshot();

        // Attaches the image only if the save reported success and drawing.png exists in the
        // external cache; otherwise it falls back to a text-only share with the same chooser.
        if (saved && saveFile.exists()) {
          Intent shareIntent = new Intent(Intent.ACTION_SEND);
          shareIntent.putExtra(Intent.EXTRA_SUBJECT, "My Drawing - " + getResources().getString(R.string.app_name));
          shareIntent.putExtra(Intent.EXTRA_TEXT, "Checkout my drawing attached. " + getResources().getString(R.string.share_msg));
          shareIntent.setType("image/png");

          // share the screenshot
          Uri uri = Uri.parse("file://" + saveFile.getAbsolutePath());
          shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
          startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.app_name)));
        } else {
          Intent shareIntent = new Intent(Intent.ACTION_SEND);
          shareIntent.setType("text/html");
          shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
          shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_msg));
          startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.app_name)));
        }
      }
    }
    return true;
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Cancels any queued fade so the loop does not run while the screen is hidden.
    if (this.drawBubbles)
      stopFading();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Restarts the fade loop only if bubble mode was on when the screen paused.
    if (this.drawBubbles)
      startFading();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // intentionally saves no state
  }

  @Override
  public void onClick(View v) {

    if (v == this.blur) {
      // Switches back to the pen canvas first, so the filter lands on that canvas's paint and not
      // on the bubble paint.
      changeDrawable(false);
      // Clicking toggles the filter: a second click clears it. Setting blur replaces any emboss,
      // so the emboss button is set back to its normal background.
      if (mPaint.getMaskFilter() != mBlur) {
        mPaint.setMaskFilter(mBlur);
        this.blur.setBackgroundResource(R.drawable.bg_yellow);
        this.emboss.setBackgroundResource(R.drawable.bg_purple1);
      } else {
        mPaint.setMaskFilter(null);
        this.blur.setBackgroundResource(R.drawable.bg_purple1);
      }
    } else if (v == this.bubble) {
      changeDrawable(true);
    } else if (v == this.minus) {
      this.stroke -= 2;
      mPaint.setStrokeWidth(this.stroke);
      changeDrawable(false);
    } else if (v == this.plus) {
      this.stroke += 2;
      mPaint.setStrokeWidth(this.stroke);
      changeDrawable(false);
    } else if (v == this.emboss) {
      changeDrawable(false);
      if (mPaint.getMaskFilter() != mEmboss) {
        mPaint.setMaskFilter(mEmboss);
        this.emboss.setBackgroundResource(R.drawable.bg_yellow);
        this.blur.setBackgroundResource(R.drawable.bg_purple1);
      } else {
        mPaint.setMaskFilter(null);
        this.emboss.setBackgroundResource(R.drawable.bg_purple1);
      }
    } else if (v == this.colorPicker) {
      // The flags tell colorChanged which button opened the shared picker dialog; a background
      // picker closed without a choice must not take this one's colour.
      this.isBgColor = false;
      this.isFgColor = true;

      this.cpd.show();
    } else if (v == this.play && mcv.getVisibility() != View.GONE) {
      RhymeConstants.tracePlaying = true;
      mcv.playTrace();
    } else if (v == this.bgcolor) {
      // isFgColor is left as it is, but colorChanged checks isBgColor first, so the background
      // branch takes precedence.
      this.isBgColor = true;

      this.cpd.show();
    } else if (v == this.stopRecording && mcv.getVisibility() != View.GONE) {
      this.stopRecording.setVisibility(View.GONE);
      this.record.setVisibility(View.VISIBLE);
      mcv.stopRecording();
      RhymeConstants.traceRecording = false;
    } else if (v == this.record && mcv.getVisibility() != View.GONE) {
      // The flag is set before the start call. The record and stop buttons swap only if
      // startRecording returns true.
      RhymeConstants.traceRecording = true;
      if (mcv.startRecording()) {
        this.record.setVisibility(View.GONE);
        this.stopRecording.setVisibility(View.VISIBLE);
      }
    } else if (v == this.clear) {
      // Clears whichever canvas is currently visible.
      if (mbv.getVisibility() != View.GONE)
        mbv.resetDrawing();
      else
        mcv.resetDrawing();
    }

  }

  /**
   * Swaps the visible canvas and points mPaint at its paint. Each branch acts only when the state
   * actually changes, so repeated calls in the same mode do nothing. Entering bubble mode starts
   * the fade loop and hides the stroke slider and controls; leaving it reverses this.
   */
  private void changeDrawable(boolean showBubbles) {
    if (showBubbles) {
      if (mbv.getVisibility() == View.GONE) {
        mbv.setVisibility(View.VISIBLE);

        mcv.setVisibility(View.GONE);
        mPaint = mbv.getPaint();
        startFading();

        this.blur.setBackgroundResource(R.drawable.bg_purple1);
        this.emboss.setBackgroundResource(R.drawable.bg_purple1);
        this.bubble.setBackgroundResource(R.drawable.bg_yellow);
        drawBubbles = true;
        strokeWidth.setVisibility(View.GONE);
        controls.setVisibility(View.GONE);

      }
    } else {
      if (mbv.getVisibility() != View.GONE) {
        mbv.setVisibility(View.GONE);
        mcv.setVisibility(View.VISIBLE);
        strokeWidth.setVisibility(View.VISIBLE);
        mPaint = mcv.getPaint();
        stopFading();
        drawBubbles = false;

        this.bubble.setBackgroundResource(R.drawable.bg_purple1);
        controls.setVisibility(View.VISIBLE);
      }
    }
  }

  void startFading() {
    // Removing first ensures a second call does not start a second chain of fade messages running
    // in parallel.
    handler.removeMessages(FADE_MSG);
    handler.sendMessageDelayed(handler.obtainMessage(FADE_MSG), FADE_DELAY);
  }

  void stopFading() {
    handler.removeMessages(FADE_MSG);
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // The raw touch point is mapped to a grid cell; pointToPosition gives INVALID_POSITION (-1)
    // between cells, which falls to the default branch.
    int position = this.gridView.pointToPosition((int) event.getX(), (int) event.getY());

    switch (position) {
    case 0:
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:

      // Cells 0 to 6 take their colour from the same index in RhymeConstants.PAINT_COLORS; for
      // example, touching cell 3 uses entry 3.
      mPaint.setColor(Color.parseColor(RhymeConstants.PAINT_COLORS[position]));
      break;
    // Cell 7 clears the visible canvas, the same as the clear button; any later cell does nothing
    // here.
    case 7:
      if (mbv.getVisibility() != View.GONE)
        mbv.resetDrawing();
      else
        mcv.resetDrawing();
      break;
    default:
      break;
    }
    return super.onTouchEvent(event);
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {


  }

  /**
   * Width is applied only when the thumb is released, so dragging has no effect until then.
   * Progress 0 to 2 gives width 6, and any higher value is doubled: 5 gives 10, 16 gives 32.
   */
  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    if (this.strokeWidth == seekBar) {
      if (strokeWidth.getProgress() <= 2)
        mPaint.setStrokeWidth(6);
      else
        mPaint.setStrokeWidth(strokeWidth.getProgress() * 2);
    }
  }

  @Override
  public void colorChanged(int color) {
    // A background colour is applied to the visible canvas, and then that canvas is reset, so
    // existing strokes are cleared.
    if (this.isBgColor) {
      this.isBgColor = false;
      if (mcv.getVisibility() != View.GONE) {
        mcv.setBgColor(color);
        mcv.resetDrawing();
      } else {
        mbv.setBgColor(color);
        mbv.resetDrawing();
      }
    } else if (this.isFgColor) {
      // Each flag is cleared once used, so the next callback needs a fresh button press to be
      // applied.
      this.isFgColor = false;
      mPaint.setColor(color);
      this.cpd.dismiss();
    }
  }
}
