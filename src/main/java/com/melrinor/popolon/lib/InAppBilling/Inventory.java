/*
 * A LinkedHashMap keeps skus in insertion order. A second purchase with the same sku replaces the
 * first but keeps its place, and getAllOwnedSkus returns a new list on each call.
 */
package com.melrinor.popolon.lib.InAppBilling;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The verified purchases that queryInventoryAsync found, by sku.
 */
public class Inventory {
  private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

  void addPurchase(Purchase p) { mPurchaseMap.put(p.getSku(), p); }

  public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }

  public List<String> getAllOwnedSkus() { return new ArrayList<String>(mPurchaseMap.keySet()); }
}
