/*
 * Connects in-app billing through IabHelper to native game code. Native callers open the store,
 * start purchases, check for owned but unconsumed purchases and consume them. Results come back
 * through the three native callbacks or are read with the static getters. All state is static, so
 * every instance shares one helper, one open flag, one result code and one stored purchase
 * payload. storeOpen must run first, and its asynchronous setup must succeed and set isOpened
 * before startPurchase or checkUnfinishedPurchase do real work. A purchase completes only when the
 * host activity forwards its activity result to activityResultFunc, which reports the outcome
 * recorded by mPurchaseFinishedListener.
 */
package com.melrinor.popolon.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.melrinor.popolon.lib.InAppBilling.IabHelper;
import com.melrinor.popolon.lib.InAppBilling.IabResult;
import com.melrinor.popolon.lib.InAppBilling.Inventory;
import com.melrinor.popolon.lib.InAppBilling.Purchase;
import com.tapjoy.Tapjoy;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class GRStoreKit {
  /**
   * Request code handed to launchPurchaseFlow. activityResultFunc resets the result state only for
   * activity results that carry this code.
   */
  static final int RC_REQUEST = 10000;

  /**
   * Result codes passed to native storeResult and returned by getStoreResult. The code in this
   * class sets NONE, FINISH, CANCEL, ERROR and FAILED.
   */
  static final int STORE_STATE_NONE = 0;
  static final int STORE_STATE_FINISH = 1;
  static final int STORE_STATE_RESTORED = 2;
  static final int STORE_STATE_CANCEL = 3;
  static final int STORE_STATE_ERROR = 4;
  static final int STORE_STATE_MULTIPLE = 5;
  static final int STORE_STATE_DEFERRED = 6;
  static final int STORE_STATE_MAX = 7;
  /**
   * startPurchase reports FAILED when the store is not open. ERROR is different: it covers setup
   * failures and exceptions thrown while launching.
   */
  static final int STORE_STATE_FAILED = 8;

  /**
   * Passed to native consumeResult. checkUnfinishedPurchaseResult reuses them: SUCCESS means no
   * pending purchase was found, and ERROR means one was stored in purchase_data and
   * purchase_signature.
   */
  static final int CONSUME_STATE_ERROR = 1;
  static final int CONSUME_STATE_SUCCESS = 0;

  static final int PURCHASE_STATE_CONSUMED = 0;
  static final int PURCHASE_STATE_UNCONSUMED = 1;
  /**
   * Shared helper, created by storeOpen and disposed and set to null by storeClose. The listeners
   * test it for null to detect a store that was closed while their callback was pending.
   */
  static IabHelper mHelper;
  /**
   * Outcome of the current purchase. It is written by the purchase listener, activityResultFunc
   * and PurchasingRestore, and read back through getStoreResult.
   */
  static int StoreResultCode = STORE_STATE_NONE;
  /**
   * JSON and signature of the last finished or unfinished purchase, handed out by getParchaseData
   * and getSignature. consumeProduct accepts them in the same form.
   */
  static String purchase_data = null;
  static String purchase_signature = null;
  /**
   * Receives SKUs that start with "nc" from handleInventory. Entries are only appended here, so a
   * SKU handled twice appears twice.
   */
  static List<String> nonConsumableItems = new ArrayList<String>();
  /**
   * Set true only by a successful setup callback, and reset by the constructor, storeOpen and
   * storeClose. Because it is static, constructing a second instance closes the gate for every
   * instance.
   */
  static boolean isOpened;

  public GRStoreKit() {
    isOpened = false;
  }

  /**
   * Setup success is never sent through storeResult, so this flag is the only way to learn that
   * storeOpen finished successfully.
   */
  public boolean isOpened(){
    return isOpened;
  }
  public void storeOpen(Context context, final String base64EncodedPublicKey) {
    Log.d("GRStoreKit", "storeOpen");
    // Clearing the stored purchase first means getParchaseData cannot return data from an earlier
    // session after the store is reopened.
    isOpened = false;
    StoreResultCode = STORE_STATE_NONE;
    purchase_data = null;
    purchase_signature = null;

    mHelper = new IabHelper(context, base64EncodedPublicKey);
    if(mHelper==null){
      storeResult(STORE_STATE_ERROR);
      Log.d("GRStoreKit", "Helper Null");
      return;
    }

    mHelper.enableDebugLogging(false);
    try {
      // The listener runs when setup ends. A failed result leaves isOpened false and reports
      // ERROR, so a later startPurchase reports FAILED.
      mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
        public void onIabSetupFinished(IabResult result) {
          if (!result.isFailure()) {
            Log.d("GRStoreKit", "setup success");
            isOpened = true;
          } else {
            storeResult(STORE_STATE_ERROR);
            Log.d("GRStoreKit", "setup failure");
          }
        }
      });
    }
    catch (NullPointerException ex) {
      // A NullPointerException thrown while starting setup is reported the same way as a failed
      // setup.
      storeResult(STORE_STATE_ERROR);
      Log.d("GRStoreKit", "Helper startUp Failed");
    }
  }
  
  /**
   * Inventory callback for checkUnfinishedPurchase, calling checkUnfinishedPurchaseResult once per
   * query. It reports SUCCESS when the store was closed meanwhile, when the query failed or when
   * nothing is owned. It reports ERROR after storing the JSON and signature of the first owned
   * purchase, leaving any further owned purchases for a later check.
   */
  private static IabHelper.QueryInventoryFinishedListener mGotInventoryListener
          = new IabHelper.QueryInventoryFinishedListener() {
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
      // mHelper is null when storeClose ran before the query finished. That case is treated as
      // nothing pending.
      if(mHelper==null) {
        checkUnfinishedPurchaseResult(CONSUME_STATE_SUCCESS);
        return;
      }
      
      // Is it a failure?
      if (result.isFailure()) {
        // A failed query is reported the same way as an empty inventory, not as a separate error.
        checkUnfinishedPurchaseResult(CONSUME_STATE_SUCCESS);
        return;
      }
      // Report the first owned purchase as unfinished
      for (String s : inventory.getAllOwnedSkus()) {
        // SKUs whose Purchase comes back null are skipped, and the loop moves on to the next owned
        // SKU.
        Purchase p = inventory.getPurchase(s);
        
        if(p != null) {
          purchase_data = p.getOriginalJson();
          purchase_signature = p.getSignature();
          checkUnfinishedPurchaseResult(CONSUME_STATE_ERROR);
          return;
        }
      }
      checkUnfinishedPurchaseResult(CONSUME_STATE_SUCCESS);
    }
  };
  
  /**
   * Each path here ends in one checkUnfinishedPurchaseResult call. It comes either from
   * mGotInventoryListener, or directly from this method when the store is not open or starting the
   * query throws.
   */
  public void checkUnfinishedPurchase(){
    try {
      if(isOpened) {
        mHelper.queryInventoryAsync(mGotInventoryListener);
      } else {
        checkUnfinishedPurchaseResult(CONSUME_STATE_SUCCESS);
      }
    }
    catch (IllegalStateException ex) {
      // Any exception from starting the query, including IllegalStateException, is reported as
      // nothing pending and logged.
      checkUnfinishedPurchaseResult(CONSUME_STATE_SUCCESS);
      Log.d("GRStoreKit", ex.toString());
    } catch (Exception e) {
      checkUnfinishedPurchaseResult(CONSUME_STATE_SUCCESS);
      Log.d("GRStoreKit", e.toString());
    }
  }

  /**
   * Disposes the helper and drops it, so later calls see isOpened false and still-pending
   * listeners see mHelper null. The null check makes a second call do nothing but clear the flag.
   */
  public void storeClose() {
    Log.d("GRStoreKit", "store Close");

    if(mHelper!=null) {
      mHelper.dispose();
      mHelper = null;
    }
    isOpened = false;
  }

  /**
   * Opens the billing UI with RC_REQUEST and mPurchaseFinishedListener. Nothing is reported on
   * success here; the outcome reaches native code only when the activity result comes back through
   * activityResultFunc. A closed store reports FAILED at once, and an exception while launching
   * reports ERROR.
   */
  public void startPurchase(Activity activity, final String productId) {
    try {
      if(isOpened) {
        mHelper.launchPurchaseFlow(activity, productId, RC_REQUEST, mPurchaseFinishedListener);
      } else {
        storeResult(STORE_STATE_FAILED);
      }
    }
    catch (IllegalStateException ex) {
      storeResult(STORE_STATE_ERROR);
      Log.d("GRStoreKit", ex.toString());
    } catch (Exception e) {
      storeResult(STORE_STATE_ERROR);
      Log.d("GRStoreKit", e.toString());
    }
  }

  /**
   * Owned SKUs starting with "nc" are only collected in nonConsumableItems. All others
   * are consumed, with the outcome reported through mConsumeFinishedListener.
   */
  public static void handleInventory(Purchase purchase) {
    // Example: SKU "nc_pack" gives the prefix "nc" and is only listed, while "rainbow01_1100"
    // gives "ra" and is consumed.
    String productId = purchase.getSku();
    // SKUs starting with "nc" are non-consumable
    if (productId.substring(0, 2).equals("nc")) {
      nonConsumableItems.add(purchase.getSku());
    } else {
      try {
        // Only IllegalStateException from starting consumption is caught here, and it is reported
        // as a consume error. A consumption that starts reports later through
        // mConsumeFinishedListener.
        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
      }
      catch (IllegalStateException ex) {
        consumeResult(CONSUME_STATE_ERROR);
        Log.d("GRStoreKit", ex.toString());
      }
    }
  }

  /**
   * Rebuilds a Purchase of item type "inapp" from the stored JSON and signature, then starts
   * asynchronous consumption. The arguments arrive signature first, but the Purchase constructor
   * takes the JSON before the signature. Any failure to parse or to start is reported as
   * CONSUME_STATE_ERROR and logged; success arrives later through mConsumeFinishedListener.
   */
  public static void consumeProduct(String signature, String purchase) {
    Purchase pendingPurchase;
    try {
      pendingPurchase = new Purchase("inapp", purchase, signature);
      mHelper.consumeAsync(pendingPurchase, mConsumeFinishedListener);
    }
    catch (JSONException ex) {
      consumeResult(CONSUME_STATE_ERROR);
      Log.d("GRStoreKit", ex.toString());
    }
    catch (IllegalStateException ex) {
      consumeResult(CONSUME_STATE_ERROR);
      Log.d("GRStoreKit", ex.toString());
    } catch (Exception e) {
      consumeResult(CONSUME_STATE_ERROR);
      Log.d("GRStoreKit", e.toString());
    }
  }

  /**
   * Must be called from the host activity's activity-result handler. It returns false and reports
   * nothing when the store is closed or the helper does not claim the result, so the caller can
   * handle that result elsewhere. For a claimed result it settles StoreResultCode, keeps the
   * purchase JSON and signature on success, sends Tapjoy and Adjust purchase events and then calls
   * storeResult.
   */
  public boolean activityResultFunc(int requestCode, int resultCode, Intent data) {
    boolean handled = false;
    if (mHelper != null && requestCode == RC_REQUEST) {
      // Cleared before the helper handles the result. The checks below read StoreResultCode as
      // mPurchaseFinishedListener leaves it; if the listener has not set it, storeResult reports
      // this NONE.
      StoreResultCode = STORE_STATE_NONE;
    }
    if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data)) {

      // The response code comes from the result Intent and defaults to OK when the extra is
      // absent. A null Intent counts as a user cancel.
      int responseCode = IabHelper.BILLING_RESPONSE_RESULT_OK;
      if (data == null) responseCode = IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED;
      else responseCode = data.getIntExtra("RESPONSE_CODE", IabHelper.BILLING_RESPONSE_RESULT_OK);

      if (responseCode == IabHelper.BILLING_RESPONSE_RESULT_OK) {
        // The purchase data is kept only when the listener recorded FINISH. An OK response with
        // any other recorded state leaves purchase_data as it was.
        if (StoreResultCode == STORE_STATE_FINISH) {
          purchase_data = data.getStringExtra("INAPP_PURCHASE_DATA");
          purchase_signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        }
      } else if (responseCode == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED) {
        // A cancel response overrides whatever the listener recorded. Other non-OK codes keep the
        // listener's state.
        StoreResultCode = STORE_STATE_CANCEL;
      }

      // 인앱결제 이벤트 처리
      String purchaseData = data != null ? data.getStringExtra("INAPP_PURCHASE_DATA") : null;
      String dataSignature = data != null ? data.getStringExtra("INAPP_DATA_SIGNATURE") : null;
      // Analytics run only when the activity itself returned RESULT_OK and the listener recorded
      // FINISH. That resultCode is a separate value from the billing response code checked above.
      if (resultCode == Activity.RESULT_OK && StoreResultCode == STORE_STATE_FINISH) {
        try {
          JSONObject jo = new JSONObject(purchaseData);
          // productId is read from the returned purchase JSON, not taken from the ID passed to
          // startPurchase.
          String productId = jo.getString("productId");
          ArrayList<String> skuList = new ArrayList<String>();
          skuList.add(productId);
          Bundle querySkus = new Bundle();
          querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
          // Fetches the store listing for the single purchased productId through the helper's
          // service. The first DETAILS_LIST entry is passed to Tapjoy together with the raw
          // purchase JSON and signature.
          Bundle skuDetails = IabHelper.mService.getSkuDetails(3, Cocos2dxHelper.getActivity().getPackageName(), "inapp", querySkus);
          ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
          Tapjoy.trackPurchase(responseList.get(0), purchaseData, dataSignature, null);

          // adjust 이벤트 추가
          String at = getAdjustEventToken(productId);
          // Revenue comes from the table in getInappPrice and is sent in KRW; for example,
          // rainbow03_8800 yields 8800.0. An unlisted product gets revenue 0.0 and the event token
          // "inapp".
          double price = getInappPrice(productId);
          AdjustEvent event = new AdjustEvent(at);
          event.setRevenue(price, "KRW");
          Adjust.trackEvent(event);
        } catch (NullPointerException e) {
          // Analytics failures are printed and swallowed, so the purchase result below is still
          // reported.
          e.printStackTrace();
        } catch (RemoteException e) {
          e.printStackTrace();
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      handled = true;

      // Reports the settled code: for example, FINISH for a completed purchase, CANCEL for a
      // cancel, and ERROR for any other failure recorded by the listener.
      storeResult(StoreResultCode);
    }
    return handled;
  }

  // item 가격 정보
  public  double getInappPrice(String productId) {
    // Maps a product ID to its price by exact string match; for example, "weekly_02_119000" gives
    // 119000.0. The initial 99000.0 is always replaced, because each listed ID sets its own price
    // and any unlisted ID reaches the final else. getAdjustEventToken keys on the same IDs, so a
    // new product needs an entry in both tables.
    double price = 99000.0;
    if (productId.equals("rainbow01_1100")) {
      price = 1100.0;
    }
    else if (productId.equals("rainbow01_1200")) {
      price = 1200.0;
    }
    else if (productId.equals("rainbow02_4900")) {
      price = 4900.0;
    }
    else if (productId.equals("rainbow02_4950")) {
      price = 4950.0;
    }
    else if (productId.equals("rainbow03_8800")) {
      price = 8800.0;
    }
    else if (productId.equals("rainbow03_8900")) {
      price = 8900.0;
    }
    else if (productId.equals("rainbow04_20900")) {
      price = 20900.0;
    }
    else if (productId.equals("rainbow04_21000")) {
      price = 21000.0;
    }
    else if (productId.equals("rainbow05_39600")) {
      price = 39600.0;
    }
    else if (productId.equals("rainbow05_40000")) {
      price = 40000.0;
    }
    else if (productId.equals("rainbow06_52800")) {
      price = 52800.0;
    }
    else if (productId.equals("rainbow06_53000")) {
      price = 53000.0;
    }
    else if (productId.equals("rainbow07_99000")) {
      price = 99000.0;
    }
    else if (productId.equals("begineer_1100")) {
      price = 1100.0;
    }
    else if (productId.equals("beginner_1200")) {
      price = 1200.0;
    }
    else if (productId.equals("cathappypack_5500")) {
      price = 5500.0;
    }
    else if (productId.equals("cathappypack_5900")) {
      price = 5900.0;
    }
    else if (productId.equals("event_package_01_19000")) {
      price = 19000.0;
    }
    else if (productId.equals("keypackage_01")) {
      price = 9000.0;
    }
    else if (productId.equals("strengthenpackage_01")) {
      price = 15000.0;
    }
    else if (productId.equals("strengthenpackage_17000")) {
      price = 17000.0;
    }
    else if (productId.equals("event_package_01_25000")) {
      price = 25000.0;
    }
    else if (productId.equals("starterpackage_01")) {
      price = 9000.0;
    }
    else if (productId.equals("event_package_01_22000")) {
      price = 22000.0;
    }
    else if (productId.equals("weekly_01_1200")) {
      price = 1200.0;
    }
    else if (productId.equals("weekly_01_5900")) {
      price = 5900.0;
    }
    else if (productId.equals("weekly_01_12000")) {
      price = 12000.0;
    }
    else if (productId.equals("weekly_01_25000")) {
      price = 25000.0;
    }
    else if (productId.equals("weekly_01_37000")) {
      price = 37000.0;
    }
    else if (productId.equals("weekly_01_65000")) {
      price = 65000.0;
    }
    else if (productId.equals("weekly_01_119000")) {
      price = 119000.0;
    }
    else if (productId.equals("weekly_02_119000")) {
      price = 119000.0;
    }
    else if (productId.equals("weekly_03_119000")) {
      price = 119000.0;
    }
    else if (productId.equals("weekly_04_119000")) {
      price = 119000.0;
    }
    else if (productId.equals("monster_step1_10_33000")) {
      price = 33000.0;
    }
    else if (productId.equals("monster_step2_10_55000")) {
      price = 55000.0;
    }
    else if (productId.equals("monster_step3_10_99000")) {
      price = 99000.0;
    }
    else if (productId.equals("monster_step1_11_33000")) {
      price = 33000.0;
    }
    else if (productId.equals("monster_step2_11_55000")) {
      price = 55000.0;
    }
    else if (productId.equals("monster_step3_11_99000")) {
      price = 99000.0;
    }
    else if (productId.equals("monster_step1_12_33000")) {
      price = 33000.0;
    }
    else if (productId.equals("monster_step2_12_55000")) {
      price = 55000.0;
    }
    else if (productId.equals("monster_step3_12_99000")) {
      price = 99000.0;
    }
    else if (productId.equals("rainbow02_2_4900")) {
      price = 4900.0;
    }
    else if (productId.equals("rainbow03_2_8900")) {
      price = 8900.0;
    }
    else if (productId.equals("rainbow04_2_21000")) {
      price = 21000.0;
    }
    else if (productId.equals("rainbow05_2_40000")) {
      price = 40000.0;
    }
    else if (productId.equals("rainbow06_2_53000")) {
      price = 53000.0;
    }
    else if (productId.equals("rainbow07_2_99000")) {
      price = 99000.0;
    }
    else if (productId.equals("rainbow02_2_4950")) {
      price = 4950.0;
    }
    else if (productId.equals("rainbow03_2_8800")) {
      price = 8800.0;
    }
    else if (productId.equals("rainbow04_2_20900")) {
      price = 20900.0;
    }
    else if (productId.equals("rainbow05_2_39600")) {
      price = 39600.0;
    }
    else if (productId.equals("rainbow06_2_52800")) {
      price = 52800.0;
    }
    else if (productId.equals("advent_time_9900")) {
      price = 9900.0;
    }
    else if (productId.equals("advent_time_19000")) {
      price = 19000.0;
    }
    else if (productId.equals("rune_package_5900")) {
      price = 5900.0;
    }
    else if (productId.equals("newyearpackage_01")) {
      price = 8000.0;
    }
    else if (productId.equals("newyearpackage_02")) {
      price = 36000.0;
    }
    else if (productId.equals("newyearpackage_03")) {
      price = 90000.0;
    }
    else if (productId.equals("valentinepackage_01")) {
      price = 50000.0;
    }
    else if (productId.equals("valentinepackage_02")) {
      price = 50000.0;
    }
    else if (productId.equals("springpackage_01")) {
      price = 50000.0;
    }
    else if (productId.equals("springpackage_02")) {
      price = 50000.0;
    }
    else if (productId.equals("white_step1_33000")) {
      price = 33000.0;
    }
    else if (productId.equals("white_step2_55000")) {
      price = 55000.0;
    }
    else if (productId.equals("white_step3_99000")) {
      price = 99000.0;
    }
    else if (productId.equals("monthly_startgodrush_55000")) {
      price = 55000.0;
    }
    else if (productId.equals("white2_step1_33000")) {
      price = 33000.0;
    }
    else if (productId.equals("white2_step2_55000")) {
      price = 55000.0;
    }
    else if (productId.equals("white2_step3_99000")) {
      price = 99000.0;
    }
    else if (productId.equals("nyarlathotep_step1_33000")) {
      price = 33000.0;
    }
    else if (productId.equals("nyarlathotep_step2_55000")) {
      price = 55000.0;
    }
    else if (productId.equals("nyarlathotep_step3_99000")) {
      price = 99000.0;
    }
    else if (productId.equals("cinderella_step1_33000")) {
      price = 33000.0;
    }
    else if (productId.equals("cinderella_step2_55000")) {
      price = 55000.0;
    }
    else if (productId.equals("cinderella_step3_99000")) {
      price = 99000.0;
    }
    else if (productId.equals("event_package_01_8900")) {
      price = 8900.0;
    }
    else if (productId.equals("event_package_01_40000")) {
      price = 40000.0;
    }
    else if (productId.equals("event_package_01_99000")) {
      price = 99000.0;
    }
    else if (productId.equals("monster_step1_01_33000")) {
      price = 33000.0;
    }
    else if (productId.equals("monster_step2_01_55000")) {
      price = 55000.0;
    }
    else if (productId.equals("monster_step3_01_99000")) {
      price = 99000.0;
    }
    else if (productId.equals("monster_step1_02_33000")) {
      price = 33000.0;
    }
    else if (productId.equals("monster_step2_02_55000")) {
      price = 55000.0;
    }
    else if (productId.equals("monster_step3_02_99000")) {
      price = 99000.0;
    }
    else if (productId.equals("monster_step1_03_33000")) {
      price = 33000.0;
    }
    else if (productId.equals("monster_step2_03_55000")) {
      price = 55000.0;
    }
    else if (productId.equals("monster_step3_03_99000")) {
      price = 99000.0;
    }
    else if (productId.equals("monster_step1_04_33000")) {
      price = 33000.0;
    }
    else if (productId.equals("monster_step2_04_55000")) {
      price = 55000.0;
    }
    else if (productId.equals("monster_step3_04_99000")) {
      price = 99000.0;
    }
    else if (productId.equals("monster_step1_05_33000")) {
      price = 33000.0;
    }
    else if (productId.equals("monster_step2_05_55000")) {
      price = 55000.0;
    }
    else if (productId.equals("monster_step3_05_99000")) {
      price = 99000.0;
    }
    else if (productId.equals("monster_step1_06_33000")) {
      price = 33000.0;
    }
    else if (productId.equals("monster_step2_06_55000")) {
      price = 55000.0;
    }
    else if (productId.equals("monster_step3_06_99000")) {
      price = 99000.0;
    }
    else if (productId.equals("monster_step1_07_33000")) {
      price = 33000.0;
    }
    else if (productId.equals("monster_step2_07_55000")) {
      price = 55000.0;
    }
    else if (productId.equals("monster_step3_07_99000")) {
      price = 99000.0;
    }
    else if (productId.equals("monster_step1_08_33000")) {
      price = 33000.0;
    }
    else if (productId.equals("monster_step2_08_55000")) {
      price = 55000.0;
    }
    else if (productId.equals("monster_step3_08_99000")) {
      price = 99000.0;
    }
    else if (productId.equals("monster_step1_09_33000")) {
      price = 33000.0;
    }
    else if (productId.equals("monster_step2_09_55000")){
      price = 55000.0;
    }
    else if (productId.equals("monster_step3_09_99000")) {
      price = 99000.0;
    }
    else{
      // Unlisted IDs, including ones that differ only in letter case, get 0.0. activityResultFunc
      // still sends that value as revenue.
      price = 0.0d;
    }
    return price;
  }

  // 어댑젓 토큰 처리
  public String getAdjustEventToken(String productId){
    // Looks up the Adjust event token for a product by exact string match. Unlisted IDs keep the
    // default "inapp", which is passed to AdjustEvent unchanged.
    String at = "inapp";
    if(productId.equals("rainbow01_1100")) {
      at = "tu6ug0";
    }
    else if(productId.equals("rainbow01_1200")) {
      at = "yl58lc";
    }
    else if(productId.equals("rainbow02_4900")) {
      at = "o9ukfe";
    }
    else if(productId.equals("rainbow02_4950")) {
      at = "4g819f";
    }
    else if(productId.equals("rainbow03_8800")) {
      at = "vmvwck";
    }
    else if(productId.equals("rainbow03_8900")) {
      at = "jw6tcs";
    }
    else if(productId.equals("rainbow04_20900")) {
      at = "r2q6ul";
    }
    else if(productId.equals("rainbow04_21000")) {
      at = "hnjd3x";
    }
    else if(productId.equals("rainbow05_39600")) {
      at = "bga3im";
    }
    else if(productId.equals("rainbow05_40000")) {
      at = "91x5g0";
    }
    else if(productId.equals("rainbow06_52800")) {
      at = "ij1uaa";
    }
    else if(productId.equals("rainbow06_53000")) {
      at = "zhrvjd";
    }
    else if(productId.equals("rainbow07_99000")) {
      at = "atvwu3";
    }
    else if(productId.equals("begineer_1100")) {
      at = "ok1vkj";
    }
    else if(productId.equals("beginner_1200")) {
      at = "8d0cvi";
    }
    else if(productId.equals("cathappypack_5500")) {
      at = "9om742";
    }
    else if(productId.equals("cathappypack_5900")) {
      at = "74p6bn";
    }
    else if(productId.equals("event_package_01_19000")) {
      at = "dpy6su";
    }
    else if(productId.equals("keypackage_01")) {
      at = "mb7njg";
    }
    else if(productId.equals("strengthenpackage_01")){
      at = "be8p1g";
    }
    else if(productId.equals("strengthenpackage_17000")){
      at = "e7qwcc";
    }
    else if(productId.equals("event_package_01_25000")){
      at = "1u7ry3";
    }
    else if(productId.equals("starterpackage_01")){
      at = "ucyrfz";
    }
    else if(productId.equals("event_package_01_22000")){
      at = "9z3m5l";
    }
    else if(productId.equals("weekly_01_1200")){
      at = "j09ijc";
    }
    else if(productId.equals("weekly_01_5900")){
      at = "sz0p73";
    }
    else if(productId.equals("weekly_01_12000")){
      at = "qzodcr";
    }
    else if(productId.equals("weekly_01_25000")){
      at = "x5ixdu";
    }
    else if(productId.equals("weekly_01_37000")){
      at = "ym9555";
    }
    else if(productId.equals("weekly_01_65000")){
      at = "yehhz9";
    }
    else if(productId.equals("weekly_01_119000")){
      at = "onl9wy";
    }
    else if(productId.equals("weekly_02_119000")){
      at = "k3xo6a";
    }
    else if(productId.equals("weekly_03_119000")){
      at = "x4bc9t";
    }
    else if(productId.equals("weekly_04_119000")){
      at = "71qxl3";
    }
    else if(productId.equals("monster_step1_10_33000")){
      at = "lek5sp";
    }
    else if(productId.equals("monster_step2_10_55000")){
      at = "hrbq20";
    }
    else if(productId.equals("monster_step3_10_99000")){
      at = "8119iw";
    }
    else if(productId.equals("monster_step1_11_33000")){
      at = "shfi0x";
    }
    else if(productId.equals("monster_step2_11_55000")){
      at = "9fmcco";
    }
    else if(productId.equals("monster_step3_11_99000")){
      at = "o8n00o";
    }
    else if(productId.equals("monster_step1_12_33000")){
      at = "ydvybr";
    }
    else if(productId.equals("monster_step2_12_55000")){
      at = "604kun";
    }
    else if(productId.equals("monster_step3_12_99000")){
      at = "6gyzt2";
    }
    else if(productId.equals("rainbow02_2_4900")){
      at = "k186gn";
    }
    else if(productId.equals("rainbow03_2_8900")){
      at = "olhhu1";
    }
    else if(productId.equals("rainbow04_2_21000")){
      at = "jkj7vk";
    }
    else if(productId.equals("rainbow05_2_40000")){
      at = "36r6gj";
    }
    else if(productId.equals("rainbow06_2_53000")){
      at = "eigl0c";
    }
    else if(productId.equals("rainbow07_2_99000")){
      at = "dgj7qf";
    }
    else if(productId.equals("rainbow02_2_4950")){
      at = "agz7wm";
    }
    else if(productId.equals("rainbow03_2_8800")){
      at = "xem0yl";
    }
    else if(productId.equals("rainbow04_2_20900")){
      at = "nove3n";
    }
    else if(productId.equals("rainbow05_2_39600")){
      at = "vqzerj";
    }
    else if(productId.equals("rainbow06_2_52800")){
      at = "eg782d";
    }
    else if(productId.equals("advent_time_9900")){
      at = "e5ln75";
    }
    else if(productId.equals("advent_time_19000")){
      at = "qsrkul";
    }
    else if(productId.equals("rune_package_5900")){
      at = "k8tviq";
    }
    else if(productId.equals("newyearpackage_01")){
      at = "qhq3oa";
    }
    else if(productId.equals("newyearpackage_02")){
      at = "j3tvtn";
    }
    else if(productId.equals("newyearpackage_03")){
      at = "gj05ml";
    }
    else if(productId.equals("valentinepackage_01")){
      at = "ab10z5";
    }
    else if(productId.equals("valentinepackage_02")){
      at = "9fv99s";
    }
    else if(productId.equals("springpackage_01")){
      at = "cv9i3e";
    }
    else if(productId.equals("springpackage_02")){
      at = "pya8xh";
    }
    else if(productId.equals("white_step1_33000")){
      at = "ft0e0n";
    }
    else if(productId.equals("white_step2_55000")){
      at = "nnjg48";
    }
    else if(productId.equals("white_step3_99000")){
      at = "btubzo";
    }
    else if(productId.equals("monthly_startgodrush_55000")){
      at = "i6tlu4";
    }
    else if(productId.equals("white2_step1_33000")){
      at = "puc1cv";
    }
    else if(productId.equals("white2_step2_55000")){
      at = "9usdb7";
    }
    else if(productId.equals("white2_step3_99000")){
      at = "vo0a9e";
    }
    else if(productId.equals("nyarlathotep_step1_33000")){
      at = "tu0qmi";
    }
    else if(productId.equals("nyarlathotep_step2_55000")){
      at = "jfkl21";
    }
    else if(productId.equals("nyarlathotep_step3_99000")){
      at = "c6qsje";
    }
    else if(productId.equals("cinderella_step1_33000")){
      at = "yf3469";
    }
    else if(productId.equals("cinderella_step2_55000")){
      at = "k0zmou";
    }
    else if(productId.equals("cinderella_step3_99000")){
      at = "rs3le3";
    }
    else if(productId.equals("event_package_01_8900")){
      at = "j3fhu8";
    }
    else if(productId.equals("event_package_01_40000")){
      at = "buxwlp";
    }
    else if(productId.equals("event_package_01_99000")) {
      at = "896zz5";
    }
    else if(productId.equals("monster_step1_01_33000")){
      at = "e2lqjd";
    }
    else if(productId.equals("monster_step2_01_55000")){
      at = "y5ibzo";
    }
    else if(productId.equals("monster_step3_01_99000")){
      at = "53376y";
    }
    else if(productId.equals("monster_step1_02_33000")){
      at = "o0wfhx";
    }
    else if(productId.equals("monster_step2_02_55000")){
      at = "7foyhe";
    }
    else if(productId.equals("monster_step3_02_99000")){
      at = "92z4af";
    }
    else if(productId.equals("monster_step1_03_33000")){
      at = "ahrvvj";
    }
    else if(productId.equals("monster_step2_03_55000")){
      at = "9fe488";
    }
    else if(productId.equals("monster_step3_03_99000")){
      at = "3tu0vw";
    }
    else if(productId.equals("monster_step1_04_33000")){
      at = "x7j1g4";
    }
    else if(productId.equals("monster_step2_04_55000")){
      at = "ymu4h0";
    }
    else if(productId.equals("monster_step3_04_99000")){
      at = "nktudz";
    }
    else if(productId.equals("monster_step1_05_33000")){
      at = "n0v9t3";
    }
    else if(productId.equals("monster_step2_05_55000")){
      at = "pk8l0f";
    }
    else if(productId.equals("monster_step3_05_99000")){
      at = "exp9jx";
    }
    else if(productId.equals("monster_step1_06_33000")){
      at = "qu4dtg";
    }
    else if(productId.equals("monster_step2_06_55000")){
      at = "5uyt5u";
    }
    else if(productId.equals("monster_step3_06_99000")){
      at = "anumdx";
    }
    else if(productId.equals("monster_step1_07_33000")){
      at = "gayvfl";
    }
    else if(productId.equals("monster_step2_07_55000")){
      at = "ahtbp7";
    }
    else if(productId.equals("monster_step3_07_99000")){
      at = "coq3rg";
    }
    else if(productId.equals("monster_step1_08_33000")){
      at = "t737tr";
    }
    else if(productId.equals("monster_step2_08_55000")){
      at = "h7ccyu";
    }
    else if(productId.equals("monster_step3_08_99000")){
      at = "fxiy2r";
    }
    else if(productId.equals("monster_step1_09_33000")){
      at = "usvlwa";
    }
    else if(productId.equals("monster_step2_09_55000")){
      at = "gi8wkd";
    }
    else if(productId.equals("monster_step3_09_99000")){
      at = "loohuh";
    }
    return at;
  }


  /**
   * Records only the purchase outcome and does not call storeResult; activityResultFunc reports
   * the value afterwards. The JSON and signature are taken from the result Intent in
   * activityResultFunc. When the store is closed, StoreResultCode is left untouched.
   */
  private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
      if(mHelper!=null) {
        if( result.isFailure() ) {
          Log.d("GRStoreKit", "OnIabPurchaseFinished Failer: " + result.getResponse());
          // A user cancel maps to CANCEL, and every other failure response maps to ERROR.
          if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED) {
            StoreResultCode = STORE_STATE_CANCEL;
          } else {
            StoreResultCode = STORE_STATE_ERROR;
          }
        } else {
          StoreResultCode = STORE_STATE_FINISH;
        }
      }
    }
  };
  
  /**
   * Sets ERROR without contacting the store. getStoreResult then returns ERROR until a purchase
   * result or storeOpen changes the value.
   */
  public static void PurchasingRestore() { StoreResultCode = STORE_STATE_ERROR; }
  // Result callbacks implemented in native code
  public static native void storeResult(int result);
  /**
   * Returns the last value written, which can still belong to an earlier purchase if none has run
   * since.
   */
  public static int getStoreResult() { return StoreResultCode; }
  
  public static native void consumeResult(int result);
  public static native void checkUnfinishedPurchaseResult(int result);
  /**
   * Both getters return null after storeOpen until a finished purchase in activityResultFunc, or
   * an owned purchase found by mGotInventoryListener, sets the values. Consumption does not clear
   * them.
   */
  public static String getParchaseData() { return purchase_data; }
  public static String getSignature() { return purchase_signature; }

  /**
   * Shared by handleInventory and consumeProduct. It reports SUCCESS only for a non-null purchase
   * with a successful result, and ERROR otherwise, once per consumption that was started.
   */
  static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
    public void onConsumeFinished(Purchase purchase, IabResult result) {
      // A null purchase is handled first, so the result is never consulted for it.
      if (purchase == null) {
        consumeResult(CONSUME_STATE_ERROR);
        return;
      }
      if (result.isSuccess()) {
        consumeResult(CONSUME_STATE_SUCCESS);
      } else {
        consumeResult(CONSUME_STATE_ERROR);
      }
    }
  };
}
