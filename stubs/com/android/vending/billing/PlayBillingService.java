/*
 * Stand-in for the Play Store's billing service, which can't be had here. It answers unpaid:
 * billing is supported, nothing is owned, the buy intent opens the store's purchase screen (whose
 * answer the host gives), consuming what is not owned fails, and sku details echo the ids asked
 * for. Nothing here makes a purchase; only tests put purchases into owned.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayBillingService extends IInAppBillingService.Stub {
	static final int RESULT_OK = 0;
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	static final int RESULT_ERROR = 6;
	static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Context mContext;
	/** Owned purchases by purchase token: { purchase JSON, signature }. */
	protected final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

	public PlayBillingService(Context context) {
		mContext = context;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return (apiVersion == 3 && "inapp".equals(type)) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle ret = new Bundle();
		ArrayList<String> details = new ArrayList<String>();
		try {
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				details.add(new JSONObject().put("productId", sku).put("type", type).toString());
			}
		} catch (JSONException e) {
			ret.putInt("RESPONSE_CODE", RESULT_ERROR);
			return ret;
		}
		ret.putInt("RESPONSE_CODE", RESULT_OK);
		ret.putStringArrayList("DETAILS_LIST", details);
		return ret;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE")
				.setPackage("com.android.vending")
				.putExtra("sku", sku)
				.putExtra("packageName", packageName);
		Bundle ret = new Bundle();
		ret.putInt("RESPONSE_CODE", RESULT_OK);
		ret.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, purchaseScreen,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return ret;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		Bundle ret = new Bundle();
		for (String[] purchase : owned.values()) {
			try {
				skus.add(new JSONObject(purchase[0]).getString("productId"));
			} catch (JSONException e) {
				ret.putInt("RESPONSE_CODE", RESULT_ERROR);
				return ret;
			}
			data.add(purchase[0]);
			signatures.add(purchase[1]);
		}
		ret.putInt("RESPONSE_CODE", RESULT_OK);
		ret.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		ret.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		ret.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return ret;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return (owned.remove(purchaseToken) != null) ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}
}
