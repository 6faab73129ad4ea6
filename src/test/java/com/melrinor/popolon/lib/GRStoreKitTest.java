/*
 * Drives GRStoreKit through opening, purchase, verification, restore and consume, with
 * PaidBillingService bound as the Play billing service. It checks the store states sent to
 * NativeSide.calls and the purchases in Tapjoy.trackedPurchases, both static lists cleared in
 * setUp. setUp makes a new RSA key pair, and openStore gives its public key to storeOpen, so only
 * purchases signed with that private key pass verification. Purchase answers come back through
 * callOnActivityResult under RC_REQUEST. Unfinished-purchase checks and consumes may answer from a
 * worker thread, so they are awaited with awaitCall.
 */
package com.melrinor.popolon.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.PlayBillingService;
import com.melrinor.popolon.MainActivity;
import com.melrinor.popolon.NativeSide;
import com.melrinor.popolon.lib.InAppBilling.Purchase;
import com.tapjoy.Tapjoy;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GRStoreKitTest {
  /**
   * Its purchaseToken "token1" is the key own stores under, so consuming this purchase removes
   * that entry from owned.
   */
  static final String JSON = "{\"productId\":\"rainbow03_8900\",\"purchaseToken\":\"token1\"}";
  MainActivity activity;
  GRStoreKit store;
  KeyPair keys;
  /** The store's service; the test alone makes it paid by adding to owned. */
  PaidBillingService service;

  /**
   * Subclass that reaches the protected owned map; own puts whatever JSON and signature it gets
   * under "token1", replacing any earlier entry.
   */
  static class PaidBillingService extends PlayBillingService {
    PaidBillingService(Activity activity) { super(activity); }
    void own(String json, String signature) { owned.put("token1", new String[]{json, signature}); }
  }

  @Before
  public void setUp() throws Exception {
    NativeSide.calls.clear();
    Tapjoy.trackedPurchases.clear();
    activity = Robolectric.setupActivity(MainActivity.class);
    store = activity.mStoreKit;
    KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
    // A new pair per test, so a signature from any other generated pair, as the failure tests
    // make, fails verification.
    gen.initialize(1024);
    keys = gen.generateKeyPair();
    service = new PaidBillingService(activity);
  }

  void openStore() {
    // Maps the billing component to this service so storeOpen's bind reaches it. Without this
    // mapping, as the no-service test shows, the store stays unopened.
    shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
        new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), service);
    store.storeOpen(activity, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
    // The service connection is delivered through the main looper, so the store counts as open
    // only after idling.
    shadowOf(Looper.getMainLooper()).idle();
  }

  String sign(KeyPair pair, String json) throws Exception {
    // SHA1withRSA over the JSON's bytes, Base64 without line breaks, which is the signature form
    // the store answers carry here.
    Signature s = Signature.getInstance("SHA1withRSA");
    s.initSign(pair.getPrivate());
    s.update(json.getBytes());
    return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
  }

  /** Runs the main looper until the worker thread's answer reached the native side. */
  static void awaitCall(String call) throws InterruptedException {
    // Up to 500 rounds of 10 ms, about 5 seconds, idling the main looper each round so posted
    // callbacks run. The assert then prints the list as seen if the call never arrived.
    for (int i = 0; i < 500 && !NativeSide.calls.contains(call); ++i) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(NativeSide.calls + " lacks " + call, NativeSide.calls.contains(call));
  }

  Intent storeAnswer(int response, String json, String signature) {
    // RESPONSE_CODE is the store's answer code, and the purchase data and signature travel as the
    // two strings that get verified.
    return new Intent().putExtra("RESPONSE_CODE", response).putExtra("INAPP_PURCHASE_DATA", json)
        .putExtra("INAPP_DATA_SIGNATURE", signature);
  }

  void startPurchase() {
    store.startPurchase(activity, "rainbow03_8900");
    // The purchase screen is launched through an IntentSender whose request code must be
    // RC_REQUEST, the code the results below come back under.
    ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
    assertEquals(GRStoreKit.RC_REQUEST, request.requestCode);
  }

  @Test
  public void purchaseCancelledByUser() {
    openStore();
    assertTrue(store.isOpened());
    startPurchase();
    shadowOf(activity).callOnActivityResult(GRStoreKit.RC_REQUEST, Activity.RESULT_CANCELED, null);
    // A cancel with no data Intent maps to store state 3.
    assertEquals("[storeResult(3)]", NativeSide.calls.toString());
  }

  @Test
  public void paidPurchaseFinishesAndIsTracked() throws Exception {
    openStore();
    startPurchase();
    String signature = sign(keys, JSON);
    shadowOf(activity).callOnActivityResult(GRStoreKit.RC_REQUEST, Activity.RESULT_OK, storeAnswer(0, JSON, signature));

    // A purchase that verifies against the store's key reports storeResult(1). Its data and
    // signature are kept for getParchaseData and getSignature.
    assertEquals("[storeResult(1)]", NativeSide.calls.toString());
    assertEquals(GRStoreKit.STORE_STATE_FINISH, GRStoreKit.getStoreResult());
    assertEquals(JSON, GRStoreKit.getParchaseData());
    assertEquals(signature, GRStoreKit.getSignature());
    assertEquals(1, Tapjoy.trackedPurchases.size());
    // One purchase is tracked: its first field mentions the product id and its second is the raw
    // purchase JSON.
    assertTrue(Tapjoy.trackedPurchases.get(0)[0].contains("rainbow03_8900"));
    assertEquals(JSON, Tapjoy.trackedPurchases.get(0)[1]);
    // The event reached Adjust, which drops it: the app never starts Adjust with its own token.
    assertEquals(1, ShadowLog.getLogsForTag("Adjust").size());
  }

  @Test
  public void purchaseFailuresMapToStoreStates() throws Exception {
    openStore();
    // Signed by another key: the purchase check refuses it.
    startPurchase();
    // Signed with a freshly generated pair, so the signature does not match the key given to
    // storeOpen.
    shadowOf(activity).callOnActivityResult(GRStoreKit.RC_REQUEST, Activity.RESULT_OK,
        storeAnswer(0, JSON, sign(KeyPairGenerator.getInstance("RSA").generateKeyPair(), JSON)));
    // The store answers "item already owned" (7), then "user canceled" (1).
    startPurchase();
    shadowOf(activity).callOnActivityResult(GRStoreKit.RC_REQUEST, Activity.RESULT_OK, storeAnswer(7, null, null));
    startPurchase();
    shadowOf(activity).callOnActivityResult(GRStoreKit.RC_REQUEST, Activity.RESULT_OK, storeAnswer(1, null, null));
    // A bad signature and answer 7 both report 4, while answer 1 reports 3 like a cancel. No
    // purchase data is kept and nothing is tracked.
    assertEquals("[storeResult(4), storeResult(4), storeResult(3)]", NativeSide.calls.toString());
    assertNull(GRStoreKit.getParchaseData());
    assertTrue(Tapjoy.trackedPurchases.isEmpty());
    // Another request code is not the store's.
    assertFalse(store.activityResultFunc(GRStoreKit.RC_REQUEST + 1, Activity.RESULT_OK, null));
  }

  @Test
  public void noServiceOrClosedStoreFails() {
    // No service is mapped for the bind, so the store stays closed and the startPurchase below
    // reports storeResult(4).
    store.storeOpen(activity, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(store.isOpened());
    store.startPurchase(activity, "rainbow03_8900");

    openStore();
    // After storeClose, both startPurchase and checkUnfinishedPurchase report storeResult(8). The
    // check also answers checkUnfinishedPurchaseResult(0) at once, since no wait comes before the
    // comparison.
    store.storeClose();
    store.startPurchase(activity, "rainbow03_8900");
    store.checkUnfinishedPurchase();
    assertEquals("[storeResult(4), storeResult(8), storeResult(8), checkUnfinishedPurchaseResult(0)]", NativeSide.calls.toString());
  }

  @Test
  public void unfinishedPurchaseIsReportedOnlyWhenVerified() throws Exception {
    openStore();
    // Nothing is owned yet, so the check answers 0.
    store.checkUnfinishedPurchase();
    awaitCall("checkUnfinishedPurchaseResult(0)");

    NativeSide.calls.clear();
    // A purchase signed by another key is owned but not reported, so the answer stays 0.
    service.own(JSON, sign(KeyPairGenerator.getInstance("RSA").generateKeyPair(), JSON));
    store.checkUnfinishedPurchase();
    awaitCall("checkUnfinishedPurchaseResult(0)");

    NativeSide.calls.clear();
    String signature = sign(keys, JSON);
    // own replaces the entry under "token1", so only the correctly signed purchase remains and the
    // check reports 1 with its data.
    service.own(JSON, signature);
    store.checkUnfinishedPurchase();
    awaitCall("checkUnfinishedPurchaseResult(1)");
    assertEquals(JSON, GRStoreKit.getParchaseData());
    assertEquals(signature, GRStoreKit.getSignature());
  }

  @Test
  public void consumeOwnedOnceThenFails() throws Exception {
    openStore();
    service.own(JSON, sign(keys, JSON));
    // The first consume removes the owned token1 and answers 0. The second finds nothing owned,
    // the service returns not-owned, and it answers 1.
    GRStoreKit.consumeProduct(sign(keys, JSON), JSON);
    awaitCall("consumeResult(0)");
    NativeSide.calls.clear();
    GRStoreKit.consumeProduct(sign(keys, JSON), JSON);
    awaitCall("consumeResult(1)");
    NativeSide.calls.clear();
    // Data that is not JSON fails at once with consumeResult(1), recorded before any wait.
    GRStoreKit.consumeProduct("", "not json");
    assertEquals("[consumeResult(1)]", NativeSide.calls.toString());
  }

  @Test
  public void handleInventoryKeepsNonConsumablesAndConsumesTheRest() throws Exception {
    openStore();
    service.own(JSON, sign(keys, JSON));
    // The product id "nc_pass" is kept in nonConsumableItems and not consumed. The JSON purchase
    // that follows is consumed, answering 0 because token1 is owned.
    GRStoreKit.handleInventory(new Purchase("inapp", "{\"productId\":\"nc_pass\",\"purchaseToken\":\"t\"}", ""));
    assertTrue(GRStoreKit.nonConsumableItems.contains("nc_pass"));
    GRStoreKit.handleInventory(new Purchase("inapp", JSON, ""));
    awaitCall("consumeResult(0)");
  }

  @Test
  public void restorePricesAndAdjustTokens() {
    // With no store opened, PurchasingRestore leaves the state at STORE_STATE_ERROR.
    GRStoreKit.PurchasingRestore();
    assertEquals(GRStoreKit.STORE_STATE_ERROR, GRStoreKit.getStoreResult());
    // Prices and Adjust tokens are looked up by product id: 8900.0 and "jw6tcs" for
    // rainbow03_8900, and 0.0 and "inapp" for an unknown id.
    assertEquals(8900.0, store.getInappPrice("rainbow03_8900"), 0);
    assertEquals(0.0, store.getInappPrice("unknown"), 0);
    assertEquals("jw6tcs", store.getAdjustEventToken("rainbow03_8900"));
    assertEquals("inapp", store.getAdjustEventToken("unknown"));
  }
}
