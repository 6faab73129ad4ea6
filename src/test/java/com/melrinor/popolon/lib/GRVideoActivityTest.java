package com.melrinor.popolon.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GRVideoActivityTest {
  @Test
  public void setsTheRawResourceUriAndFinishes() {
    GRVideoActivity activity = Robolectric.buildActivity(GRVideoActivity.class,
        new Intent().putExtra("VIDEO_NAME", "op.mp4")).setup().get();
    // No raw resource "op" ships, so its id is 0.
    assertEquals("android.resource://com.melrinor.popolon/0", shadowOf(activity.video).getVideoPath());
    assertTrue(activity.isFinishing());
  }
}
