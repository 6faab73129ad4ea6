/*
 * Stand-in for the Tapjoy SDK (com.tapjoy), which no registry serves.
 * It records each tracked purchase and logs it instead of reporting it to Tapjoy's servers.
 */
package com.tapjoy;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tapjoy {
	/** Each tracked purchase: sku details, purchase data, signature, campaign id. */
	public static final List<String[]> trackedPurchases = Collections.synchronizedList(new ArrayList<String[]>());

	public static void trackPurchase(String skuDetails, String purchaseData, String dataSignature, String campaignId) {
		Log.d("Tapjoy", "trackPurchase " + skuDetails + " " + purchaseData);
		trackedPurchases.add(new String[]{skuDetails, purchaseData, dataSignature, campaignId});
	}
}
