/*
 * Checks that MainActivity sizes its renderer from the display, that onOverlayDismissed does
 * nothing until a renderer exists, and in what order lifecycle and focus calls reach the engine.
 */
package com.dalranix.min;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import uk.co.childishthings.cricketcaptain2026.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void launchShowsTheViewOnARendererOfTheDisplaySize()
	{
		Game game = new Game();
		GERenderer renderer = game.m_View.GetRenderer();
		
		// 360 by 640 dp at xxhdpi, three pixels per dp, gives 1080 by 1920. A normal layout 1080
		// pixels wide is form factor 1, by the 800-pixel split GERendererTest checks.
		assertEquals(1080, renderer.m_nScreenWidth);
		assertEquals(1920, renderer.m_nScreenHeight);
		assertEquals(1, renderer.m_nFormFactor);
		assertSame(game.m_Activity, renderer.GetContext());
		assertSame(game.m_View, renderer.m_geGLSurfaceView);
		assertEquals(Arrays.asList("CreateTextInputDialog", "PlatformSocial_Create", "SetGLSurfaceView"), game.m_Engine.m_Calls.subList(0, 3));
		assertTrue(game.m_Engine.m_Calls.contains("OnResume"));
	}
	
	@Test
	public void overlayDismissedResumesTheEngineOnceARendererExists()
	{
		// Cleared first, since the static keeps the renderer of a launch from an earlier test.
		ReflectionHelpers.setStaticField(MainActivity.class, "s_Renderer", null);
		MainActivity.onOverlayDismissed();
		
		Game game = new Game();
		game.m_Engine.m_Calls.clear();
		MainActivity.onOverlayDismissed();
		
		assertEquals(Arrays.asList("OnResume"), game.m_Engine.m_Calls);
	}
	
	@Test
	public void lifecycleAndFocusReachTheEngineInOrder()
	{
		Game game = new Game();
		List<String> calls = game.m_Engine.m_Calls;
		calls.clear();
		
		game.m_Controller.pause().resume();
		game.m_Activity.onWindowFocusChanged(false);
		game.m_Controller.pause().stop().destroy();
		
		// Stop adds no engine call, and destroy sends Destroy after the second OnPause.
		assertEquals(Arrays.asList("OnPause", "OnResume", "SetFocus(false)", "OnPause", "Destroy"), calls);
	}
}
