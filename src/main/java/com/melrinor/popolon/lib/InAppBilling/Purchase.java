/*
 * Parses the JSON once in the constructor and keeps the raw text and signature for later use.
 * Invalid JSON throws JSONException, while a missing productId or purchaseToken reads as an empty
 * string through optString.
 */
package com.melrinor.popolon.lib.InAppBilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: the purchase JSON and its signature.
 */
public class Purchase {
  private final String mOriginalJson;
  private final String mSignature;
  private final String mSku;
  private final String mToken;

  public Purchase(String itemType, String json, String signature) throws JSONException {
    JSONObject o = new JSONObject(json);
    mOriginalJson = json;
    mSignature = signature;
    mSku = o.optString("productId");
    mToken = o.optString("purchaseToken");
  }

  public String getSku() { return mSku; }
  public String getToken() { return mToken; }
  public String getOriginalJson() { return mOriginalJson; }
  public String getSignature() { return mSignature; }
}
