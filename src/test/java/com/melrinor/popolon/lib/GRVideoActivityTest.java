/*
 * Starts GRVideoActivity with a VIDEO_NAME extra and checks it through the VideoView shadow. The
 * view is pointed at an android.resource URI built from the package and the raw resource id of the
 * name without its extension. Playback starts only in the prepared listener, and the activity
 * finishes in the completion listener.
 */
package com.melrinor.popolon.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class GRVideoActivityTest {
  @Test
  public void playsTheRawResourceOnceReadyAndFinishesAtItsEnd() {
    GRVideoActivity activity = Robolectric.buildActivity(GRVideoActivity.class,
        new Intent().putExtra("VIDEO_NAME", "op.mp4")).setup().get();
    ShadowVideoView video = shadowOf(activity.video);
    // No raw resource "op" ships, so its id is 0.
    assertEquals("android.resource://com.melrinor.popolon/0", video.getVideoPath());
    // Before this call nothing has started. The prepared callback is what moves the view to START.
    video.getOnPreparedListener().onPrepared(null);
    assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    assertFalse(activity.isFinishing());
    video.getOnCompletionListener().onCompletion(null);
    assertTrue(activity.isFinishing());
  }
}
