/*
 * Covers three small helpers: GRFriendInvite.sendInviteMessage, GRCipher.crypt and
 * GRCopyPasteBoard.copy. sendInviteMessage starts an activity chosen by page number: 0 opens mail,
 * 1 opens a messaging app or its store page, 2 opens a tweet URL and 3 opens a store page. The
 * invite helper reads back the started Intent for each send. The clipboard test reads the primary
 * clip through the system ClipboardManager.
 */
package com.melrinor.popolon.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.melrinor.popolon.MainActivity;
import com.melrinor.popolon.NativeSide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GRInviteCipherClipboardTest {
  MainActivity activity;

  @Before
  public void setUp() {
    NativeSide.calls.clear();
    activity = Robolectric.setupActivity(MainActivity.class);
  }

  Intent invite(int page, String message) {
    GRFriendInvite.sendInviteMessage(page, message);
    // getNextStartedActivity takes the oldest recorded start, so each send must be paired with
    // exactly one read or later reads would get stale Intents.
    return shadowOf(activity).getNextStartedActivity();
  }

  @Test
  public void inviteByMailTwitterAndStorePages() {
    Intent mail = invite(0, "hello");
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    assertEquals("mailto:", mail.getDataString());
    assertEquals("hello", mail.getStringExtra(Intent.EXTRA_TEXT));
    // The message is form-URL-encoded into the text parameter: spaces become '+', '&' becomes %26
    // and '!' becomes %21.
    assertEquals("https://twitter.com/intent/tweet?text=join+me+%26+play%21", invite(2, "join me & play!").getDataString());
    assertEquals("https://play.google.com/store/apps/details?id=jp.example.dungeons&hl=ja", invite(3, "hi").getDataString());
  }

  @Test
  public void inviteByLineWhereInstalledElseItsStorePage() {
    // When nothing resolves a text/plain ACTION_SEND in that package, page 1 falls back to the
    // app's store page.
    assertEquals("https://play.google.com/store/apps/details?id=jp.naver.line.android&hl=ja", invite(1, "hi").getDataString());

    ResolveInfo line = new ResolveInfo();
    line.activityInfo = new ActivityInfo();
    line.activityInfo.packageName = "jp.naver.line.android";
    line.activityInfo.name = "jp.naver.line.android.activity.SelectChatActivity";
    // Registering a text/plain ACTION_SEND resolver in that package makes page 1 send the message
    // straight to it, with the component set.
    shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), line);
    Intent sent = invite(1, "hi");
    assertEquals(Intent.ACTION_SEND, sent.getAction());
    assertEquals("jp.naver.line.android", sent.getComponent().getPackageName());
    assertEquals("hi", sent.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void cipherRoundTripsForEachKeySize() {
    String iv = "0123456789abcdef";
    // Keys of 16, 24 and 32 characters all round-trip with a 16-character IV. Mode 0 takes strings
    // and mode 1 takes byte arrays, and the 11-byte "secret text" encrypts to 16 bytes.
    for (String key : new String[]{"k".repeat(16), "k".repeat(24), "k".repeat(32)}) {
      byte[] encrypted = GRCipher.crypt(0, "secret text", key, iv);
      assertEquals(16, encrypted.length);
      assertEquals("secret text", new String(GRCipher.crypt(1, encrypted, key.getBytes(), iv.getBytes())));
    }
    // A 5-character key is refused with null rather than an exception.
    assertNull(GRCipher.crypt(0, "secret text", "short", iv));
    // The first native call recorded since setUp cleared the list is getBuildModeJNI().
    assertEquals("getBuildModeJNI()", NativeSide.calls.get(0));
  }

  @Test
  public void copyPutsPlainTextOnTheClipboard() {
    GRCopyPasteBoard.copy("friend-42");
    ClipData clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
    // The clip is labelled "data" and typed as plain text, with the copied string as its only
    // item.
    assertEquals("data", clip.getDescription().getLabel());
    assertEquals(ClipDescription.MIMETYPE_TEXT_PLAIN, clip.getDescription().getMimeType(0));
    assertEquals("friend-42", clip.getItemAt(0).getText());
  }
}
