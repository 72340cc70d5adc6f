/*
 * Drives the Coloring screen under Robolectric. Each test opens it from the home grid through the
 * KidsCharactersTest helpers, gives the drawing panel a 600 x 700 surface, and then sends touch
 * events straight to the panel. The tests check what the panel committed through the shadow of its
 * private mCanvas, or through a fresh canvas passed to render. Points are written in outline
 * coordinates and mapped to screen pixels with the panel's own shiftX, shiftY and mf, so the
 * asserts hold at whatever scale the panel picks. Static RhymeConstants fields are shared with the
 * app and reset in open; tearDown stops the panel's animation and resets the data source
 * transform.
 */
package com.velmedex.kidscartoons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Coloring: connect the dots, fill, sound, outlines, freehand, palette and pen size. */
@RunWith(RobolectricTestRunner.class)
public class CartoonsDrawingTest {

	/**
	 * Set by open; both are null until a test opens the screen.
	 */
	private CartoonsDrawing screen;
	private CartoonsDrawingPanel panel;
	/**
	 * Stands in for the screen for every render made while tracing a test; its size matches the
	 * size passed to surfaceChanged.
	 */
	private final Canvas display = new Canvas(Bitmap.createBitmap(600, 700, Bitmap.Config.ARGB_8888));

	/** Opens Coloring from the home grid and brings its surface up at 600 x 700. */
	private void open() throws Exception {
		// Clearing LOADED makes startHome wait for a fresh list load; the list address is a
		// loopback one on a port no test server here opens.
		RhymeConstants.LOADED = false;
		RhymeConstants.RHYMES_URL = "http://127.0.0.1:1/cartoons.xml";
		KidsCharacters home = KidsCharactersTest.startHome();
		// Position 2 of the home grid is the Coloring entry, as the label order in
		// KidsCharactersTest shows.
		screen = KidsCharactersTest.open(home, KidsCharactersTest.homeGrid(home), 2,
				CartoonsDrawing.class);
		panel = screen.mgp;
		// No real surface exists in the test, so the surface callbacks are called by hand, and in
		// this order, before the first render.
		panel.surfaceCreated(panel.getHolder());
		panel.surfaceChanged(panel.getHolder(), PixelFormat.RGBA_8888, 600, 700);
		panel.render(display);
	}

	@After
	public void tearDown() {
		// The null check keeps tearDown from failing a second time when open threw before the
		// panel was set.
		if (panel != null)
			panel.stopAnimation();
		// Clears the descriptor transform set by the sound test so that it cannot reach later
		// tests.
		DataSource.reset();
	}

	/**
	 * Down and event times are 0 and the meta state is 0; the event skips view dispatch and goes
	 * straight to the panel.
	 */
	private void touch(int action, float x, float y) {
		panel.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Touches the panel at a point given in outline coordinates. */
	private void at(int action, int x, int y) {
		// For example, with shiftX 20, shiftY 30 and mf 2, outline point (150, 200) lands at
		// screen point (320, 430).
		touch(action, panel.shiftX + panel.mf * x, panel.shiftY + panel.mf * y);
	}

	private void toDot(int action, int k) {
		int outline = RhymeConstants.currentIndex;
		// Dot k of the current outline is read from the first row of the panel's own point tables,
		// so a touch always lands exactly on that dot.
		at(action, panel.pointX[0][outline][k], panel.pointY[0][outline][k]);
	}

	private ShadowCanvas drawing() {
		// mCanvas is private, hence the reflection; its shadow keeps the history of lines and
		// paths the panel drew onto it.
		return shadowOf((Canvas) ReflectionHelpers.getField(panel, "mCanvas"));
	}

	private void cell(int position) {
		GridView grid = screen.findViewById(R.id.grid_view);
		View c = grid.getChildAt(position);
		// Only ACTION_DOWN is sent at the cell centre; the screen acts on it, as the asserts after
		// each call show.
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				c.getLeft() + c.getWidth() / 2f, c.getTop() + c.getHeight() / 2f, 0));
	}

	@Test
	public void dotsCommitSegmentsUnlockTheFirstShapeAndATapFillsIt() throws Exception {
		open();
		// Palette cell 3 chooses the fill colour that the final assert checks.
		cell(3);
		at(MotionEvent.ACTION_DOWN, 150, 200);
		// A tap inside the first shape before any dots are joined fills nothing.
		assertEquals(0, drawing().getPathPaintHistoryCount());

		toDot(MotionEvent.ACTION_DOWN, 0);
		for (int k = 1; k <= 8; k++) {
			toDot(MotionEvent.ACTION_MOVE, k);
			// Each move onto the next dot commits exactly one line and advances index by one,
			// while polyIndex stays on the first shape.
			assertEquals(k, drawing().getLinePaintHistoryCount());
			assertEquals(k, panel.index);
			assertEquals(0, panel.polyIndex);
		}
		// Reaching dot 9 closes the first shape: the ninth line ends at outline x 258, index steps
		// to 10 and polyIndex to 1.
		toDot(MotionEvent.ACTION_MOVE, 9);
		ShadowCanvas.LinePaintHistoryEvent last = drawing().getDrawnLine(8);
		assertEquals(panel.shiftX + panel.mf * 258, last.stopX, 0.01);
		assertEquals(10, panel.index);
		assertEquals(1, panel.polyIndex);
		toDot(MotionEvent.ACTION_UP, 9);

		// The same tap as before now fills one path with the chosen colour.
		at(MotionEvent.ACTION_DOWN, 150, 200);
		assertEquals(1, drawing().getPathPaintHistoryCount());
		assertEquals(Color.parseColor("#53933f"), drawing().getDrawnPathPaint(0).getColor());
	}

	@Test
	public void completingTheOutlinePlaysItsSoundOnce() throws Exception {
		// Asset descriptors become strings keyed by their start offset, so the media info
		// registered below matches the player's data source.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Records the shadow of every player the app creates, so the count below shows how many
		// sounds were started.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		open();
		long offset = screen.getAssets().openFd("Butterfly.mp3").getStartOffset();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("asset@" + offset),
				new ShadowMediaPlayer.MediaInfo());

		toDot(MotionEvent.ACTION_DOWN, 0);
		// Dots 1 to 19 are joined with a render after each move, so every step of the outline is
		// drawn.
		for (int k = 1; k < 20; k++) {
			toDot(MotionEvent.ACTION_MOVE, k);
			panel.render(display);
		}
		// Index 19 together with polyIndex 2 marks the whole outline as joined.
		assertEquals(19, panel.index);
		assertEquals(2, panel.polyIndex);
		// Idling the looper, rendering once more and idling again still leaves exactly one player,
		// so the completed outline does not start its sound a second time.
		ShadowLooper.idleMainLooper();
		panel.render(display);
		ShadowLooper.idleMainLooper();
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
	}

	@Test
	public void nextAndPreviousWalkTheTenOutlines() throws Exception {
		open();
		ImageView next = screen.findViewById(R.id.next);
		ImageView previous = screen.findViewById(R.id.previous);
		// One joined segment makes the reset of index to 0 on an outline change visible.
		toDot(MotionEvent.ACTION_DOWN, 0);
		toDot(MotionEvent.ACTION_MOVE, 1);
		// Ten clicks from outline 0 end on outline 9, the last one; the tenth click does not move
		// past it.
		for (int i = 0; i < 10; i++) {
			next.performClick();
			ShadowLooper.idleMainLooper();
		}
		assertEquals(9, RhymeConstants.currentIndex);
		assertEquals(0, panel.index);
		// At the last outline the next button shows next1 instead of next.
		assertEquals(R.drawable.next1, shadowOf(next.getDrawable()).getCreatedFromResId());
		Canvas shown = new Canvas(Bitmap.createBitmap(600, 700, Bitmap.Config.ARGB_8888));
		panel.render(shown);
		assertEquals(47 + 2, shadowOf(shown).getCirclePaintHistoryCount());
		assertEquals(panel.shiftX + panel.mf * 284, shadowOf(shown).getDrawnCircle(0).centerX, 0.01);

		// One step back from the end brings both buttons back to their normal images.
		previous.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(8, RhymeConstants.currentIndex);
		assertEquals(R.drawable.next, shadowOf(next.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.previous, shadowOf(previous.getDrawable()).getCreatedFromResId());
		// Nine more steps reach outline 0, where the previous button shows previous1.
		for (int i = 0; i < 9; i++) {
			previous.performClick();
			ShadowLooper.idleMainLooper();
		}
		assertEquals(0, RhymeConstants.currentIndex);
		assertEquals(R.drawable.previous1, shadowOf(previous.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void hardLevelDrawsFreehandWithThePenSize() throws Exception {
		open();
		screen.findViewById(R.id.hard).performClick();
		SeekBar pen = screen.findViewById(R.id.penScale);
		assertEquals(View.VISIBLE, pen.getVisibility());
		// Progress 2 gives a stroke width of 6 and progress 7 a width of 14, as the asserts below
		// check.
		int[] progress = { 2, 7 };
		int[] width = { 6, 14 };
		for (int i = 0; i < 2; i++) {
			pen.setProgress(progress[i]);
			// setProgress does not end a touch, so onStopTrackingTouch is called by hand; the pen
			// width changes only once it runs.
			screen.onStopTrackingTouch(pen);
			touch(MotionEvent.ACTION_DOWN, 100, 300);
			touch(MotionEvent.ACTION_MOVE, 150, 320);
			touch(MotionEvent.ACTION_MOVE, 200, 350);
			touch(MotionEvent.ACTION_UP, 200, 350);
			// Each finished stroke adds one path to mCanvas, painted with the width set just
			// before it.
			assertEquals(i + 1, drawing().getPathPaintHistoryCount());
			assertEquals(width[i], drawing().getDrawnPathPaint(i).getStrokeWidth(), 0);
		}
		// Freehand strokes are drawn as paths only, never as lines.
		assertEquals(0, drawing().getLinePaintHistoryCount());
	}

	@Test
	public void paletteClearsAndPicksTheBackground() throws Exception {
		open();
		toDot(MotionEvent.ACTION_DOWN, 0);
		toDot(MotionEvent.ACTION_MOVE, 1);
		toDot(MotionEvent.ACTION_MOVE, 2);
		// Palette cell 7 clears the drawing: index returns to 0 and mCanvas holds no lines.
		cell(7);
		assertEquals(0, panel.index);
		assertEquals(0, drawing().getLinePaintHistoryCount());

		// Cell 8 opens the colour picker dialog instead of choosing a colour.
		cell(8);
		ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		ViewGroup swatches = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content))
				.getChildAt(0);
		// Swatch 4 chooses red and closes the dialog; the next render fills the background with
		// that colour.
		swatches.getChildAt(4).performClick();
		assertFalse(picker.isShowing());
		Canvas shown = new Canvas(Bitmap.createBitmap(600, 700, Bitmap.Config.ARGB_8888));
		panel.render(shown);
		assertTrue(shadowOf(shown).getDescription().contains("draw color " + Color.RED));
	}
}
