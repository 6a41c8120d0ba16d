/*
 * Feeds GEGLSurfaceView touch, key, joystick and soft-keyboard input and checks the OnInput calls
 * that ShadowGERenderer records, each as a type, a button and three floats. It also pulls the
 * view's EGL config chooser out by reflection and runs it against FakeEgl, which serves FakeConfig
 * sizes, to check the attributes requested and the config picked. JUnit makes a new instance for
 * each test, so every test gets its own launched Game.
 */
package com.dalranix.min;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GEGLSurfaceViewTest
{
	private final Game m_Game = new Game();
	private final GEGLSurfaceView m_View = m_Game.m_View;
	private final List<String> m_Calls = m_Game.m_Engine.m_Calls;
	
	private static String input(int nType, int nButton, float x, float y, float z)
	{
		// Matches the recorded text; the floats print through string concatenation, so 3 appears
		// as 3.0.
		return "OnInput(" + nType + "," + nButton + "," + x + "," + y + "," + z + ")";
	}
	
	/** A touch event whose pointer i has the id ids[i], at (id, 2 * id) with pressure 1. */
	private static MotionEvent touch(int nAction, int... ids)
	{
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = ids[i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = ids[i];
			coords[i].y = 2 * ids[i];
			coords[i].pressure = 1;
		}
		// Times, meta and button state, device and edge flags are all zero and both precisions are
		// 1; only the action, the pointers and the touchscreen source matter.
		return MotionEvent.obtain(0, 0, nAction, ids.length, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}
	
	@Test
	public void touchReportsTheChangedPointerOnDownAndUpAndEveryPointerOnMove()
	{
		m_Calls.clear();
		// Types 0, 2 and 1 are down, move and up; the button is the pointer id, followed by x, y
		// and pressure. POINTER_DOWN with index 1 reports only id 7, and MOVE reports both
		// pointers. POINTER_UP carries index 0 in its bits, so it reports id 3.
		m_View.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 3));
		m_View.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 3, 7));
		m_View.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 3, 7));
		m_View.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 3, 7));
		m_View.onTouchEvent(touch(MotionEvent.ACTION_UP, 7));
		assertEquals(Arrays.asList(input(0, 3, 3, 6, 1), input(0, 7, 7, 14, 1), input(2, 3, 3, 6, 1), input(2, 7, 7, 14, 1),
				input(1, 3, 3, 6, 1), input(1, 7, 7, 14, 1)), m_Calls);
	}
	
	@Test
	public void keysReachTheEngineAsKeyDownAndKeyUp()
	{
		m_Calls.clear();
		// Key down is type 8 and key up is type 9, with all three floats zero, and both are
		// consumed.
		assertTrue(m_View.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertTrue(m_View.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
		assertEquals(Arrays.asList(input(8, KeyEvent.KEYCODE_A, 0, 0, 0), input(9, KeyEvent.KEYCODE_A, 0, 0, 0)), m_Calls);
	}
	
	@Test
	public void backVolumeAndGamepadKeysFollowTheirOwnRules()
	{
		AudioManager audio = (AudioManager) m_Game.m_Activity.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		m_Calls.clear();
		
		// Back up gives type 5 instead of 9. Volume down is consumed without reaching the engine
		// and lowers music from 5 to 4, one step for the down and up pair.
		m_View.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		m_View.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(m_View.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertTrue(m_View.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		
		// A gamepad down gives type 8 like any other key, and the repeat sent as ACTION_MULTIPLE
		// is consumed with no engine call.
		m_View.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 0, 0, 0, InputDevice.SOURCE_GAMEPAD));
		assertTrue(m_View.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_BUTTON_A, 1, 0, 0, 0, 0, InputDevice.SOURCE_GAMEPAD)));
		
		assertEquals(Arrays.asList(input(8, KeyEvent.KEYCODE_BACK, 0, 0, 0), input(5, KeyEvent.KEYCODE_BACK, 0, 0, 0),
				input(8, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 0)), m_Calls);
	}
	
	@Test
	public void joystickMotionGivesBothSticksAndBothTriggers()
	{
		MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		int[] axes = {MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ, MotionEvent.AXIS_LTRIGGER, MotionEvent.AXIS_RTRIGGER};
		for (int i = 0; i < axes.length; i++)
			coords.setAxisValue(axes[i], (i + 1) / 8.0f);
		m_Calls.clear();
		
		m_View.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] {properties},
				new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_JOYSTICK, 0));
		// Not a joystick: consumed, but nothing reaches the engine.
		assertTrue(m_View.onGenericMotionEvent(touch(MotionEvent.ACTION_HOVER_MOVE, 0)));
		
		// All are type 7. Button 0 carries X and Y, button 1 carries Z and RZ, and buttons 2 and 3
		// carry the left and right trigger as the third float.
		assertEquals(Arrays.asList(input(7, 0, 0.125f, 0.25f, 0), input(7, 1, 0.375f, 0.5f, 0), input(7, 2, 0, 0, 0.625f),
				input(7, 3, 0, 0, 0.75f)), m_Calls);
	}
	
	@Test
	public void softKeyboardKeysReachTheKeyListener()
	{
		EditorInfo info = new EditorInfo();
		// The connection asks for input type 0 and a Done action key.
		InputConnection connection = m_View.onCreateInputConnection(info);
		assertTrue(connection instanceof GEBaseInputConnection);
		assertEquals(0, info.inputType);
		assertEquals(EditorInfo.IME_ACTION_DONE, info.imeOptions);
		// The window drops key events while it has no focus.
		m_Game.m_Controller.windowFocusChanged(true);
		m_Calls.clear();
		
		connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		// Idling delivers whatever the connection queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		
		assertEquals(Arrays.asList(input(8, KeyEvent.KEYCODE_A, 0, 0, 0)), m_Calls);
	}
	
	/** A config's red, green, blue, buffer and depth sizes; alpha and stencil queries fail. */
	private static class FakeConfig extends EGLConfig
	{
		final int[] m_Sizes;
		
		FakeConfig(int... sizes)
		{
			m_Sizes = sizes;
		}
	}
	
	/**
	 * An EGL10 that offers the given configs and keeps the attribute list it is asked for. Not a
	 * Proxy: that would load EGL10's fields, and with them the native EGL binding, which the JVM
	 * lacks.
	 */
	private static class FakeEgl implements EGL10
	{
		/**
		 * An attribute's index here picks its size from FakeConfig; an attribute not in this list
		 * fails the query.
		 */
		private final List<Integer> m_Attributes = Arrays.asList(EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_BUFFER_SIZE, EGL_DEPTH_SIZE);
		private final EGLConfig[] m_Configs;
		int[] m_Requested;
		
		FakeEgl(EGLConfig... configs)
		{
			m_Configs = configs;
		}
		
		public boolean eglChooseConfig(EGLDisplay d, int[] attributes, EGLConfig[] configs, int n, int[] count)
		{
			m_Requested = attributes;
			if (configs != null)
				System.arraycopy(m_Configs, 0, configs, 0, m_Configs.length);
			count[0] = m_Configs.length;
			return true;
		}
		
		public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig config, int attribute, int[] value)
		{
			// Alpha and stencil are not listed, so they return false and leave value as it was.
			int k = m_Attributes.indexOf(attribute);
			if (k >= 0)
				value[0] = ((FakeConfig) config).m_Sizes[k];
			return k >= 0;
		}
		
		/**
		 * The remaining methods meet EGL10 with fixed answers: success from eglGetError, and null
		 * or false from the rest.
		 */
		public int eglGetError() { return EGL_SUCCESS; }
		public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
		public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
		public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
		public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
		public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
		public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
		public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int n, int[] k) { return false; }
		public EGLContext eglGetCurrentContext() { return null; }
		public EGLDisplay eglGetCurrentDisplay() { return null; }
		public EGLSurface eglGetCurrentSurface(int r) { return null; }
		public EGLDisplay eglGetDisplay(Object d) { return null; }
		public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
		public boolean eglMakeCurrent(EGLDisplay d, EGLSurface a, EGLSurface b, EGLContext c) { return false; }
		public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
		public String eglQueryString(EGLDisplay d, int n) { return null; }
		public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
		public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglTerminate(EGLDisplay d) { return false; }
		public boolean eglWaitGL() { return false; }
		public boolean eglReleaseThread() { return false; }
		public boolean eglWaitNative(int e, Object b) { return false; }
	}
	
	@Test
	public void configChooserAsksForEs3Rgb565AndRanksDeepestDepthThenSmallestColour()
	{
		// mEGLConfigChooser is GLSurfaceView's private field, which holds the chooser
		// GEGLSurfaceView installed.
		GLSurfaceView.EGLConfigChooser chooser = ReflectionHelpers.getField(m_View, "mEGLConfigChooser");
		// Read as red, green, blue, buffer, depth: configs 1 and 2 share the deepest depth, 24.
		// Config 2 has the smaller colour, 5-6-5 in 16 bits against 8-8-8 in 24, so it wins.
		EGLConfig[] configs = {new FakeConfig(8, 8, 8, 32, 16), new FakeConfig(8, 8, 8, 24, 24), new FakeConfig(5, 6, 5, 16, 24), new FakeConfig(5, 6, 5, 16, 16)};
		FakeEgl egl = new FakeEgl(configs);
		
		assertSame(configs[2], chooser.chooseConfig(egl, null));
		// The request asks for 5, 6, 5 colour, alpha 0, depth 16 and stencil 0, then renderable
		// type 0x40, the ES3 bit named in the test's title, and ends with EGL_NONE.
		assertEquals(Arrays.toString(new int[] {EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_ALPHA_SIZE, 0,
				EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_STENCIL_SIZE, 0, EGL10.EGL_RENDERABLE_TYPE, 0x40, EGL10.EGL_NONE}), Arrays.toString(egl.m_Requested));
		// With no configs at all, the chooser throws IllegalArgumentException instead of returning
		// null.
		assertThrows(IllegalArgumentException.class, () -> chooser.chooseConfig(new FakeEgl(), null));
	}
}
