/*
 * Stateless static helpers that build Android framework builders and values, or cast to a
 * framework listener type, plus two empty methods; they share no state and may be called in any
 * order.
 */
package com.google.common.base;

import android.app.Notification;
import android.content.Context;
import android.media.AudioRouting;
import android.media.MediaCodecInfo;
import android.media.metrics.PlaybackMetrics;

/**
 * Out-of-line wrappers around constructors and casts of API-level-specific Android framework
 * types.
 */
public final class ApiModelHelper {

  /**
   * The channel ID goes straight to the two-argument builder constructor, which exists only from
   * API level 26.
   */
  public static Notification.Builder notificationBuilderFromContextAndChannelId(
      Context context, String notificationChannelId) {
    return new Notification.Builder(context, notificationChannelId);
  }

  /**
   * Null casts to null; a non-null object that does not implement the listener interface throws
   * ClassCastException.
   */
  public static AudioRouting.OnRoutingChangedListener asRoutingChangedListener(Object listener) {
    return (AudioRouting.OnRoutingChangedListener) listener;
  }

  public static MediaCodecInfo.VideoCapabilities.PerformancePoint videoCapabilitiesPerformancePointFromDimensionsAndFrameRate(
      int width, int height, int frameRate) {
    return new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, frameRate);
  }

  public static PlaybackMetrics.Builder playbackMetricsBuilderGet() {
    return new PlaybackMetrics.Builder();
  }

  /**
   * Returns at once without side effects, as anotherNoOp does.
   */
  public static void noOp() {}

  public static void anotherNoOp() {}
}
