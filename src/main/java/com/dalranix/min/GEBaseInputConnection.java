/*
 * Adds only a constructor that passes both arguments to BaseInputConnection, so every method,
 * sendKeyEvent included, keeps the framework's behaviour.
 */
package com.dalranix.min;

import android.view.View;
import android.view.inputmethod.BaseInputConnection;

/**
 * Input connection handed to the soft keyboard. Key events the IME sends through it are
 * dispatched to the target view, so they reach its key listener.
 */
public class GEBaseInputConnection extends BaseInputConnection
{
	public GEBaseInputConnection(View targetView, boolean bFullEditor)
	{
		super(targetView, bFullEditor);
	}
}
