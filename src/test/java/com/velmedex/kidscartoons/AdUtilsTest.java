/*
 * Runs AdUtils under Robolectric against real screens: the home screen for the ad flow, the
 * YouTube player for finish-on-dismiss and MemoryGame for the rate-me dialog. The first test
 * replaces the interstitial field after the home screen has set RhymeConstants.adUtils. Every test
 * idles the main looper before checking, so posted work has run.
 */
package com.velmedex.kidscartoons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.ads.InterstitialAd;
import com.keyes.youtube.OpenYouTubePlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Interstitial ads and the rate-me dialog, through AdUtils as the screens create it. */
@RunWith(RobolectricTestRunner.class)
public class AdUtilsTest {

	/** Counts what AdUtils shows. */
	static class CountingAd extends InterstitialAd {
		int shown;

		CountingAd(Activity activity) {
			// Uses the same unit id the app's screens use.
			super(activity, RhymeConstants.INTERSTITIAL_ID);
		}

		@Override
		public void show() {
			// The count rises before calling through, so every call is counted even if the super
			// call does nothing visible.
			shown++;
			super.show();
		}
	}

	@Test
	public void adIsShownWhenReceivedOrHeldForDisplayAd() {
		// Points the list download at a local address so the home screen makes no outside request
		// while it is set up.
		RhymeConstants.RHYMES_URL = "http://127.0.0.1:9/cartoons.xml";
		Activity home = Robolectric.buildActivity(KidsCharacters.class).setup().get();
		AdUtils ads = RhymeConstants.adUtils;
		CountingAd ad = new CountingAd(home);
		ads.interstitial = ad;

		// With true the ad is shown as soon as it arrives. One looper pass brings it, so the count
		// is one.
		ads.showAdMobAd(true);
		ShadowLooper.idleMainLooper();
		assertEquals(1, ad.shown);

		// With false the ad is only held. displayAd before arrival and the arrival itself show
		// nothing, and a later displayAd shows it.
		ads.showAdMobAd(false);
		ads.displayAd();
		assertEquals("not received yet", 1, ad.shown);
		ShadowLooper.idleMainLooper();
		assertEquals(1, ad.shown);
		ads.displayAd();
		assertEquals(2, ad.shown);
		// Showing the ad must leave the home screen open, unlike the player in the next test.
		assertFalse(home.isFinishing());
	}

	@Test
	public void dismissedAdFinishesTheVideoPlayer() {
		Activity player = Robolectric.buildActivity(OpenYouTubePlayerActivity.class).setup().get();
		new AdUtils(player).showAdMobAd(true);
		ShadowLooper.idleMainLooper();
		assertTrue(player.isFinishing());
	}

	@Test
	public void rateMeCannotBeCancelledAndOkOpensHome() {
		Activity game = Robolectric.buildActivity(MemoryGame.class).setup().get();
		new AdUtils(game).rateMe();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The dialog cannot be cancelled, and its message is the app's review text.
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals(game.getString(R.string.app_review), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(KidsCharacters.class.getName(),
				shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}
}
