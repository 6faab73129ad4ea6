/*
 * Checks GRDeviceInfo's static getters against Robolectric's Build values, shared preferences,
 * secure settings and the WiFi and vibrator shadows. The getters take no context, so setUp builds
 * MainActivity first, clears the static NativeSide.calls and installs a fresh WifiInfo as the
 * connection info. The MAC tests show that the ANDROID_ID is cached under the key passed in. They
 * also show that a device with no id and no WiFi MAC still gets an answer and keeps WiFi enabled.
 * The ad-id test waits for a callback that arrives from another thread.
 */
package com.melrinor.popolon.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.melrinor.popolon.GRFileUtility;
import com.melrinor.popolon.MainActivity;
import com.melrinor.popolon.NativeSide;

import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class GRDeviceInfoTest {
  MainActivity activity;
  WifiManager wifi;
  /**
   * Made by the shadow and installed in setUp, so each test shapes the MAC and IP through this
   * object's shadow.
   */
  WifiInfo info = ShadowWifiInfo.newInstance();

  @Before
  public void setUp() {
    NativeSide.calls.clear();
    activity = Robolectric.setupActivity(MainActivity.class);
    wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    shadowOf(wifi).setConnectionInfo(info);
  }

  @Test
  public void versionTypeAndStrings() {
    assertEquals("7.12.35", GRDeviceInfo.generateVersion());
    assertEquals("AndroidMobile", GRDeviceInfo.generateDeviceType());
    // 36 characters is the length of a UUID string in its hyphenated 8-4-4-4-12 form.
    assertEquals(36, GRDeviceInfo.generateUUID().length());
    assertEquals(Build.VERSION.RELEASE, GRDeviceInfo.generateOSVersion());
    assertEquals(Build.FINGERPRINT + "," + Build.MODEL + "," + Build.MANUFACTURER + "," + Build.VERSION.RELEASE, GRDeviceInfo.generateDeviceInfo());
    assertEquals(Build.MODEL, GRDeviceInfo.generatePlatform());
    assertEquals(Build.MODEL, GRDeviceInfo.getPhoneName());

    // A wide mdpi screen of 1280x800 dp makes generateDeviceType answer "Android" instead of
    // "AndroidMobile". The activity is rebuilt so the new qualifiers take effect.
    RuntimeEnvironment.setQualifiers("w1280dp-h800dp-mdpi");
    activity = Robolectric.setupActivity(MainActivity.class);
    assertEquals("Android", GRDeviceInfo.generateDeviceType());
  }

  @Test
  public void deviceTokenIsTheStoredRegistrationId() {
    // With no "registration_id" preference the token is an empty string, not null, and the
    // argument does not change the answer in either case here.
    assertEquals("", GRDeviceInfo.generateDeviceToken("player"));
    GRFileUtility.setPreferenceValue("registration_id", "reg-1");
    assertEquals("reg-1", GRDeviceInfo.generateDeviceToken("player"));
  }

  @Test
  public void deviceHashIs32HexAndDiffersBetweenCalls() {
    String first = GRDeviceInfo.generateDeviceHash("uuid");
    // The clock moves 1 ms between calls, and with the same argument the two 32-digit lowercase
    // hex hashes still differ.
    ShadowSystemClock.advanceBy(Duration.ofMillis(1));
    String second = GRDeviceInfo.generateDeviceHash("uuid");
    assertTrue(first.matches("[0-9a-f]{32}"));
    assertNotEquals(first, second);
  }

  @Test
  public void macAddressIsTheAndroidIdKeptUnderItsKey() {
    // The first call stores the ANDROID_ID under the key "mac". The later call still returns
    // "a1b2c3" after ANDROID_ID changes to "other", because it reads the stored value.
    Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    assertEquals("a1b2c3", GRDeviceInfo.getMacAddress("mac"));
    assertEquals("a1b2c3", GRFileUtility.getPreferenceStringValue("mac"));
    Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "other");
    assertEquals("a1b2c3", GRDeviceInfo.getMacAddress("mac"));
  }

  @Test
  public void macAddressThatNeverAppearsLeavesWifiAsItWas() throws Exception {
    // An empty ANDROID_ID and a null WiFi MAC leave getMacAddress nothing to find, and WiFi is
    // enabled beforehand so the test can check it still is afterwards.
    Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "");
    wifi.setWifiEnabled(true);
    ((ShadowWifiInfo) Shadow.extract(info)).setMacAddress(null);
    // The call runs on a daemon thread and is awaited for at most 10 seconds. A call that keeps
    // waiting for a MAC therefore fails by timeout instead of hanging the run.
    FutureTask<String> call = new FutureTask<String>(() -> GRDeviceInfo.getMacAddress("mac"));
    Thread thread = new Thread(call);
    thread.setDaemon(true);
    thread.start();
    call.get(10, TimeUnit.SECONDS);
    assertTrue(wifi.isWifiEnabled());
  }

  @Test
  public void wifiAddressAndVibrator() throws Exception {
    ((ShadowWifiInfo) Shadow.extract(info)).setInetAddress(InetAddress.getByAddress(new byte[]{(byte) 192, (byte) 168, 1, 5}));
    assertEquals("192.168.1.5", GRDeviceInfo.getWifiAddress());
    assertTrue(GRDeviceInfo.hasVibrator());
    // The vibrator shadow reports a vibrator by default, and switching it off turns hasVibrator to
    // false.
    shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(false);
    assertFalse(GRDeviceInfo.hasVibrator());
  }

  @Test
  public void deviceAdIdReachesTheNativeSide() throws Exception {
    // The expected call is built from the same AdvertisingIdClient the code under test queries, so
    // the test relies on no fixed id.
    String call = "setDeviceAdID(" + AdvertisingIdClient.getAdvertisingIdInfo(activity).getId() + ")";
    GRDeviceInfo.generateDeviceAdID();
    // generateDeviceAdID answers from another thread, so awaitCall polls and idles the main looper
    // until the call shows up.
    GRStoreKitTest.awaitCall(call);
    assertEquals("[" + call + "]", NativeSide.calls.toString());
  }
}
