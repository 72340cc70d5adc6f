/*
 * Tests the home screen and its loading of the video list, and provides static helpers (serve,
 * startHome, open, follow, homeGrid) that the other test classes also use. setUp clears LOADED and
 * starts a loopback HTTP server that serves SERVED; serve also points RHYMES_URL at that server.
 * startHome builds the home activity and polls LOADED until the background loader has finished.
 * The other tests stop or replace the server, or write files into the external cache, to check the
 * cached, custom and bundled list paths. open and follow read the intent an activity just started
 * and build the target activity from it, so each screen can be reached as a user would.
 */
package com.velmedex.kidscartoons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.keyes.youtube.OpenYouTubePlayerActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.locks.LockSupport;

/** The home screen, the video list it loads, and the Videos and More Apps entries. */
@RunWith(RobolectricTestRunner.class)
public class KidsCharactersTest {

	/**
	 * Two entries, each with a name, a type and a link, the second of a different type from the
	 * first.
	 */
	static final String SERVED = "<rhymes><rhyme name=\"Served One\" type=\"english\">"
			+ "<link>http://127.0.0.1/one</link></rhyme><rhyme name=\"Served Two\" type=\"pingu\">"
			+ "<link>http://127.0.0.1/two</link></rhyme></rhymes>";

	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		RhymeConstants.LOADED = false;
		server = serve(SERVED.getBytes(StandardCharsets.UTF_8));
	}

	/** Serves a video list on this machine and points RHYMES_URL at it. */
	static HttpServer serve(byte[] body) throws IOException {
		// Port 0 lets the system choose a free port, which is then read back into RHYMES_URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/cartoons.xml", exchange -> {
			// The full body length is sent up front, so even a body that is not valid XML arrives
			// complete by length.
			exchange.sendResponseHeaders(200, body.length);
			// the body follows the headers a moment later, as over a slow network
			LockSupport.parkNanos(300_000_000L);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		RhymeConstants.RHYMES_URL = "http://127.0.0.1:" + server.getAddress().getPort()
				+ "/cartoons.xml";
		return server;
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Starts the home screen and waits for the background list loader to finish. */
	static KidsCharacters startHome() throws InterruptedException {
		KidsCharacters home = Robolectric.buildActivity(KidsCharacters.class).setup().get();
		// Waits at most 200 x 50 ms, ten seconds, for the loader; the looper is idled afterwards
		// so posted toasts and adapter updates run.
		for (int i = 0; i < 200 && !RhymeConstants.LOADED; i++) {
			Thread.sleep(50);
		}
		assertTrue(RhymeConstants.LOADED);
		ShadowLooper.idleMainLooper();
		return home;
	}

	/** Clicks a home grid entry and starts the screen it asks for. */
	static <T extends Activity> T open(Activity from, GridView grid, int position, Class<T> type) {
		// Clicks the entry's child view by position; the screen it starts is then built from the
		// recorded intent.
		grid.performItemClick(grid.getChildAt(position), position, 0);
		return follow(from, type);
	}

	static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails early with the class that was actually started when the entry opens a different
		// screen.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	static GridView homeGrid(Activity home) {
		GridView grid = home.findViewById(R.id.home_grid);
		// Measuring with zero specs and laying out at 1000 x 2000 creates the child views that
		// getChildAt needs.
		grid.measure(0, 0);
		grid.layout(0, 0, 1000, 2000);
		return grid;
	}

	@Test
	public void homeShowsEightEntriesAndLoadsTheServedList() throws Exception {
		KidsCharacters home = startHome();
		GridView grid = homeGrid(home);
		String[] labels = { "Alphabets", "Numbers", "Coloring", " Doodle.Me", "Magic",
				"Memory Game", "Videos", "More Apps" };
		assertEquals(labels.length, grid.getAdapter().getCount());
		for (int i = 0; i < labels.length; i++) {
			TextView label = grid.getAdapter().getView(i, null, grid)
					.findViewById(R.id.grid_item_text);
			assertEquals(labels[i], label.getText().toString());
		}
		// Both served entries are parsed, with name, type and link, and the raw download is saved
		// byte for byte as cartoons.xml in the external cache.
		assertEquals(2, RhymeConstants.rhymes.size());
		assertEquals("Served Two", RhymeConstants.rhymes.get(1).RHYME_NAME);
		assertEquals("pingu", RhymeConstants.rhymes.get(1).LANGUAGE);
		assertEquals("http://127.0.0.1/two", RhymeConstants.rhymes.get(1).URL);
		File cache = new File(home.getExternalCacheDir(), "cartoons.xml");
		assertEquals(SERVED, new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8));
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void withoutServerTheBundledListIsUsed() throws Exception {
		// With no server the bundled list of 30 entries is loaded and a toast tells the user it is
		// offline data.
		server.stop(0);
		startHome();
		assertEquals("ABC Song", RhymeConstants.rhymes.get(0).RHYME_NAME);
		assertEquals(30, RhymeConstants.rhymes.size());
		assertEquals("Unable to retrieve data from server, currently showing offline data only",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cutOffCustomListFallsBackAndSaysSo() throws Exception {
		server.stop(0);
		File dir = RuntimeEnvironment.getApplication().getExternalCacheDir();
		// A custom list whose root element is never closed fails to parse, so the default list is
		// loaded and a toast says so.
		try (FileWriter w = new FileWriter(new File(dir, "cartoons_custom.xml"))) {
			w.write("<rhymes><rhyme name=\"Cut\" type=\"english\"><link>x</link></rhyme>");
		}
		startHome();
		assertTrue(ShadowToast.showedToast("Error loading custom videos list. Loading default list"));
		assertEquals("ABC Song", RhymeConstants.rhymes.get(0).RHYME_NAME);
	}

	@Test
	public void cutOffDownloadFallsBackToTheBundledList() throws Exception {
		server.stop(0);
		// Dropping the closing tag gives a download that is complete by length but not well
		// formed, so the bundled list is used.
		server = serve(SERVED.replace("</rhymes>", "").getBytes(StandardCharsets.UTF_8));
		startHome();
		assertEquals("ABC Song", RhymeConstants.rhymes.get(0).RHYME_NAME);
		assertEquals(30, RhymeConstants.rhymes.size());
	}

	@Test
	public void cachedListIsDownloadedAgainOnlyWhenOlderThanTwoDays() throws Exception {
		File cache = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(),
				"cartoons.xml");
		try (FileWriter w = new FileWriter(cache)) {
			w.write("<rhymes><rhyme name=\"Cached\" type=\"english\"><link>x</link></rhyme></rhymes>");
		}
		// A cache written just now is read as it stands, with no download.
		startHome();
		assertEquals("Cached", RhymeConstants.rhymes.get(0).RHYME_NAME);

		RhymeConstants.LOADED = false;
		// 49 hours is 176,400,000 ms, past the two-day limit, so the next start downloads the
		// served list again.
		cache.setLastModified(System.currentTimeMillis() - 49 * 3600 * 1000L);
		startHome();
		assertEquals("Served One", RhymeConstants.rhymes.get(0).RHYME_NAME);
	}

	@Test
	public void shareOpensChooserWithShareMessage() throws Exception {
		KidsCharacters home = startHome();
		Menu menu = new RoboMenu(home);
		home.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// Menu item 0 starts a chooser that wraps a send intent carrying the share message.
		home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(home.getString(R.string.share_msg), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void videosListsACoversEntriesAndPlaysOne() throws Exception {
		server.stop(0);
		KidsCharacters home = startHome();
		// Grid position 6 opens the covers screen; with the server stopped its lists come from the
		// bundled data.
		ToddlerBooks books = open(home, homeGrid(home), 6, ToddlerBooks.class);
		GridView covers = (GridView) ((android.view.ViewGroup) books.findViewById(android.R.id.content))
				.getChildAt(0);
		covers.measure(0, 0);
		covers.layout(0, 0, 1000, 2000);
		assertEquals(10, covers.getAdapter().getCount());
		// Cover 0 lists three names of the bundled list, and item 1 starts the video player
		// activity with that entry's link as its data.
		covers.performItemClick(null, 0, 0);
		RhymesListActivity list = follow(books, RhymesListActivity.class);
		ListView names = list.getListView();
		assertEquals(3, names.getAdapter().getCount());
		assertEquals("ABC Song", names.getAdapter().getItem(0));
		assertEquals("Shapes Song", names.getAdapter().getItem(2));
		names.performItemClick(null, 1, 0);
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals(OpenYouTubePlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("http://apps.vendor.example/videos/english/2", play.getDataString());

		// Cover 9 lists the entries whose type is george, so removing them leaves its list empty.
		RhymeConstants.rhymes.removeIf(r -> r.LANGUAGE.equals("george"));
		covers.performItemClick(null, 9, 0);
		assertEquals(0, follow(books, RhymesListActivity.class).getListView().getAdapter()
				.getCount());
	}

	@Test
	public void moreAppsEntriesOpenTheAppsPage() throws Exception {
		KidsCharacters home = startHome();
		// Grid position 7 and the separate moreapps button both open MyWebView, whose web view
		// loads the apps page.
		MyWebView page = open(home, homeGrid(home), 7, MyWebView.class);
		home.findViewById(R.id.moreapps).performClick();
		follow(home, MyWebView.class);
		WebView web = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content))
				.getChildAt(0);
		assertEquals("http://apps.vendor.example/androidapps.html",
				shadowOf(web).getLastLoadedUrl());
	}
}
