/*
 * Drives the BlackBoard screen with clicks and synthetic touches, then checks the results by
 * rendering views into bitmaps. NATIVE graphics mode makes Robolectric draw real pixels, so
 * colours can be read back. The shared stroke helper draws a red line along y = 50, which makes
 * (70, 50) the probe point for most checks. Each test idles the main looper after a click or after
 * setup, so posted work has finished before anything is asserted.
 */
package com.velmedex.kidscartoons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Doodle, home entry 3: strokes, filters, bubbles, record and play back, colours, Share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlackBoardTest {

  private BlackBoard board;
  private MyCustomView strokes;
  private MyBubbleView bubbles;

  @Before
  public void openBoard() {
    // The trace flags are static, so a test left recording or playing would carry that state into
    // the next one.
    RhymeConstants.tracePlaying = false;
    RhymeConstants.traceRecording = false;
    // the home grid's entry 3 starts BlackBoard with a plain intent
    board = Robolectric.buildActivity(BlackBoard.class,
        new Intent(RuntimeEnvironment.getApplication(), BlackBoard.class)).setup().get();
    idle();
    // gameView1 is the stroke canvas and gameView2 the bubble canvas, and both come from the same
    // layout.
    strokes = (MyCustomView) board.findViewById(R.id.gameView1);
    bubbles = (MyBubbleView) board.findViewById(R.id.gameView2);
  }

  @Test
  public void strokeLandsOnBitmapAndFiltersToggle() {
    assertEquals(Color.WHITE, pixel(strokes, 70, 50));
    stroke(strokes);
    // The untouched canvas is white, and after the stroke the same point is the default red pen.
    assertEquals(Color.RED, pixel(strokes, 70, 50));

    Paint pen = strokes.getPaint();
    // Blur and emboss replace each other, and a second click on the active filter removes it,
    // leaving no mask filter.
    click(R.id.blur);
    assertTrue(pen.getMaskFilter() instanceof BlurMaskFilter);
    click(R.id.embos);
    assertTrue(pen.getMaskFilter() instanceof EmbossMaskFilter);
    click(R.id.embos);
    assertNull(pen.getMaskFilter());
    click(R.id.blur);
    click(R.id.blur);
    assertNull(pen.getMaskFilter());
  }

  @Test
  public void bubblesFadeUntilBackToStrokes() {
    // Bubble mode swaps the two canvases: bubbles shown, strokes gone.
    click(R.id.bubble);
    assertEquals(View.VISIBLE, bubbles.getVisibility());
    assertEquals(View.GONE, strokes.getVisibility());

    // a bubble is a ring of the pen's width (20) at radius 20
    touch(bubbles, MotionEvent.ACTION_DOWN, 100, 100);
    // (120, 100) lies on the ring, 20 px right of the centre, and the centre stays white, so the
    // circle is stroked, not filled.
    assertEquals(Color.RED, pixel(bubbles, 120, 100));
    assertEquals(Color.WHITE, pixel(bubbles, 100, 100));
    // After 100 ms some fading has run. One wash at alpha 0x20 lifts green from 0 to about 32, and
    // the test allows anything under half.
    idleFor(100);
    int once = Color.green(pixel(bubbles, 120, 100));
    assertTrue(once > 0 && once < 128);
    // Three seconds of repeated washes bring the ring close to white, above 240.
    idleFor(3000);
    assertTrue(Color.green(pixel(bubbles, 120, 100)) > 240);

    // Leaving bubble mode, here by picking blur, stops the fading, so a bubble drawn afterwards is
    // still pure red a second later.
    click(R.id.blur);
    assertEquals(View.VISIBLE, strokes.getVisibility());
    touch(bubbles, MotionEvent.ACTION_DOWN, 200, 100);
    idleFor(1000);
    assertEquals(Color.RED, pixel(bubbles, 220, 100));
  }

  @Test
  public void recordDrawStopThenPlayReplaysTheFile() throws Exception {
    assertEquals(Color.WHITE, pixel(strokes, 70, 50)); // a first frame, as the screen shows
    // Play with no recording only shows a toast.
    click(R.id.play);
    assertEquals("Please record writing and then Play", ShadowToast.getTextOfLatestToast());

    click(R.id.record);
    assertEquals(View.VISIBLE, board.findViewById(R.id.stop_recording).getVisibility());
    stroke(strokes);
    // Stopping swaps the buttons back and clears the stroke.
    click(R.id.stop_recording);
    assertEquals(View.VISIBLE, board.findViewById(R.id.record).getVisibility());
    assertEquals(Color.WHITE, pixel(strokes, 70, 50));

    // The trace is a text file in the external cache. The down at (20, 50) is written as code 0
    // with its coordinates and the up as a lone 2, the values of MotionEvent's ACTION_DOWN and
    // ACTION_UP.
    List<String> trace = Files.readAllLines(new File(board.getExternalCacheDir(), "drawing").toPath());
    assertEquals("0,20.0,50.0,", trace.get(0));
    assertEquals("2,", trace.get(trace.size() - 1));

    click(R.id.play);
    assertTrue(RhymeConstants.tracePlaying);
    // each frame replays one line of the file; the end of the file stops play and clears
    Bitmap frame = Bitmap.createBitmap(strokes.getWidth(), strokes.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(frame);
    boolean replayed = false;
    // The loop allows one frame more than there are lines, so the frame that reads past the end is
    // also drawn. It stops early once tracePlaying drops.
    for (int i = 0; i <= trace.size() && RhymeConstants.tracePlaying; i++) {
      strokes.draw(canvas);
      replayed |= frame.getPixel(70, 50) == Color.RED;
    }
    assertTrue(replayed);
    assertFalse(RhymeConstants.tracePlaying);
    // The stroke must be red on some replayed frame, and the last frame must be white again.
    assertEquals(Color.WHITE, frame.getPixel(70, 50));
  }

  @Test
  public void pickersPaletteAndBackgroundColour() {
    click(R.id.colorPicker);
    pick(Color.BLUE);
    assertEquals(Color.BLUE, strokes.getPaint().getColor());
    // Picking a swatch sets the pen and closes the picker.
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    stroke(strokes);

    // a new background colour also clears
    click(R.id.bgcolor);
    pick(Color.YELLOW);
    // The clear removes the blue stroke, so the probe point now shows the new background.
    assertEquals(Color.YELLOW, pixel(strokes, 70, 50));

    // a cancelled background picker leaves the pen picker setting the pen
    stroke(strokes);
    click(R.id.bgcolor);
    // The picker is cancelled rather than picked. The next picker must still set the pen, so the
    // blue stroke stays on the yellow background.
    ShadowDialog.getLatestDialog().cancel();
    click(R.id.colorPicker);
    pick(Color.GREEN);
    assertEquals(Color.GREEN, strokes.getPaint().getColor());
    assertEquals(Color.BLUE, pixel(strokes, 70, 50));

    // eight palette cells: 0-6 set the pen, each swatch showing what it paints, and 7 clears
    assertEquals(8, ((ViewGroup) board.findViewById(R.id.grid_view)).getChildCount());
    // Samples the yellow swatch image at (25, 20) to tie bg_yellow to palette index 5.
    assertEquals(Color.parseColor(RhymeConstants.PAINT_COLORS[5]), BitmapFactory
        .decodeResource(board.getResources(), R.drawable.bg_yellow).getPixel(25, 20));
    touchCell(3);
    assertEquals(Color.parseColor(RhymeConstants.PAINT_COLORS[3]), strokes.getPaint().getColor());
    // Cell 7, clear-all, removes the pen stroke and leaves the yellow background.
    touchCell(7);
    assertEquals(Color.YELLOW, pixel(strokes, 70, 50));
  }

  @Test
  public void shareSavesDrawingPngAndSendsIt() throws Exception {
    stroke(strokes);
    Menu menu = new RoboMenu(board);
    board.onCreateOptionsMenu(menu);
    // The options menu is built into a RoboMenu and its first item, Share, is selected.
    board.onOptionsItemSelected(menu.getItem(0));

    File png = new File(board.getExternalCacheDir(), "drawing.png");
    byte[] saved = Files.readAllBytes(png.toPath());
    // Share writes drawing.png holding the stroke, then starts a chooser wrapping an image/png
    // send whose stream is that file.
    assertEquals(Color.RED, BitmapFactory.decodeByteArray(saved, 0, saved.length).getPixel(70, 50));
    Intent chooser = shadowOf(board).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("image/png", send.getType());
    assertEquals(png.getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
  }

  private static void idle() {
    // Runs every task already due on the main looper without moving its clock.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void idleFor(long ms) {
    // Moves the looper clock forward, running delayed tasks such as repeated fades as they fall
    // due.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  private void click(int id) {
    board.findViewById(id).performClick();
    idle();
  }

  private static void touch(View v, int action, float x, float y) {
    // Down time, event time and meta state are all 0. Each event is obtained fresh and recycled
    // after dispatch.
    MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
    v.dispatchTouchEvent(e);
    e.recycle();
  }

  /** A finger stroke along y = 50 from x = 20 to x = 120. */
  private static void stroke(View v) {
    touch(v, MotionEvent.ACTION_DOWN, 20, 50);
    // Moves go at x = 40, 60, 80, 100 and 120, five in all, before the up.
    for (int x = 40; x <= 120; x += 20)
      touch(v, MotionEvent.ACTION_MOVE, x, 50);
    touch(v, MotionEvent.ACTION_UP, 120, 50);
  }

  /** The colour the view shows at (x, y). */
  private static int pixel(View v, int x, int y) {
    // Draws the whole view into a bitmap of its own size, so the probe coordinates must lie inside
    // the laid-out view.
    Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
    v.draw(new Canvas(b));
    return b.getPixel(x, y);
  }

  /** Touches the swatch of this colour in the open picker. */
  private static void pick(int color) {
    Dialog picker = ShadowDialog.getLatestDialog();
    // The swatch grid is the only child of the dialog's content frame, as set by setContentView.
    ViewGroup swatches = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
    for (int i = 0; i < swatches.getChildCount(); i++) {
      View swatch = swatches.getChildAt(i);
      // Swatches are plain Views with a ColorDrawable background from setBackgroundColor.
      if (((ColorDrawable) swatch.getBackground()).getColor() == color) {
        swatch.performClick();
        idle();
        return;
      }
    }
    // No swatch of that colour in the open picker fails the test.
    fail("no swatch for " + Integer.toHexString(color));
  }

  private void touchCell(int position) {
    ViewGroup grid = (ViewGroup) board.findViewById(R.id.grid_view);
    View cell = grid.getChildAt(position);
    // A down then an up go to the grid itself at the cell's centre. The cell's bounds are relative
    // to the grid, so the grid decides which cell was touched.
    touch(grid, MotionEvent.ACTION_DOWN, (cell.getLeft() + cell.getRight()) / 2f, (cell.getTop() + cell.getBottom()) / 2f);
    touch(grid, MotionEvent.ACTION_UP, (cell.getLeft() + cell.getRight()) / 2f, (cell.getTop() + cell.getBottom()) / 2f);
  }
}
