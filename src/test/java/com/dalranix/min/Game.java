/*
 * Runs MainActivity through Robolectric's setup, which covers create, start, postCreate, resume
 * and visible. It then fetches the GEGLSurfaceView that setContentView made child 0 of the content
 * frame, and the ShadowGERenderer whose m_Calls lists engine calls in order.
 */
package com.dalranix.min;

import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import uk.co.childishthings.cricketcaptain2026.MainActivity;

/**
 * Test helper: MainActivity launched through create, start and resume, with its view and the
 * engine stand-in behind that view's renderer.
 */
final class Game
{
	final ActivityController<MainActivity> m_Controller = Robolectric.buildActivity(MainActivity.class).setup();
	final MainActivity m_Activity = m_Controller.get();
	final GEGLSurfaceView m_View = (GEGLSurfaceView) ((ViewGroup) m_Activity.findViewById(android.R.id.content)).getChildAt(0);
	final ShadowGERenderer m_Engine = Shadow.extract(m_View.GetRenderer());
}
