/*
 * Builds a GERenderer from two display sizes on each onCreate, keeps it in a static as well as in
 * the GEGLSurfaceView made around it, and then starts ads and an age-signals request, both given
 * this activity. Every later lifecycle callback and focus change goes only to that view, so each
 * one needs onCreate to have run first.
 */
package uk.co.childishthings.cricketcaptain2026;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;

import com.dalranix.min.AdManager;
import com.dalranix.min.AgeAssuranceHelper;
import com.dalranix.min.GEGLSurfaceView;
import com.dalranix.min.GERenderer;

/**
 * The game's activity: builds the renderer from the display's size, shows its GL view and hands
 * the lifecycle and window focus on to that view.
 */
public class MainActivity extends Activity
{
	/**
	 * The renderer of the latest activity, which onOverlayDismissed resumes.
	 */
	private static GERenderer s_Renderer = null;
	
	private GEGLSurfaceView m_View = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Screen is the area the app gets; physical is the whole display.
		Display display = getWindowManager().getDefaultDisplay();
		Point screen = new Point(), physical = new Point();
		display.getSize(screen);
		display.getRealSize(physical);
		
		GERenderer renderer = new GERenderer(this, screen.x, screen.y, physical.x, physical.y);
		s_Renderer = renderer;
		
		m_View = new GEGLSurfaceView(renderer);
		setContentView(m_View);
		
		AdManager.Init(this);
		// The renderer goes along because the helper hands the age status to the engine through
		// it; with a null renderer it delivers nothing.
		AgeAssuranceHelper.requestAgeSignals(this, renderer);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		m_View.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		m_View.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		// The view is torn down before super.onDestroy, while the activity is still alive.
		m_View.onDestroy();
		super.onDestroy();
	}
	
	@Override
	public void onWindowFocusChanged(boolean bHasFocus)
	{
		super.onWindowFocusChanged(bHasFocus);
		m_View.onWindowFocusChanged(bHasFocus);
	}
	
	/**
	 * Called when an ad or consent overlay closes: tells the engine to resume. Does nothing before
	 * a renderer exists.
	 */
	public static void onOverlayDismissed()
	{
		if (s_Renderer != null)
			s_Renderer.OnResume();
	}
}
