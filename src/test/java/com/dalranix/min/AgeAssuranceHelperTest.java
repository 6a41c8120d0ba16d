/*
 * Checks how AgeAssuranceHelper turns age-signal results into two engine calls, a bridge status
 * and then a completion flag, as ShadowGERenderer records them. One test lets the real request
 * fail. Another swaps in the library's FakeAgeSignalsManager through a shadow factory and walks a
 * table of results. The rest cover a non-activity context, a null renderer and the settings page.
 * Results arrive on the main looper, so each request is followed by idling it.
 */
package com.dalranix.min;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.play.agesignals.AgeSignalsException;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsResult;
import com.google.android.play.agesignals.testing.FakeAgeSignalsManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class AgeAssuranceHelperTest
{
	/** Hands in the library's own fake manager. */
	@Implements(AgeSignalsManagerFactory.class)
	public static class ShadowAgeSignalsManagerFactory
	{
		/**
		 * Static and returned from every create call, so a result queued on it is what the
		 * helper's next request receives.
		 */
		static final FakeAgeSignalsManager s_Manager = new FakeAgeSignalsManager();
		
		@Implementation
		protected static AgeSignalsManager create(Context context)
		{
			return s_Manager;
		}
	}
	
	private static List<String> delivered(int nStatus)
	{
		// The exact pair one request must leave on the call list, in this order.
		return Arrays.asList("nativeSetAgeAssuranceStatus(" + nStatus + ")", "nativeSetAgeAssuranceRefreshComplete(true)");
	}
	
	@Test
	public void launchDeliversAStatusThenTheCompletionFlag()
	{
		Game game = new Game();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> calls = game.m_Engine.m_Calls;
		// indexOf finds the first completion flag, and the entry just before it must be the status
		// it completes.
		int k = calls.indexOf("nativeSetAgeAssuranceRefreshComplete(true)");
		
		// No Play Store here: the real request fails with -2, which is an Error.
		assertEquals(delivered(AgeAssuranceBridgeStatus.Error), calls.subList(k - 1, k + 1));
	}
	
	@Test
	@Config(shadows = ShadowAgeSignalsManagerFactory.class)
	public void statusesAndFailureCodesMapToBridgeStatuses()
	{
		Game game = new Game();
		GERenderer renderer = game.m_View.GetRenderer();
		// A user status, or a failure, and the bridge status it must give.
		Object[][] cases = {{0, 2}, {1, 2}, {5, 2}, {null, 2}, {2, 3}, {3, 4}, {4, 5}, {7, 6},
				{new AgeSignalsException(-1), 2}, {new AgeSignalsException(-9), 2}, {new AgeSignalsException(-2), 6}};
		
		// Each case is checked on its own: the calls are cleared, one request is made and the
		// looper is idled. The assertion message names the failing case, printing null for the
		// unset status. By this table -2 gives 6, which is the Error the launch test above
		// expects.
		for (Object[] test : cases)
		{
			if (test[0] instanceof AgeSignalsException)
				ShadowAgeSignalsManagerFactory.s_Manager.setNextAgeSignalsException((AgeSignalsException) test[0]);
			else
				ShadowAgeSignalsManagerFactory.s_Manager.setNextAgeSignalsResult(AgeSignalsResult.builder().setUserStatus((Integer) test[0]).build());
			game.m_Engine.m_Calls.clear();
			AgeAssuranceHelper.requestAgeSignals(game.m_Activity, renderer);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(String.valueOf(test[0]), delivered((Integer) test[1]), game.m_Engine.m_Calls);
		}
	}
	
	@Test
	public void withoutAnActivityAllowedAtOnceAndWithoutARendererNothing()
	{
		Game game = new Game();
		shadowOf(Looper.getMainLooper()).idle();
		game.m_Engine.m_Calls.clear();
		
		// From the application rather than an activity, the pair arrives at once, before any idle.
		AgeAssuranceHelper.requestAgeSignals(RuntimeEnvironment.getApplication(), game.m_View.GetRenderer());
		assertEquals(delivered(AgeAssuranceBridgeStatus.Allowed), game.m_Engine.m_Calls);
		
		// A null renderer delivers nothing even after idling, so the list still holds only the
		// earlier pair.
		AgeAssuranceHelper.requestAgeSignals(game.m_Activity, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(delivered(AgeAssuranceBridgeStatus.Allowed), game.m_Engine.m_Calls);
	}
	
	@Test
	public void ageSharingSettingsOpenThePlayAccountPageFromAnActivityOnly()
	{
		Game game = new Game();
		Application application = RuntimeEnvironment.getApplication();
		
		// From the application nothing is started; only an activity opens the view intent on the
		// Play account page.
		AgeAssuranceHelper.openAgeSharingSettings(application);
		assertNull(shadowOf(application).getNextStartedActivity());
		
		AgeAssuranceHelper.openAgeSharingSettings(game.m_Activity);
		Intent intent = shadowOf(game.m_Activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://play.google.com/store/account", intent.getDataString());
	}
}
