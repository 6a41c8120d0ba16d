/*
 * Drives AdManager and AdConsentManager through MainActivity's launch and the stub InterstitialAd.
 * Each test checks three things: what reaches ShadowGERenderer's call list, which ad AdManager's
 * private sInterstitialAd holds, and what is logged. A consent result or a load or show outcome is
 * queued before the call that consumes it, using the consent information's and InterstitialAd's
 * next-error and next-silent setters. The watchdog is reached only by advancing the main looper's
 * clock by hand.
 */
package com.dalranix.min;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * AdManager and AdConsentManager as MainActivity starts them. Their static state outlives a test,
 * so each test starts from a process that has not started ads yet.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
	private final ConsentInformation m_Consent = UserMessagingPlatform.getConsentInformation(RuntimeEnvironment.getApplication());
	
	@Before
	public void startFresh()
	{
		// Adding a static field to AdManager or AdConsentManager means resetting it here too, or
		// state from an earlier test leaks into the next.
		for (String strField : new String[] {"sActivity", "sInterstitialAd", "sWatchdogRunnable"})
			ReflectionHelpers.setStaticField(AdManager.class, strField, null);
		ReflectionHelpers.setStaticField(AdManager.class, "sIsLoading", false);
		ReflectionHelpers.setStaticField(AdManager.class, "sInitialised", false);
		ReflectionHelpers.setStaticField(AdConsentManager.class, "sActivity", null);
	}
	
	/**
	 * Compared only by identity and against null.
	 */
	private static Object heldAd()
	{
		return ReflectionHelpers.getStaticField(AdManager.class, "sInterstitialAd");
	}
	
	private static boolean logged(String strTag, String strMessage)
	{
		// Matches a whole message exactly, not a prefix, under that one tag.
		return ShadowLog.getLogsForTag(strTag).stream().anyMatch(log -> log.msg.equals(strMessage));
	}
	
	@Test
	public void consentResumesTheEngineThenRunsTheCallbackEvenAfterAnError()
	{
		Game game = new Game();
		List<String> calls = game.m_Engine.m_Calls;
		List<List<String>> seenByCallback = new ArrayList<List<String>>();
		calls.clear();
		
		// Each callback copies the list, so its snapshot shows how many OnResume calls came before
		// it: one after the first request, and two after the second, whose update failed. The
		// third request, with a null callback, still resumes the engine, which makes three calls.
		AdConsentManager.requestConsentAndInitAds(game.m_Activity, () -> seenByCallback.add(new ArrayList<String>(calls)));
		m_Consent.setNextUpdateError(new FormError("offline"));
		AdConsentManager.requestConsentAndInitAds(game.m_Activity, () -> seenByCallback.add(new ArrayList<String>(calls)));
		AdConsentManager.requestConsentAndInitAds(game.m_Activity, null);
		
		assertEquals(Arrays.asList(Arrays.asList("OnResume"), Arrays.asList("OnResume", "OnResume")), seenByCallback);
		assertEquals(3, calls.size());
		assertTrue(logged("AdConsentManager", "UMP consent error: offline"));
	}
	
	@Test
	public void privacyOptionsAreAskedOfConsentAndTheirFormAlwaysResumesTheEngine()
	{
		// False both before a game starts and after launch, until consent itself reports the
		// options as required.
		assertFalse(AdConsentManager.isPrivacyOptionsRequired());
		Game game = new Game();
		assertFalse(AdConsentManager.isPrivacyOptionsRequired());
		m_Consent.setPrivacyOptionsRequired(true);
		assertTrue(AdConsentManager.isPrivacyOptionsRequired());
		game.m_Engine.m_Calls.clear();
		
		AdConsentManager.showPrivacyOptionsForm(game.m_Activity);
		// The form fails here, yet the engine resumes just as it did after the successful form
		// above.
		m_Consent.setNextFormError(new FormError("no form"));
		AdConsentManager.showPrivacyOptionsForm(game.m_Activity);
		
		assertEquals(Arrays.asList("OnResume", "OnResume"), game.m_Engine.m_Calls);
		assertTrue(logged("AdConsentManager", "UMP privacy options error: no form"));
	}
	
	@Test
	public void initRunsConsentAdsAndOneLoadOnlyOnce()
	{
		Game game = new Game();
		Object ad = heldAd();
		assertNotNull(ad);
		assertTrue(AdConsentManager.canRequestAds());
		game.m_Engine.m_Calls.clear();
		
		// A second Init, and a load while an ad is held, leave the engine untouched and keep the
		// same ad object.
		AdManager.Init(game.m_Activity);
		AdManager.LoadInterstitial();
		
		assertEquals(Collections.emptyList(), game.m_Engine.m_Calls);
		assertSame(ad, heldAd());
	}
	
	@Test
	public void showingAnAdResumesTheEngineAndLoadsTheNextWhetherItShowsOrFails()
	{
		Game game = new Game();
		game.m_Engine.m_Calls.clear();
		Object ad = heldAd();
		
		// The stub shows and dismisses at once, so the engine resumes and a fresh ad replaces the
		// one shown.
		AdManager.ShowInterstitial();
		assertEquals(Arrays.asList("OnResume"), game.m_Engine.m_Calls);
		assertNotSame(ad, heldAd());
		
		ad = heldAd();
		InterstitialAd.setNextShowError(new AdError("not ready"));
		// A failed show also resumes the engine and loads a replacement.
		AdManager.ShowInterstitial();
		assertEquals(Arrays.asList("OnResume", "OnResume"), game.m_Engine.m_Calls);
		assertNotSame(ad, heldAd());
		assertNotNull(heldAd());
		
		// Both shows were confirmed, so no watchdog fires later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(2, game.m_Engine.m_Calls.size());
	}
	
	@Test
	public void aShowNeverConfirmedIsRecoveredByTheWatchdogAfterTenSeconds()
	{
		Game game = new Game();
		game.m_Engine.m_Calls.clear();
		
		InterstitialAd.setNextShowSilent();
		AdManager.ShowInterstitial();
		// The watchdog fires at exactly ten seconds: nothing has happened at 9999 ms, and there is
		// one OnResume after the last millisecond.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9999));
		assertEquals(Collections.emptyList(), game.m_Engine.m_Calls);
		
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(Arrays.asList("OnResume"), game.m_Engine.m_Calls);
	}
	
	@Test
	public void showIsSkippedWithoutConsent()
	{
		// A failed consent update means ads can't be requested, so launch loads nothing and the
		// show returns before its CCAP226 log line.
		m_Consent.setNextUpdateError(new FormError("offline"));
		new Game();
		
		AdManager.ShowInterstitial();
		
		assertNull(heldAd());
		assertTrue(logged("AdManager", "ShowInterstitial skipped: consent not granted"));
		assertFalse(logged("CCAP226", "ShowInterstitial requested"));
	}
	
	@Test
	public void showWithNoAdHeldLoadsOneAfterAFailedLoad()
	{
		// Launch's only load fails, so the show itself must start a new load.
		InterstitialAd.setNextLoadError(new LoadAdError("no fill"));
		new Game();
		assertNull(heldAd());
		
		AdManager.ShowInterstitial();
		
		assertNotNull(heldAd());
		assertTrue(logged("AdManager", "Interstitial failed to load: no fill"));
	}
}
