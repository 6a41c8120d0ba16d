/*
 * Java side of a renderer whose work is almost entirely native: GLSurfaceView calls the native
 * onSurfaceCreated, onSurfaceChanged and onDrawFrame on its render thread, and GEGLSurfaceView
 * forwards input, focus and lifecycle to native methods declared here. Only the constructor has
 * Java logic. It stores the screen and physical sizes, classifies the device form factor, then
 * calls two native setup methods. The fields hold sizes, rotation, three-float arrays, pause and
 * focus flags and text-input widgets.
 */
package com.dalranix.min;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.widget.EditText;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import np.dcc.protect.EntryPoint;

public class GERenderer implements GLSurfaceView.Renderer
{
	public native void onDrawFrame(GL10 gl);
	public native void onSurfaceChanged(GL10 gl, int nWidth, int nHeight);
	public native void onSurfaceCreated(GL10 gl, EGLConfig config);
	public native void Destroy();
	public native void SetGLSurfaceView(GEGLSurfaceView view);
	public native void OnInput(int nType, int nButton, float x, float y, float z);
	
	public native int GetScreenWidth();
	public native int GetScreenHeight();
	public native Context GetContext();
	public native void SetDisplayRotation(int nRotation);
	public native void SetRPY(float x, float y, float z);
	public native void GetRPY(float[] fRPY);
	public native void SetAccelerometer(float x, float y, float z);
	public native void SetFocus(boolean bHasFocus);
	public native boolean HasFocus();
	public native boolean IsPaused();
	public native int GetMemSize();
	public native boolean isMusicActive();

	public native void OnPause();
	public native void OnResume();
	
	public native String GetAPKPath();
	public native String GetExpansionPath();
	public native String GetSavePath();
	
	public native void nativeInit(int nScreenWidth, int nScreenHeight, int nFormFactor, String Path);
	public native void nativeOnPause();
	public native void nativeOnResume();
	public native boolean nativeRender();
	public native void nativeResize(int nWidth, int nHeight);
	
	public native void nativeOnInput(int nPressType, int nID, float X, float Y, float Z);
	
	public native void PlatformSocial_Create();
	public native void Alert(String strMessage, String strMessage2);
	public native void Confirm(String strMessage, String strMessage2);
	public native void nativeOnAlert();
	public native void nativeOnConfirm(int nButton);
	
	public native void nativeDone();
	
	public native void nativeGooglePlaySignIn(boolean bTriggerSilent);
	public native void nativeGooglePlaySignOut();
	
	public native void nativeGameCircleSignIn(boolean bTriggerSilent);
	public native void nativeGameCircleSignOut();
	
	public native void PlatformSocial_SetScoreForLeaderboard(int nScore, String strAndroidLeaderboard);
	public native void PlatformSocial_UnlockAchievement(String strAndroidAchievement);
	public native void PlatformSocial_ShowAchievements();
	public native void PlatformSocial_ShowLeaderboards();
	
	public native void PlatformSocial_SignIn();
	public native String PlatformSocial_GetPlayerID();
	public native String PlatformSocial_GetPlayerDisplayName();
	
	public native void ShowKeyboard(String strText, int nMaxLength, int nType, String strActionType, String strKeyboardType);
	private native void CreateTextInputDialog();
	public native void nativeSetKeyboardText(String strName);
	public native void nativeStopKeyboardEntry(boolean bAccept);
	
	public native void MMDSetUserCountry(String strCountry);
	public native boolean MMD_Platform_CheckPurchased();
	public native void MMD_Platform_StartIAP();
	public native void MMD_Platform_StartRemoveAds();
	
	public native void MMDSetRunAsDemoVersionFalse(String strProduct);
	public native void MMDSetPurchaseFound(boolean bPurchased);
	public native void MMDSetAdsRemoved();
	
	public native void MMD_Platform_ShowAd();
	
	public native void AgeAssurance_RequestRefresh();
	public native void AgeAssurance_OpenSettings();
	public native void nativeSetAgeAssuranceStatus(int nStatus);
	public native void nativeSetAgeAssuranceRefreshComplete(boolean bRefreshed);
	
	public native boolean MMD_Platform_IsAdPrivacyOptionsRequired();
	public native void MMD_Platform_ShowAdPrivacyOptions();
	
	public native boolean AssetPack_FileExists(String strPath);
	public native long AssetPack_GetSize(String strPath);
	public native byte[] AssetPack_LoadAtLocation(String strPath, int nFileOffset);

    /**
     * Runs once when the class is loaded, before any instance is built.
     */
    static
    {
        EntryPoint.stub(0);
    }
    
    public GERenderer(Context context, int nScreenWidth, int nScreenHeight, int nPhysicalWidth, int nPhysicalHeight)
    {
    	Log.d("TickTock", "GERenderer: screen(" + nScreenWidth + "x" + nScreenHeight + ") physical(" + nPhysicalWidth + "x" + nPhysicalHeight + ")");
    	
    	m_context = context;
    	
       	m_nScreenWidth = nScreenWidth;
       	m_nScreenHeight = nScreenHeight;
       	
       	m_nPhysicalWidth = nPhysicalWidth;
       	m_nPhysicalHeight = nPhysicalHeight;
       	
    	m_nDisplayRotation = 0;
    	
    	// Form factor: 0 = small handheld, 1 = handheld, 2 = other
		int nScreenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		
    	// NORMAL layouts split on the passed screen width: 720 gives 0 and 1080 gives 1. SMALL is
    	// always 0, and LARGE, XLARGE and undefined layouts fall to the default and get 2.
    	switch (nScreenSize)
		{
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			{
				if (nScreenWidth >= 800)
					m_nFormFactor = 1;
				else
					m_nFormFactor = 0;
				
				break;
			}
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
			{
    			m_nFormFactor = 0;

				break;
			}
			default:
				m_nFormFactor = 2;
		}    		
    	
    	// Both native setup calls come last, after every field above has been assigned.
    	CreateTextInputDialog();
    	
    	
    	PlatformSocial_Create();
    }
    
	int m_nScreenWidth, m_nScreenHeight;
	
    protected Context m_context = null;
    
    private int m_nPhysicalWidth, m_nPhysicalHeight;
    
    private int m_nDisplayRotation;
    protected int m_nFormFactor;
    
    GEGLSurfaceView m_geGLSurfaceView = null;
    
    /**
     * Three-element arrays, one slot per axis, matching the x, y, z arguments of SetRPY and
     * SetAccelerometer.
     */
    private float[] m_fRPY = new float[3];
    private float[] m_fAccel = new float[3];
   
    private static final int MAX_PRESSES = 128;
	/**
	 * MAX_PRESSES only sets the initial ArrayList capacity; the list can still grow past 128
	 * entries.
	 */
	private ArrayList<GEPress> m_PressPool = new ArrayList<GEPress>(MAX_PRESSES); 
	
	/**
	 * Starts focused and not paused; the view forwards window focus changes through the native
	 * SetFocus.
	 */
	private boolean m_bHasFocus = true;
	private boolean m_bPaused = false;
	private long m_lLastGatedLogMs = 0;
	
    protected boolean m_bExit = false;
	private boolean m_bResume = false;
	private int m_nResumeCounter = 0;

	private String m_strAPKPath = new String();
	
	protected EditText m_TextInputWidget;
	protected AlertDialog m_TextInputDialog;
	
	/**
	 * Public, static and not final, so one value is shared by all instances and any code can
	 * change it.
	 */
	public static int MAXIMUM_SCREEN_WIDTH = 1280;
}
