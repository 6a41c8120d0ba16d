/*
 * Checks ApiModelHelper's wrappers. A notification builder keeps its channel id, and the routing
 * cast returns the same listener but throws ClassCastException on a String. A 1920 by 1080
 * performance point at 60 covers 1280 by 720 at 30, and the playback metrics builder keeps a 1000
 * ms duration.
 */
package com.google.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.media.AudioRouting;
import android.media.MediaCodecInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiModelHelperTest {
  @Test
  public void helpersBuildAndCastFrameworkObjects() {
    assertEquals("scores", ApiModelHelper.notificationBuilderFromContextAndChannelId(
        RuntimeEnvironment.getApplication(), "scores").build().getChannelId());

    AudioRouting.OnRoutingChangedListener listener = router -> {};
    assertSame(listener, ApiModelHelper.asRoutingChangedListener(listener));
    assertThrows(ClassCastException.class, () -> ApiModelHelper.asRoutingChangedListener("listener"));

    assertTrue(ApiModelHelper.videoCapabilitiesPerformancePointFromDimensionsAndFrameRate(1920, 1080, 60)
        .covers(new MediaCodecInfo.VideoCapabilities.PerformancePoint(1280, 720, 30)));
    assertEquals(1000L, ApiModelHelper.playbackMetricsBuilderGet().setMediaDurationMillis(1000).build().getMediaDurationMillis());
  }
}
