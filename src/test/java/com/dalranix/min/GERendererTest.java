/*
 * Checks m_nFormFactor. Small layouts give 0 even at 1280 pixels wide, normal layouts give 0 below
 * 800 pixels and 1 from 800 up, and large and xlarge give 2 even at 480.
 */
package com.dalranix.min;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GERendererTest
{
	private static int formFactor(String strLayout, int nScreenWidth)
	{
		RuntimeEnvironment.setQualifiers(strLayout);
		return new GERenderer(RuntimeEnvironment.getApplication(), nScreenWidth, 600, nScreenWidth, 600).m_nFormFactor;
	}
	
	@Test
	public void formFactorFollowsTheLayoutAndSplitsNormalAt800Pixels()
	{
		assertEquals(0, formFactor("small", 1280));
		assertEquals(0, formFactor("normal", 799));
		assertEquals(1, formFactor("normal", 800));
		assertEquals(2, formFactor("large", 480));
		assertEquals(2, formFactor("xlarge", 480));
	}
}
