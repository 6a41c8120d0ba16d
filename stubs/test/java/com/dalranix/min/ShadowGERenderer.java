package com.dalranix.min;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the native engine behind GERenderer, as a Robolectric shadow. It implements only
 * the natives that Java code calls: GetContext and SetGLSurfaceView do their work, the others
 * record what they receive in m_Calls and log it under "GEEngine". The engine itself is not here.
 */
@Implements(GERenderer.class)
public class ShadowGERenderer
{
	@RealObject
	private GERenderer m_Renderer;
	
	/**
	 * One entry a call, in the order received.
	 */
	public final List<String> m_Calls = new ArrayList<String>();
	
	private void Record(String strCall)
	{
		m_Calls.add(strCall);
		Log.d("GEEngine", strCall);
	}
	
	@Implementation
	protected Context GetContext()
	{
		return m_Renderer.m_context;
	}
	
	@Implementation
	protected void SetGLSurfaceView(GEGLSurfaceView view)
	{
		m_Renderer.m_geGLSurfaceView = view;
		Record("SetGLSurfaceView");
	}
	
	@Implementation
	protected void OnInput(int nType, int nButton, float x, float y, float z)
	{
		Record("OnInput(" + nType + "," + nButton + "," + x + "," + y + "," + z + ")");
	}
	
	@Implementation
	protected void OnPause()
	{
		Record("OnPause");
	}
	
	@Implementation
	protected void OnResume()
	{
		Record("OnResume");
	}
	
	@Implementation
	protected void SetFocus(boolean bHasFocus)
	{
		Record("SetFocus(" + bHasFocus + ")");
	}
	
	@Implementation
	protected void Destroy()
	{
		Record("Destroy");
	}
	
	@Implementation
	protected void CreateTextInputDialog()
	{
		Record("CreateTextInputDialog");
	}
	
	@Implementation
	protected void PlatformSocial_Create()
	{
		Record("PlatformSocial_Create");
	}
	
	@Implementation
	protected void nativeSetAgeAssuranceStatus(int nStatus)
	{
		Record("nativeSetAgeAssuranceStatus(" + nStatus + ")");
	}
	
	@Implementation
	protected void nativeSetAgeAssuranceRefreshComplete(boolean bRefreshed)
	{
		Record("nativeSetAgeAssuranceRefreshComplete(" + bRefreshed + ")");
	}
}
