/*
 * Runs the purchase side of in-app billing against the Play Store's bound service. startSetup must
 * connect first, because the other calls use the service it sets. launchPurchaseFlow records its
 * request code and listener, and the activity must then pass its result to handleActivityResult,
 * which checks codes and the signature before building a Purchase. queryInventoryAsync and
 * consumeAsync each run on a new thread and post their listener back through the main-looper
 * handler. mService is static, so every instance shares it: any connection sets it and any dispose
 * clears it.
 */
package com.melrinor.popolon.lib.InAppBilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Talks to the Play Store's billing service (in-app billing API version 3, "inapp" items only).
 * A purchase is handed on only when its signature verifies with the app's public key.
 */
public class IabHelper {
  public static final int BILLING_RESPONSE_RESULT_OK = 0;
  public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
  public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

  /**
   * These are negative, so they cannot be mistaken for the non-negative codes the service returns.
   */
  public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
  public static final int IABHELPER_BAD_RESPONSE = -1002;
  public static final int IABHELPER_VERIFICATION_FAILED = -1003;
  public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
  public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
  public static final int IABHELPER_MISSING_TOKEN = -1007;

  static final int API_VERSION = 3;
  static final String ITEM_TYPE_INAPP = "inapp";

  /** The bound billing service; null until setup connects and after dispose. */
  public static IInAppBillingService mService;

  private final Context mContext;
  private final String mSignatureBase64;
  /**
   * Posts async results to the main looper, so query and consume listeners run on the UI thread
   * whichever thread started them.
   */
  private final Handler mHandler = new Handler(Looper.getMainLooper());
  private ServiceConnection mServiceConn;
  private boolean mDebugLog = false;
  /**
   * Request code of the latest launched purchase; handleActivityResult claims only results with
   * this code. It starts at 0.
   */
  private int mRequestCode;
  /**
   * Non-null only from a launch whose buy intent came back OK until its result is handled or
   * dispose runs.
   */
  private OnIabPurchaseFinishedListener mPurchaseListener;

  public interface OnIabSetupFinishedListener {
    void onIabSetupFinished(IabResult result);
  }

  public interface OnIabPurchaseFinishedListener {
    void onIabPurchaseFinished(IabResult result, Purchase info);
  }

  public interface QueryInventoryFinishedListener {
    void onQueryInventoryFinished(IabResult result, Inventory inv);
  }

  public interface OnConsumeFinishedListener {
    void onConsumeFinished(Purchase purchase, IabResult result);
  }

  public IabHelper(Context ctx, String base64PublicKey) {
    mContext = ctx.getApplicationContext();
    mSignatureBase64 = base64PublicKey;
  }

  public void enableDebugLogging(boolean enable) { mDebugLog = enable; }

  /**
   * Binds the billing service and checks that API 3 supports "inapp". The listener hears failure
   * at once when nothing answers the bind, or when the service connects without a binder.
   */
  public void startSetup(final OnIabSetupFinishedListener listener) {
    mServiceConn = new ServiceConnection() {
      @Override
      public void onServiceDisconnected(ComponentName name) {
        // Only clears the shared service; no listener hears of the disconnect.
        mService = null;
      }

      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
        // asInterface returns null only for a null binder, and that case is reported as billing
        // unavailable.
        mService = IInAppBillingService.Stub.asInterface(service);
        if (mService == null) {
          listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable."));
          return;
        }
        try {
          // The service's answer becomes the setup result unchanged, so 0 means inapp billing v3
          // is supported.
          int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
          listener.onIabSetupFinished(new IabResult(response, "Billing v3 support checked."));
        } catch (RemoteException e) {
          listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up."));
        }
      }
    };
    // The package must be set, because from API 21 bindService rejects an implicit service intent.
    Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
    serviceIntent.setPackage("com.android.vending");
    // A false return means nothing can answer the bind. The connection is dropped so that dispose
    // will not unbind it, and the listener hears of the failure synchronously.
    if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
      mServiceConn = null;
      listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable."));
    }
  }

  public void dispose() {
    // Calling dispose again only clears fields that are already null.
    if (mServiceConn != null) {
      mContext.unbindService(mServiceConn);
      mServiceConn = null;
    }
    mService = null;
    mPurchaseListener = null;
  }

  /**
   * Starts the store's purchase screen; its answer comes back through handleActivityResult.
   */
  public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
    try {
      // Needs a connected service; the empty string is the developer payload.
      Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
      // A bundle without RESPONSE_CODE counts as OK, per getResponseCode.
      int response = getResponseCode(buyIntentBundle.get("RESPONSE_CODE"));
      if (response != BILLING_RESPONSE_RESULT_OK) {
        listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
        return;
      }
      PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
      // Stored only after the buy intent came back OK, so a failed request leaves any earlier
      // pending flow in place.
      mRequestCode = requestCode;
      mPurchaseListener = listener;
      // The screen's answer arrives in the activity's onActivityResult under requestCode. It has
      // to be forwarded to handleActivityResult before the listener hears of it.
      act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
    } catch (IntentSender.SendIntentException e) {
      listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
    } catch (RemoteException e) {
      listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow."), null);
    }
  }

  /**
   * Returns true when the result answers launchPurchaseFlow, and then tells its listener.
   */
  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    // False tells the caller that the result is not for this helper.
    if (requestCode != mRequestCode || mPurchaseListener == null) return false;
    OnIabPurchaseFinishedListener listener = mPurchaseListener;
    // Cleared before any callback, so each launch is answered at most once and a repeat result
    // with the same code returns false.
    mPurchaseListener = null;

    // Cancel is checked before data, so a cancel with no data still reads as user canceled.
    if (resultCode == Activity.RESULT_CANCELED) {
      listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
      return true;
    }
    if (data == null) {
      listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result."), null);
      return true;
    }
    int response = getResponseCode(data.getExtras() == null ? null : data.getExtras().get("RESPONSE_CODE"));
    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
    String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
    // Checks run in this order: activity result code, service response, signature, then JSON; the
    // first failure decides. For example, RESULT_OK with RESPONSE_CODE 0 and a bad signature gives
    // -1003 with a null purchase.
    if (resultCode != Activity.RESULT_OK) {
      listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
    } else if (response != BILLING_RESPONSE_RESULT_OK) {
      listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
    } else if (!verifyPurchase(purchaseData, dataSignature)) {
      listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
    } else {
      try {
        // The signature has already verified here; only unparsable JSON can still fail.
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature));
      } catch (JSONException e) {
        listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
      }
    }
    return true;
  }

  /**
   * Reads the owned "inapp" purchases on a worker thread; only verified ones enter the inventory.
   * The listener is called on the UI thread.
   */
  public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
    // Captured on the calling thread; the worker keeps using it even if dispose later clears
    // mService.
    final IInAppBillingService service = mService;
    new Thread(new Runnable() {
      public void run() {
        final Inventory inv = new Inventory();
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        try {
          // Null asks for the first page. Each later page is requested with the token the previous
          // one returned, until that token is null or empty.
          String continueToken = null;
          do {
            Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCode(owned.get("RESPONSE_CODE"));
            if (response != BILLING_RESPONSE_RESULT_OK) {
              // Purchases from earlier pages stay in inv, but the listener gets this error result.
              result = new IabResult(response, "Error refreshing inventory.");
              break;
            }
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Data and signatures are paired by index. An entry that fails verification is left
            // out without failing the query.
            for (int i = 0; i < dataList.size(); ++i) {
              if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
                inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, dataList.get(i), signatureList.get(i)));
              } else {
                logDebug("Purchase signature verification failed, not added to inventory.");
              }
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
          } while (!TextUtils.isEmpty(continueToken));
        } catch (RemoteException e) {
          result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
          result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        final IabResult finalResult = result;
        // The worker adds nothing to inv after this point, so the listener reads a finished
        // inventory.
        mHandler.post(new Runnable() {
          public void run() {
            listener.onQueryInventoryFinished(finalResult, inv);
          }
        });
      }
    }).start();
  }

  /**
   * Consumes the purchase by its token on a worker thread; the listener is called on the UI
   * thread.
   */
  public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
    final IInAppBillingService service = mService;
    new Thread(new Runnable() {
      public void run() {
        IabResult result;
        // An empty or missing token is reported as -1007 without calling the service.
        if (TextUtils.isEmpty(purchase.getToken())) {
          result = new IabResult(IABHELPER_MISSING_TOKEN, "Purchase has no token: " + purchase.getSku());
        } else {
          try {
            int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
            // The service's code is passed through; 0 means the purchase was consumed.
            result = new IabResult(response, "Consumed " + purchase.getSku());
          } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
          }
        }
        final IabResult finalResult = result;
        mHandler.post(new Runnable() {
          public void run() {
            listener.onConsumeFinished(purchase, finalResult);
          }
        });
      }
    }).start();
  }

  /** A missing code means OK; the service may send it as an int or a long. */
  static int getResponseCode(Object o) {
    // Examples: null gives 0, Integer 7 gives 7, Long 7 gives 7, and a String gives -1002.
    if (o == null) return BILLING_RESPONSE_RESULT_OK;
    if (o instanceof Integer) return (Integer) o;
    if (o instanceof Long) return (int) ((Long) o).longValue();
    return IABHELPER_BAD_RESPONSE;
  }

  /**
   * True only when the signature, SHA1withRSA over the purchase JSON, verifies with the
   * base64-encoded X.509 public key given to the constructor.
   */
  boolean verifyPurchase(String signedData, String signature) {
    // Any empty input fails, so with an empty public key no purchase ever verifies.
    if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signature)) {
      return false;
    }
    try {
      PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
      Signature sig = Signature.getInstance("SHA1withRSA");
      sig.initVerify(key);
      // getBytes uses the platform's default charset, which is UTF-8 on Android.
      sig.update(signedData.getBytes());
      return sig.verify(Base64.decode(signature, Base64.DEFAULT));
    } catch (Exception e) {
      logDebug("Signature verification error: " + e);
      return false;
    }
  }

  void logDebug(String msg) {
    if (mDebugLog) Log.d("IabHelper", msg);
  }
}
