/*
 * Tests the Magic screen, opened from home grid position 4, with native graphics so that rendered
 * bitmaps hold real pixels. setUp points the media shadow at a provider that answers every data
 * source, keys asset descriptors by their offset so the tests can name the song a player holds,
 * and answers the voice data check with a pass before any test runs. The tests pick a character in
 * the gallery, touch cells of the action grid, and step the panel with update and render to check
 * its sprite, its sound and its speech. tearDown stops the panel's own animation loop so that it
 * does not outlive the test.
 */
package com.velmedex.kidscartoons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.ads.Ad;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/** Magic: the characters gallery, their songs and actions, the mike and the speaker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CharactersHomeTest {

	private KidsCharacters home;
	private CharactersHome magic;

	@Before
	public void setUp() throws Exception {
		RhymeConstants.LOADED = false;
		// adUtils is static and kept across tests, so it is cleared here; the web page test
		// installs its own instance.
		RhymeConstants.adUtils = null;
		RhymeConstants.RHYMES_URL = "http://127.0.0.1:1/cartoons.xml";
		// Without a media info entry the shadow player cannot prepare a source, so every source
		// gets a default one.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		home = KidsCharactersTest.startHome();
		magic = KidsCharactersTest.open(home, KidsCharactersTest.homeGrid(home), 4,
				CharactersHome.class);
		// the voice data check is answered yes
		magic.onActivityResult(1, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
	}

	@After
	public void tearDown() {
		magic.mgp.stopAnimation();
	}

	private void select(int position) {
		magic.<android.widget.Gallery>findViewById(R.id.gallery).setSelection(position);
		// The gallery's selection listener runs on the main looper, so it is idled before the test
		// reads the screen.
		ShadowLooper.idleMainLooper();
	}

	/** Touches the action button at a grid position. */
	private void touch(int position) {
		GridView grid = magic.findViewById(R.id.grid_view);
		// Idling first lets the grid fill in its children before a cell is read; the touch lands 2
		// pixels inside the cell's top-left corner.
		ShadowLooper.idleMainLooper();
		View cell = grid.getChildAt(position);
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				cell.getLeft() + 2, cell.getTop() + 2, 0);
		grid.dispatchTouchEvent(down);
	}

	private Bitmap render(int times) throws InterruptedException {
		Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		// Each pass sleeps 120 ms, then updates and renders once; in the first test four passes
		// move the sprite on by four frames out of ten.
		for (int i = 0; i < times; i++) {
			Thread.sleep(120);
			magic.mgp.update();
			magic.mgp.render(canvas);
		}
		return screen;
	}

	private int color(int drawable) {
		// The pixel at (60, 30) of the decoded drawable is the reference colour compared with
		// rendered pixels.
		return BitmapFactory.decodeResource(magic.getResources(), drawable).getPixel(60, 30);
	}

	@Test
	public void mickeyShowsHisActionsAndRuns() throws Exception {
		// Gallery position 1 is a character: its picture shows, its song plays from an asset, and
		// the grid offers four actions.
		select(1);
		View picture = magic.findViewById(R.id.picture);
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertEquals(R.drawable.mickey2, shadowOf(((android.widget.ImageView) picture)
				.getDrawable()).getCreatedFromResId());
		GridView grid = magic.findViewById(R.id.grid_view);
		ShadowLooper.idleMainLooper();
		String[] labels = new String[grid.getChildCount()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = ((TextView) grid.getChildAt(i)).getText().toString();
		}
		assertEquals(Arrays.asList("Walk", "Run", "Fly", "Dance"), Arrays.asList(labels));
		assertTrue(magic.player.isPlaying());
		assertEquals(DataSource.toDataSource("asset@"
				+ magic.getAssets().openFd("mickey.m4a").getStartOffset()),
				shadowOf(magic.player).getDataSource());

		// each action restarts the song on a new player and releases the old one
		MediaPlayer song = magic.player;
		// Touching "Run" ends the old player, speaks the label, and swaps the still picture for
		// the animated panel.
		touch(1);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(song).getState());
		assertEquals("Run", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
				.getLastSpokenText());
		assertEquals(View.VISIBLE, magic.mgp.getVisibility());
		assertEquals(View.GONE, picture.getVisibility());

		// the panel's own loop steps the frames until it is stopped
		Thread.sleep(350);
		magic.mgp.stopAnimation();
		Object sprite = ReflectionHelpers.getField(magic.mgp, "spriteAnimation");
		int frame = ReflectionHelpers.getField(sprite, "currentFrame");
		assertTrue(frame >= 2);
		// After one manual frame the x position is read; three more frames then leave the frame
		// count four ahead, modulo ten, and move the sprite to the right.
		render(1);
		int x = ReflectionHelpers.getField(sprite, "xauto");
		render(3);
		assertEquals((frame + 4) % 10, (int) ReflectionHelpers.getField(sprite, "currentFrame"));
		assertTrue((int) ReflectionHelpers.getField(sprite, "xauto") > x);
	}

	@Test
	public void flyDrawsTheSkyAndTheFlyingImage() throws Exception {
		select(1);
		touch(2);
		magic.mgp.stopAnimation();
		Bitmap screen = render(1);
		// The bottom-right pixel shows the sky wallpaper behind the flying sprite.
		assertEquals(color(R.drawable.wallpaper), screen.getPixel(470, 790));
		// the image enters at the left edge, between the heights of its table
		assertEquals(color(R.drawable.mickey_fly), screen.getPixel(60, 85));

		// a centred dancer stands inside a landscape screen too
		touch(3);
		magic.mgp.stopAnimation();
		magic.mgp.render(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
		ImageAnimation dancer = ReflectionHelpers.getField(magic.mgp, "spriteAnimation");
		assertTrue(dancer.getY() + dancer.getSpriteHeight() <= 480);
	}

	@Test
	public void speechComesBackAfterAPause() throws Exception {
		select(1);
		// Takes the voice check made at start so that the next check read is the one issued by
		// onResume.
		shadowOf(magic).getNextStartedActivityForResult(); // the check made at the start
		magic.onPause();
		magic.onResume();
		ShadowActivity.IntentForResult check = shadowOf(magic).getNextStartedActivityForResult();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
		// Answering the new check with a pass brings speech back: the next action is spoken and
		// the engine is not shut down.
		shadowOf(magic).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		touch(0);
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		assertFalse(tts.isShutdown());
		assertEquals("Walk", tts.getLastSpokenText());
	}

	@Test
	public void firstAndLastGalleryPagesLoadHelpAndApps() throws Exception {
		final boolean[] shown = { false };
		// The anonymous subclass only records that onPresentScreen was called, standing in for
		// showing the ad.
		RhymeConstants.adUtils = new AdUtils(magic) {
			@Override
			public void onPresentScreen(Ad ad) {
				shown[0] = true;
			}
		};
		// a character acts first: its panel, song and buttons go when a web page is picked
		select(1);
		touch(0);
		GridView grid = magic.findViewById(R.id.grid_view);
		// The button is kept before the grid empties so its old bounds can still be touched
		// afterwards.
		View button = grid.getChildAt(0);
		// Position 11, the last page, loads the apps page and shows the ad; position 0 loads the
		// bundled help page.
		select(11);
		android.webkit.WebView web = magic.findViewById(R.id.webview);
		assertEquals("http://apps.vendor.example/androidapps.html",
				shadowOf(web).getLastLoadedUrl());
		assertTrue(shown[0]);
		select(0);
		assertEquals("file:///android_asset/help.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.getVisibility());
		// Choosing a web page hides the panel, stops the song and removes every action button.
		assertEquals(View.GONE, magic.mgp.getVisibility());
		assertFalse(magic.player.isPlaying());
		assertEquals(0, grid.getChildCount());
		// a tap where a button was does nothing
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				button.getLeft() + 2, button.getTop() + 2, 0));
	}

	@Test
	public void mikeActsOnASpokenActionAndSpeakerMutes() throws Exception {
		select(1);
		TextView said = magic.findViewById(R.id.action_text);
		View mike = magic.findViewById(R.id.mike);
		// A mike click starts listening; the results are then handed to the recognizer's listener
		// through its shadow.
		mike.performClick();
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
				new ArrayList<>(Arrays.asList("hello", "dance")));
		shadowOf(magic.recognizer).triggerOnResults(results);
		ShadowLooper.idleMainLooper();
		assertEquals(AnimationConfig.DANCE, AnimationConfig.action);
		assertEquals("Got it: Dance", said.getText().toString());
		assertEquals(View.VISIBLE, said.getVisibility());
		assertEquals(View.VISIBLE, magic.mgp.getVisibility());

		// A result list with no action word shows the retry message and leaves it visible.
		mike.performClick();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
				new ArrayList<>(Arrays.asList("hello")));
		shadowOf(magic.recognizer).triggerOnResults(results);
		ShadowLooper.idleMainLooper();
		assertEquals("Sorry.. Try Again!", said.getText().toString());
		assertEquals(View.VISIBLE, said.getVisibility());

		touch(0);
		assertTrue(magic.player.isPlaying());
		// The speaker mutes the song: it stops, and the next action does not start it again.
		magic.findViewById(R.id.speaker).performClick();
		assertFalse(magic.player.isPlaying());
		touch(1);
		assertFalse(magic.player.isPlaying());
	}
}
