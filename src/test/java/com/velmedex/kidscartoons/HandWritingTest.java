/*
 * Tests HandWriting by starting it directly, the way the home grid does, with the category set in
 * the static RhymeConstants fields (0 for alphabets, 1 for numbers) and the index at 0. Each start
 * answers the voice data check with a pass, so speech is ready before any button is clicked. The
 * alphabet test steps through the letters and checks the title, picture, spoken line, guide bitmap
 * and board redraw, then checks the palette's pen colours and the clearing of the stroke layer.
 * The numbers test checks that each tap reveals the next picture in the table.
 */
package com.velmedex.kidscartoons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HandWritingTest {

	/** Starts HandWriting as the home grid's entry does, then answers the voice check yes. */
	private HandWriting start(int category) {
		RhymeConstants.SELECTED_CATEGORY = category;
		RhymeConstants.SELECTED_INDEX = 0;
		HandWriting activity = Robolectric.buildActivity(HandWriting.class,
				new Intent(RuntimeEnvironment.getApplication(), HandWriting.class)).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		// The first activity started for a result is the voice data check; the pass answer is
		// delivered through the shadow and the looper is idled so the speech engine is set up.
		Intent check = shadow.getNextStartedActivityForResult().intent;
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
		shadow.receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static void click(View v) {
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String spoken(HandWriting activity) {
		TextToSpeech tts = ReflectionHelpers.getField(activity, "mTts");
		// Runs of whitespace collapse to one space, so spoken text that wraps over lines compares
		// as one line.
		return shadowOf(tts).getLastSpokenText().replaceAll("\\s+", " ");
	}

	private static int resId(ImageView v) {
		// The shadow remembers the resource a drawable was made from, which lets icons and
		// pictures be checked by id.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static int bitmapResId(Bitmap b) {
		return shadowOf(b).getCreatedFromResId();
	}

	private static void touchCell(GridView grid, int cell) {
		View c = grid.getChildAt(cell);
		long t = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at the cell centre, stamped with the current uptime, is enough for
		// the palette to act on.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
				(c.getLeft() + c.getRight()) / 2f, (c.getTop() + c.getBottom()) / 2f, 0));
	}

	@Test
	public void alphabetsStepLettersAndPalette() {
		HandWriting activity = start(0);
		MyBoardPanel board = (MyBoardPanel) activity.findViewById(R.id.gameView1);
		ImageView next = (ImageView) activity.findViewById(R.id.next);
		ImageView previous = (ImageView) activity.findViewById(R.id.previous);
		TextView letter = (TextView) activity.findViewById(R.id.lettertext);
		ImageView picture = (ImageView) activity.findViewById(R.id.lettericon);

		// Clears earlier redraw flags so the assert below sees only the redraw caused by the
		// click.
		shadowOf(board).clearWasInvalidated();
		click(next);
		assertEquals("B", letter.getText().toString());
		assertEquals(R.drawable.lball, resId(picture));
		assertEquals("B", activity.getSupportActionBar().getTitle());
		assertEquals("B for Ball?", spoken(activity));
		assertTrue(shadowOf(board).wasInvalidated());
		assertEquals(R.drawable.guide_b,
				bitmapResId(ReflectionHelpers.getField(board, "letterBitmap")));

		click(previous);
		assertEquals("A", letter.getText().toString());
		assertEquals(R.drawable.previous1, resId(previous));

		// Twenty-six clicks from A stop at Z, which needs only twenty-five; the extra click holds
		// at the last letter, where next shows next1.
		for (int i = 0; i < 26; i++) {
			click(next);
		}
		assertEquals("Z", letter.getText().toString());
		assertEquals(R.drawable.lzebra, resId(picture));
		assertEquals(R.drawable.next1, resId(next));

		GridView palette = (GridView) activity.findViewById(R.id.grid_view);
		assertEquals(4, palette.getAdapter().getCount());
		Paint pen = ReflectionHelpers.getField(board, "mPaint");
		// Cell 2 sets the pen to black and cell 1 to red, and the stroke then drawn uses red.
		touchCell(palette, 2);
		assertEquals(Color.BLACK, pen.getColor());
		touchCell(palette, 1);
		assertEquals(Color.RED, pen.getColor());
		long t = SystemClock.uptimeMillis();
		board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 50, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 50, 0));
		Bitmap strokes = ReflectionHelpers.getField(board, "mBitmap");
		String drawn = shadowOf(strokes).getDescription();
		// The board records each finished stroke on mBitmap as a path from the down point to the
		// move point.
		assertTrue(drawn.endsWith("Path [Point(10.0,10.0,MOVE_TO), Point(50.0,50.0,LINE_TO)]"));
		touchCell(palette, 3);
		// the stroke layer is painted white again, then the Z guide goes back on it
		String cleared = shadowOf(strokes).getDescription().substring(drawn.length());
		assertTrue(cleared, cleared.startsWith("draw color -1\nBitmap for resource:"
				+ "com.velmedex.kidscartoons:drawable/guide_z "));
	}

	@Test
	public void numbersRevealOnePictureATap() {
		HandWriting activity = start(1);
		ImageView next = (ImageView) activity.findViewById(R.id.next);
		click(next);
		click(next);
		// Two next clicks from One reach Three, so the table row holds three picture slots.
		assertEquals("Three", activity.getSupportActionBar().getTitle());

		TableLayout table = (TableLayout) activity.findViewById(R.id.TableLayout03);
		TableRow row = (TableRow) table.getChildAt(0);
		assertEquals(3, row.getChildCount());
		int[] pictures = { R.drawable.one, R.drawable.two, R.drawable.three };
		String[] words = { "One", "Two", "Three" };
		for (int i = 0; i < 3; i++) {
			// every tap reveals the next slot, whichever cartoon is tapped
			click(row.getChildAt(2));
			ImageView slot = (ImageView) row.getChildAt(i);
			assertEquals(pictures[i],
					bitmapResId(((BitmapDrawable) slot.getDrawable()).getBitmap()));
			assertEquals(words[i], spoken(activity));
		}
	}
}
