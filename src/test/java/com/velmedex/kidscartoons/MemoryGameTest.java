/*
 * Robolectric tests that play the Memory game by clicking its views. start opens the game from the
 * home screen; cards collects the card images row by row, and faces reads the live deal array by
 * reflection, so a card's list position is also its index in that array. partner finds the
 * matching card, and settle waits until MEMORY_GAME_PROCESSING clears. playAll combines these to
 * clear a board. The tests cover level sizes, hiding a matched pair, a mismatch turning back, the
 * end of a board, and a level tap during the delay, on both MemoryGame and MemoryGame1.
 */
package com.velmedex.kidscartoons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Memory game (home entry 5) and its second board MemoryGame1. */
@RunWith(RobolectricTestRunner.class)
public class MemoryGameTest {

	@Before
	public void setUp() {
		// These static flags are shared across tests in the same JVM, so they are reset here;
		// otherwise a reveal still pending from an earlier test would leave settle waiting.
		RhymeConstants.LOADED = false;
		RhymeConstants.MEMORY_GAME_PROCESSING = false;
		RhymeConstants.RHYMES_URL = "http://127.0.0.1:9/cartoons.xml";
		// the game's sounds are opened from assets; any data source plays
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	/** Starts the home screen and opens its Memory Game entry. */
	static MemoryGame start() throws Exception {
		// Entry 5 of the home grid is the Memory Game tile; open clicks it and returns the
		// activity it starts.
		KidsCharacters home = KidsCharactersTest.startHome();
		return KidsCharactersTest.open(home, KidsCharactersTest.homeGrid(home), 5,
				MemoryGame.class);
	}

	static List<ImageView> cards(Activity game) {
		List<ImageView> cards = new ArrayList<ImageView>();
		// Each table row holds containers whose first child is the card image, so the list is in
		// row-major order.
		ViewGroup table = game.findViewById(R.id.TableLayout03);
		for (int r = 0; r < table.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) table.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++)
				cards.add((ImageView) ((ViewGroup) row.getChildAt(c)).getChildAt(0));
		}
		return cards;
	}

	/** The picture dealt to each card. */
	static int[] faces(Activity game) throws Exception {
		// The field is looked up on the runtime class itself, so each game class must declare
		// selectedImages directly. The array returned is the game's own, not a copy.
		java.lang.reflect.Field f = game.getClass().getDeclaredField("selectedImages");
		f.setAccessible(true);
		return (int[]) f.get(game);
	}

	static Bitmap shown(ImageView card) {
		return ((BitmapDrawable) card.getDrawable()).getBitmap();
	}

	/** Waits for the game's 500 ms reveal to end and runs it. */
	static void settle() throws InterruptedException {
		// This gives up after 300 rounds of 10 ms, about 3 s, and then the assert below fails.
		// Each round lets real time pass and runs whatever has been posted to the main looper.
		for (int i = 0; i < 300 && RhymeConstants.MEMORY_GAME_PROCESSING; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertFalse(RhymeConstants.MEMORY_GAME_PROCESSING);
	}

	static int partner(int[] faces, int card) {
		for (int i = 0; i < faces.length; i++)
			if (i != card && faces[i] == faces[card])
				return i;
		// This returns -1 when no other card has the same face; callers use the result as an
		// index, so an unpaired face makes them throw.
		return -1;
	}

	/** Matches every pair on the board and returns the toast's text. */
	static String playAll(Activity game) throws Exception {
		List<ImageView> cards = cards(game);
		int[] faces = faces(game);
		boolean[] done = new boolean[faces.length];
		for (int i = 0; i < faces.length; i++) {
			if (done[i])
				continue;
			int j = partner(faces, i);
			// Both cards are marked, so the loop does not replay the partner when it reaches that
			// index.
			done[i] = done[j] = true;
			cards.get(i).performClick();
			cards.get(j).performClick();
			// The next pair is only played after the reveal has finished.
			settle();
		}
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast))
				.getText().toString();
	}

	static void assertFreshBoard(Activity game, int count) throws Exception {
		List<ImageView> cards = cards(game);
		assertEquals(count, cards.size());
		for (ImageView card : cards) {
			assertEquals(View.VISIBLE, card.getVisibility());
			// A fresh board shows every card visible and holding the same back bitmap instance as
			// card 0.
			assertSame(shown(cards.get(0)), shown(card));
		}
	}

	@Test
	public void levelsDealTheirCardsInPairs() throws Exception {
		MemoryGame game = start();
		// Button id and card count alternate: easy gives 8 cards, medium 12 and hard 20.
		int[] levels = { R.id.easy, 8, R.id.medium, 12, R.id.hard, 20 };
		for (int l = 0; l < levels.length; l += 2) {
			game.findViewById(levels[l]).performClick();
			assertFreshBoard(game, levels[l + 1]);
			// The array is cloned because sorting in place would reorder the game's own deal.
			int[] faces = faces(game).clone();
			Arrays.sort(faces);
			for (int i = 0; i < faces.length; i += 2) {
				assertEquals(faces[i], faces[i + 1]);
				// After sorting, each face must fill exactly one adjacent pair. For example,
				// [3,3,7,7] passes, but [3,3,3,3] fails at i=2 because faces[1] equals faces[2].
				assertTrue(i == 0 || faces[i - 1] != faces[i]);
			}
		}
	}

	@Test
	public void matchingPairHidesAfterTheDelayAndScores() throws Exception {
		MemoryGame game = start();
		List<ImageView> cards = cards(game);
		int j = partner(faces(game), 0);
		cards.get(0).performClick();
		cards.get(j).performClick();
		// The matched cards stay visible until the delay runs out.
		assertEquals(View.VISIBLE, cards.get(j).getVisibility());
		settle();
		assertEquals(View.INVISIBLE, cards.get(0).getVisibility());
		assertEquals(View.INVISIBLE, cards.get(j).getVisibility());
		assertEquals("Memory Game:1000", game.getSupportActionBar().getTitle());
	}

	@Test
	public void mismatchTurnsBothBackAndATapOnTheOpenCardIsIgnored() throws Exception {
		MemoryGame game = start();
		List<ImageView> cards = cards(game);
		int[] faces = faces(game);
		Bitmap back = shown(cards.get(0));
		// Each face is dealt exactly twice, so if card 1 matches card 0, card 2 cannot.
		int other = faces[1] != faces[0] ? 1 : 2;
		cards.get(0).performClick();
		cards.get(0).performClick();
		// A second tap on the card that is already open starts no reveal.
		assertFalse(RhymeConstants.MEMORY_GAME_PROCESSING);
		assertNotSame(back, shown(cards.get(0)));
		cards.get(other).performClick();
		settle();
		assertSame(back, shown(cards.get(0)));
		assertSame(back, shown(cards.get(other)));
		assertEquals(View.VISIBLE, cards.get(0).getVisibility());
	}

	@Test
	public void lastPairShowsTheScoreAndDealsAFreshBoard() throws Exception {
		MemoryGame game = start();
		game.findViewById(R.id.easy).performClick();
		// Clearing the four easy pairs gives 4000, which is 1000 per pair as in the single-match
		// test.
		assertEquals("4000", playAll(game));
		assertFreshBoard(game, 8);
		assertEquals("Memory Game:0", game.getSupportActionBar().getTitle());
	}

	@Test
	public void aLevelTappedDuringTheDelayDealsAPlayableBoard() throws Exception {
		Activity[] games = { start(), Robolectric.buildActivity(MemoryGame1.class).setup().get() };
		for (Activity game : games)
			for (boolean match : new boolean[] { true, false }) {
				int[] faces = faces(game);
				cards(game).get(0).performClick();
				// The card is chosen in the same way as in the mismatch test.
				cards(game).get(match ? partner(faces, 0) : faces[1] != faces[0] ? 1 : 2).performClick();
				game.findViewById(R.id.hard).performClick();
				settle();
				// Tapping hard during the delay must still let the reveal finish and leave a full
				// 20-card board.
				assertFreshBoard(game, 20);
			}
	}

	@Test
	public void secondBoardEndsWithGoodJobAndAFreshBoard() throws Exception {
		SherlockActivity game = Robolectric.buildActivity(MemoryGame1.class).setup().get();
		game.findViewById(R.id.easy).performClick();
		// Unlike the first board, the second one ends with this fixed toast instead of a score.
		assertEquals("Good Job!", playAll(game));
		assertFreshBoard(game, 8);
	}
}
