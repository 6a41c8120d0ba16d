/*
 * Hosts a continuously rendering OpenGL ES 3 surface and turns Android touch, key, gamepad and
 * joystick events into calls to GERenderer.OnInput, each carrying a press-type code, a button or
 * pointer id and up to three floats. The constructor links the view and the renderer both ways. It
 * installs its own context factory and config chooser before setRenderer, then attaches a key
 * listener. Pause and resume reach the renderer before the GLSurfaceView base class acts, and
 * onDestroy releases the renderer. ConfigChooser asks EGL for ES3-capable configs with at least
 * RGB565 and 16-bit depth, and ranks the matches by a packed integer key.
 */
package com.dalranix.min;

import android.content.Context;
import android.media.AudioManager;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.text.InputType;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class GEGLSurfaceView extends GLSurfaceView
{	
	/**
	 * Set once in the constructor and cleared by onDestroy; every input and lifecycle handler here
	 * dereferences it without a null check, so none of them may run after onDestroy.
	 */
	private GERenderer m_Renderer = null;

	public GEGLSurfaceView(GERenderer Renderer)
	{
		// The renderer supplies the Android Context, so it must be fully constructed before this
		// view is created.
		super(Renderer.GetContext());
				
		// The renderer gets its back-reference to this view before setRenderer starts the GL
		// thread, so the reference is already in place when the first surface callbacks arrive.
		Renderer.SetGLSurfaceView(this);
		m_Renderer = Renderer;
		
	    // GLSurfaceView throws IllegalStateException if the context factory or config chooser is
	    // set after setRenderer, so both must come first.
	    setEGLContextFactory(new ContextFactory());
	    setEGLConfigChooser(new ConfigChooser());

		setRenderer(Renderer);
		// Asks GLSurfaceView to keep the EGL context across onPause where the device allows, so GL
		// resources need not be rebuilt on resume; the device may still lose it.
		setPreserveEGLContextOnPause(true);
		// onDrawFrame runs in a loop on the render thread, not only when requestRender is called.
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		
		// Focus in touch mode lets the view keep receiving key events after the user has touched
		// the screen.
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		setOnKeyListener(new OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				Log.d("Keyboard", "onKey " + keyCode);				
				
			    // Gamepad keys bypass the volume and Back handling below: down and up go to the
			    // renderer as KeyDown and KeyUp with the raw key code, and every gamepad key
			    // action is consumed, including ones that are neither down nor up.
			    if ((event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD)
			    {
		            if (event.getAction() == KeyEvent.ACTION_DOWN)
		            	m_Renderer.OnInput(enumPRESSTYPE_KeyDown, keyCode, 0.0f,0.0f,0.0f);
		            else if (event.getAction() == KeyEvent.ACTION_UP)
		            	m_Renderer.OnInput(enumPRESSTYPE_KeyUp, keyCode, 0.0f,0.0f,0.0f);
			    	
			    	return true;
			    }
			    else
			    {
					// getUnicodeChar returns 0 for keys with no printable character, and then the
					// key code is used instead; the value only matters for the Back event sent on
					// release.
					int nUnicode = event.getUnicodeChar();
					
					if (nUnicode == 0)
						nUnicode = keyCode;
					
		            if (event.getAction() == KeyEvent.ACTION_DOWN)
		            {
		                // Volume keys change the music stream and show the system volume UI
		                // instead of reaching the renderer; returning true stops the default
		                // volume handling from also running.
		                AudioManager audio = (AudioManager)m_Renderer.GetContext().getSystemService(Context.AUDIO_SERVICE);
		                
		                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) 
		                {
		                    audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		                }
		                else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) 
		                {
		                    audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		                }
		                else
		                {
		                	Log.d("Keyboard", "OnInput KeyDown " + keyCode);
		                	m_Renderer.OnInput(enumPRESSTYPE_KeyDown, keyCode, 0.0f,0.0f,0.0f);
		                }
		                
		                // Every non-gamepad key-down is consumed, including Back, which reaches
		                // the renderer here as a plain KeyDown; only its release becomes a Back
		                // event.
		                return true;
		            }
		            else if (event.getAction() == KeyEvent.ACTION_UP)
		            {
		            	// On release, Back sends press type Back with the Unicode value or key
		            	// code instead of KeyUp; volume releases are consumed with no event,
		            	// matching their presses.
		            	if (keyCode == KeyEvent.KEYCODE_BACK)
		            		m_Renderer.OnInput(enumPRESSTYPE_Back, nUnicode, 0.0f,0.0f,0.0f);
		                else if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP)
		                {
		                	Log.d("Keyboard", "OnInput KeyUp " + keyCode);
		                	m_Renderer.OnInput(enumPRESSTYPE_KeyUp, keyCode, 0.0f,0.0f,0.0f);
		                }
		                
		                return true;
		            }
		            else 
		            	return false;
			    }
			}
		});
	}

	/**
	 * Drains the EGL error queue, logging each code in hex after the prompt; the loop ends only
	 * when eglGetError reports EGL_SUCCESS, so calling it also clears stale errors.
	 */
	private static void checkEglError(String prompt, EGL10 egl)
	{
	    int error;
	    while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS)
	    {
	        Log.e(LOG_TAG, String.format("%s: EGL error: 0x%x", prompt, error));
	    }
	}

    /**
     * Creates an OpenGL ES 3 context with no shared context, and destroys it when GLSurfaceView
     * asks.
     */
    private static class ContextFactory implements GLSurfaceView.EGLContextFactory 
    {
        /**
         * Value of the EGL_CONTEXT_CLIENT_VERSION attribute, which the EGL10 interface does not
         * define.
         */
        private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
        
    	public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) 
        {
            // Clearing earlier errors first means the E2 check reports only errors raised by
            // eglCreateContext.
            checkEglError("E1:", egl);
            
            // Key/value attribute list ending in EGL_NONE that requests client version 3; the
            // config passed in must support ES3 rendering, which ConfigChooser's renderable-type
            // attribute requires.
            int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 3, EGL10.EGL_NONE };
            
            EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
            
            checkEglError("E2:", egl);
            
            return context;
        }

        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) 
        {
            egl.eglDestroyContext(display, context);
        }
    }    

    /**
     * Call only when the view is finished: after the native Destroy the field is null, and the
     * handlers here that use it would then throw.
     */
    public void onDestroy()
	{
		m_Renderer.Destroy();
		m_Renderer = null;
	}
    
    public void onStop()
    {
    }
    
    @Override
	public void onPause()
	{
    	m_Renderer.OnPause();
    	
		super.onPause();
	}
    
    @Override
	public void onResume()
	{
		// The native side resumes before super.onResume restarts the render thread, so frames
		// drawn after resuming see the resumed state.
		m_Renderer.OnResume();
		
		super.onResume();
	}
    
    public GERenderer GetRenderer()
    {
    	return m_Renderer;
    }
    
    /**
     * Overrides View.onWindowFocusChanged without calling super and hands the flag to the native
     * renderer.
     */
    public void onWindowFocusChanged(boolean bFocus)
    {
    	m_Renderer.SetFocus(bFocus);
    }
    
	/**
	 * Press-type codes passed as the first OnInput argument; the native OnInput receives these
	 * numbers, so changing a value changes what it receives. This class sends Down, Up, Move,
	 * Back, CONTROLLER_MOTION, KeyDown and KeyUp.
	 */
	public static final int enumPRESSTYPE_Down = 0, enumPRESSTYPE_Up = 1, enumPRESSTYPE_Move = 2, enumPRESSTYPE_Accel = 3, enumPRESSTYPE_RPY = 4, enumPRESSTYPE_Back = 5;
	public static final int enumPRESSTYPE_CONTROLLER_BUTTON = 6, enumPRESSTYPE_CONTROLLER_MOTION = 7;
	public static final int enumPRESSTYPE_KeyDown = 8, enumPRESSTYPE_KeyUp = 9;
    
    /**
     * Walks every pointer but sends Down or Up only for the pointer whose index is encoded in the
     * action, while Move reports every pointer; each event carries the pointer id, x, y and
     * pressure. Cancel and other actions send nothing, and the event is always consumed.
     */
    public synchronized boolean onTouchEvent(final MotionEvent event)
    {
		int nActionPointerID = 0, nPointerCount = event.getPointerCount();
		
		for (int i = 0; i < nPointerCount; i++)
		{
			switch (event.getAction() & MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
				{
					// Shifting by ACTION_POINTER_ID_SHIFT yields the pointer index from the
					// action. Example: a second finger landing gives action 0x0105 (POINTER_DOWN
					// with index 1), so 0x0105 >> 8 = 1 and only i = 1 sends Down; a plain
					// ACTION_DOWN (0) gives index 0.
					nActionPointerID = event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
					
					if (i == nActionPointerID)
						m_Renderer.OnInput(enumPRESSTYPE_Down, event.getPointerId(i), event.getX(i), event.getY(i), event.getPressure(i));
					
					break;
				}
				
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
				{
					nActionPointerID = event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
					
					if (i == nActionPointerID)
						m_Renderer.OnInput(enumPRESSTYPE_Up, event.getPointerId(i), event.getX(i), event.getY(i), event.getPressure(i));
					
					break;
				}
					
				case MotionEvent.ACTION_MOVE:
				{
					m_Renderer.OnInput(enumPRESSTYPE_Move, event.getPointerId(i), event.getX(i), event.getY(i), event.getPressure(i));

					break;
				}
			}
		}
    	
    	return true;
	}
	
	// Forwards both sticks and both triggers of a joystick-class device
	public synchronized boolean onGenericMotionEvent(MotionEvent event)
	{
		// Joystick events become four CONTROLLER_MOTION events numbered 0 to 3, so the renderer
		// can tell the sticks from the triggers; trigger values travel in the z slot. The method
		// returns true for every source, so motion from other sources is consumed too.
		if ((event.getSource() & InputDevice.SOURCE_CLASS_MASK) == InputDevice.SOURCE_CLASS_JOYSTICK)
		{
			m_Renderer.OnInput(enumPRESSTYPE_CONTROLLER_MOTION, 0, event.getAxisValue(MotionEvent.AXIS_X), event.getAxisValue(MotionEvent.AXIS_Y), 0.0f);
			m_Renderer.OnInput(enumPRESSTYPE_CONTROLLER_MOTION, 1, event.getAxisValue(MotionEvent.AXIS_Z), event.getAxisValue(MotionEvent.AXIS_RZ), 0.0f);
			m_Renderer.OnInput(enumPRESSTYPE_CONTROLLER_MOTION, 2, 0.0f, 0.0f, event.getAxisValue(MotionEvent.AXIS_LTRIGGER));
			m_Renderer.OnInput(enumPRESSTYPE_CONTROLLER_MOTION, 3, 0.0f, 0.0f, event.getAxisValue(MotionEvent.AXIS_RTRIGGER));
		}
		
		return true;
	}

    /**
     * TYPE_NULL asks the IME for plain key events; the action is set to Done.
     */
    public InputConnection onCreateInputConnection(EditorInfo info)
    {
    	GEBaseInputConnection InputConnection = new GEBaseInputConnection(this, false);

        // With no custom label, the IME shows its default key for the Done action.
        info.actionLabel = null;
        info.inputType = InputType.TYPE_NULL;
        info.imeOptions = EditorInfo.IME_ACTION_DONE;

        return InputConnection;
    }

    /**
     * Requests RGB565 with no alpha, a 16-bit depth buffer, no stencil and ES3 renderability, which
     * the ES 3 context needs, then ranks the matches in the three-argument chooseConfig.
     */
    private static class ConfigChooser implements GLSurfaceView.EGLConfigChooser
    {
        /**
         * Value of EGL_OPENGL_ES3_BIT_KHR for EGL_RENDERABLE_TYPE; EGL10 has no constant for it.
         */
        private static int EGL_OPENGL_ES3_BIT_KHR = 0x40;
        /**
         * eglChooseConfig treats these sizes as minimums, so configs with more colour or depth
         * bits, or with alpha and stencil, also match and are left for the ranking below.
         */
        private static int[] s_configAttribs2 =
        {
                EGL10.EGL_RED_SIZE, 5,
                EGL10.EGL_GREEN_SIZE, 6,
                EGL10.EGL_BLUE_SIZE, 5,
                EGL10.EGL_ALPHA_SIZE, 0,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES3_BIT_KHR,
                EGL10.EGL_NONE
        };

        public ConfigChooser()
        {
        }

        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
        {
            int[] num_config = new int[1];

            // Two-pass query: passing a null array only fills num_config with the match count,
            // then the second call fills an array of exactly that size.
            egl.eglChooseConfig(display, s_configAttribs2, null, 0, num_config);

            int numConfigs = num_config[0];

            // When nothing matches it throws; GLSurfaceView calls the chooser on its render
            // thread, so the exception surfaces there.
            if (numConfigs <= 0)
            {
                throw new IllegalArgumentException("No configs match configSpec");
            }

            EGLConfig[] configs = new EGLConfig[numConfigs];

            egl.eglChooseConfig(display, s_configAttribs2, configs, numConfigs, num_config);

            return chooseConfig(egl, display, configs);
        }

        // Picks the deepest depth buffer, then the smallest packed colour/buffer key
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs)
        {
            // The starting key has a depth byte of 0, so the first config with nonzero depth is
            // always taken when it is visited.
            int smallestConfig = 0x0FFFFF00;
            int chosenConfig = -1;

            for (int i = 0; i < configs.length; i++)
            {
                int r = findConfigAttrib(egl, display, configs[i], EGL10.EGL_BUFFER_SIZE, 0);
                int d = findConfigAttrib(egl, display, configs[i], EGL10.EGL_DEPTH_SIZE, 0);
                int s = findConfigAttrib(egl, display, configs[i], EGL10.EGL_STENCIL_SIZE, 0);
                int r0 = findConfigAttrib(egl, display, configs[i], EGL10.EGL_RED_SIZE, 0);
                int r1 = findConfigAttrib(egl, display, configs[i], EGL10.EGL_GREEN_SIZE, 0);
                int r2 = findConfigAttrib(egl, display, configs[i], EGL10.EGL_BLUE_SIZE, 0);
                int r3 = findConfigAttrib(egl, display, configs[i], EGL10.EGL_ALPHA_SIZE, 0);

                // Packs red from bit 24 up, green from bit 20, blue from bit 16, total buffer size
                // into bits 8 to 15 and depth into the low byte. Example: RGB565 with a 16-bit
                // buffer and 16-bit depth gives 0x05000000 | 0x00600000 | 0x00050000 | 0x1000 |
                // 0x10 = 0x05651010.
                int nCurrentConfig = (r0 << 24) | (r1 << 20) | (r2 << 16) | (r << 8) | d;

                // A candidate with less depth than the current best is rejected. With best
                // 0x05651010 (depth 16), a 24-bit-depth RGB888 config wins on depth despite its
                // larger key, and a later 16-depth config is then rejected outright.
                if (d >= (smallestConfig & 0xff))
                {
                    if (nCurrentConfig < smallestConfig || d > (smallestConfig & 0xff))
                    {                        
                        smallestConfig = nCurrentConfig;
                        chosenConfig = i;
                    }
                }

                // Logs each candidate with its key in decimal, so the ranking can be checked on a
                // device.
                Log.d(LOG_TAG, "GL2: (" + i + " " + nCurrentConfig + ")  F:" + r + " D:" + d + " R:" + r0 + " G:" + r1 + " B:" + r2 + " A:" + r3 + " S:" + s);
            }

            Log.d(LOG_TAG, "GL2: (" + chosenConfig + ") Chosen");

            return configs[chosenConfig];
        }

        /**
         * Returns defaultValue when the query fails; every caller passes 0, so a failed query
         * counts as a zero-bit size. Results pass through the shared mValue buffer.
         */
        private int findConfigAttrib(EGL10 egl,
                                     EGLDisplay display,
                                     EGLConfig config,
                                     int attribute,
                                     int defaultValue)
        {
            int value = defaultValue;

            if (egl.eglGetConfigAttrib(display, config, attribute, mValue))
            {
                value = mValue[0];
            }

            return value;
        }

        /**
         * Logs every attribute of one config by walking two parallel arrays; attributes[i] is
         * named by names[i], so both must keep the same length and order.
         */
        private void printConfig(EGL10 egl, EGLDisplay display,
                                 EGLConfig config)
        {
            int[] attributes =
                    {
                            EGL10.EGL_BUFFER_SIZE,
                            EGL10.EGL_ALPHA_SIZE,
                            EGL10.EGL_BLUE_SIZE,
                            EGL10.EGL_GREEN_SIZE,
                            EGL10.EGL_RED_SIZE,
                            EGL10.EGL_DEPTH_SIZE,
                            EGL10.EGL_STENCIL_SIZE,
                            EGL10.EGL_CONFIG_CAVEAT,
                            EGL10.EGL_CONFIG_ID,
                            EGL10.EGL_LEVEL,
                            EGL10.EGL_MAX_PBUFFER_HEIGHT,
                            EGL10.EGL_MAX_PBUFFER_PIXELS,
                            EGL10.EGL_MAX_PBUFFER_WIDTH,
                            EGL10.EGL_NATIVE_RENDERABLE,
                            EGL10.EGL_NATIVE_VISUAL_ID,
                            EGL10.EGL_NATIVE_VISUAL_TYPE,
                            0x3030, // EGL_PRESERVED_RESOURCES
                            EGL10.EGL_SAMPLES,
                            EGL10.EGL_SAMPLE_BUFFERS,
                            EGL10.EGL_SURFACE_TYPE,
                            EGL10.EGL_TRANSPARENT_TYPE,
                            EGL10.EGL_TRANSPARENT_RED_VALUE,
                            EGL10.EGL_TRANSPARENT_GREEN_VALUE,
                            EGL10.EGL_TRANSPARENT_BLUE_VALUE,
                            EGL14.EGL_BIND_TO_TEXTURE_RGB,
                            EGL14.EGL_BIND_TO_TEXTURE_RGBA,
                            EGL14.EGL_MIN_SWAP_INTERVAL,
                            EGL14.EGL_MAX_SWAP_INTERVAL,
                            EGL10.EGL_LUMINANCE_SIZE,
                            EGL10.EGL_ALPHA_MASK_SIZE,
                            EGL10.EGL_COLOR_BUFFER_TYPE,
                            EGL10.EGL_RENDERABLE_TYPE,
                            EGL14.EGL_CONFORMANT
                    };
            String[] names =
                    {
                            "EGL_BUFFER_SIZE",
                            "EGL_ALPHA_SIZE",
                            "EGL_BLUE_SIZE",
                            "EGL_GREEN_SIZE",
                            "EGL_RED_SIZE",
                            "EGL_DEPTH_SIZE",
                            "EGL_STENCIL_SIZE",
                            "EGL_CONFIG_CAVEAT",
                            "EGL_CONFIG_ID",
                            "EGL_LEVEL",
                            "EGL_MAX_PBUFFER_HEIGHT",
                            "EGL_MAX_PBUFFER_PIXELS",
                            "EGL_MAX_PBUFFER_WIDTH",
                            "EGL_NATIVE_RENDERABLE",
                            "EGL_NATIVE_VISUAL_ID",
                            "EGL_NATIVE_VISUAL_TYPE",
                            "EGL_PRESERVED_RESOURCES",
                            "EGL_SAMPLES",
                            "EGL_SAMPLE_BUFFERS",
                            "EGL_SURFACE_TYPE",
                            "EGL_TRANSPARENT_TYPE",
                            "EGL_TRANSPARENT_RED_VALUE",
                            "EGL_TRANSPARENT_GREEN_VALUE",
                            "EGL_TRANSPARENT_BLUE_VALUE",
                            "EGL_BIND_TO_TEXTURE_RGB",
                            "EGL_BIND_TO_TEXTURE_RGBA",
                            "EGL_MIN_SWAP_INTERVAL",
                            "EGL_MAX_SWAP_INTERVAL",
                            "EGL_LUMINANCE_SIZE",
                            "EGL_ALPHA_MASK_SIZE",
                            "EGL_COLOR_BUFFER_TYPE",
                            "EGL_RENDERABLE_TYPE",
                            "EGL_CONFORMANT"
                    };
            int[] value = new int[1];

            for (int i = 0; i < attributes.length; i++)
            {
                int attribute = attributes[i];
                String name = names[i];

                // An attribute the driver rejects is skipped after draining the error queue, so
                // later queries and error checks start clean.
                if (egl.eglGetConfigAttrib(display, config, attribute, value))
                {
                    Log.w(LOG_TAG, String.format("  %s: %d\n", name, value[0]));
                }
                else
                {
                    while (egl.eglGetError() != EGL10.EGL_SUCCESS);
                }
            }
        }

        /**
         * One-element output buffer that findConfigAttrib reuses for every query.
         */
        private int[] mValue = new int[1];
    }
    
	/**
	 * Shared by checkEglError and the config chooser's logging.
	 */
	private static final String LOG_TAG = "GEGLSurfaceView";
}
