/*
 * Stand-in for Google Play's in-app billing service (com.android.vending.billing), which is not
 * rebuilt here. Stub.asInterface hands back one service in this process, whatever binder the bind
 * connected. As it comes it answers unpaid: billing is supported, a buy is refused as a user
 * cancel and no purchase is listed. Only a test's own call to Stub.answerPaid(sku) makes the next
 * buy of that SKU answer OK, with a buy intent that carries the store's result; the item is then
 * listed with its purchase token until consumePurchase consumes it.
 */
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public interface IInAppBillingService extends IInterface {
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                        String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type,
                        String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    class Stub implements IInAppBillingService {
        private static final int RESULT_OK = 0;
        private static final int RESULT_USER_CANCELED = 1;
        private static final int RESULT_BILLING_UNAVAILABLE = 3;
        private static final int RESULT_ERROR = 6;
        private static final int RESULT_ITEM_NOT_OWNED = 8;
        private static final Stub SERVICE = new Stub();

        private final Set<String> paidSkus = new HashSet<>();
        // purchase data of each owned SKU, in the order bought, and the SKU of each purchase token
        private final Map<String, String> owned = new LinkedHashMap<>();
        private final Map<String, String> tokens = new HashMap<>();

        public static IInAppBillingService asInterface(IBinder binder) {
            return SERVICE;
        }

        /** Makes the next buy of sku answer paid. For tests only. */
        public static void answerPaid(String sku) {
            SERVICE.paidSkus.add(sku);
        }

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                   String developerPayload) {
            Bundle answer = new Bundle();
            if (!paidSkus.remove(sku)) {
                answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
                return answer;
            }
            String token = UUID.randomUUID().toString();
            String data;
            try {
                data = new JSONObject().put("packageName", packageName).put("productId", sku)
                        .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("developerPayload", developerPayload)
                        .put("purchaseToken", token).toString();
            } catch (JSONException e) {
                answer.putInt("RESPONSE_CODE", RESULT_ERROR);
                return answer;
            }
            owned.put(sku, data);
            tokens.put(token, sku);
            Intent storeResult = new Intent()
                    .putExtra("RESPONSE_CODE", RESULT_OK)
                    .putExtra("INAPP_PURCHASE_DATA", data)
                    .putExtra("INAPP_DATA_SIGNATURE", "");
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(
                    ActivityThread.currentApplication(), 0, storeResult, PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type,
                                   String continuationToken) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned.keySet()));
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.values()));
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            String sku = tokens.remove(purchaseToken);
            if (sku == null) {
                return RESULT_ITEM_NOT_OWNED;
            }
            owned.remove(sku);
            return RESULT_OK;
        }
    }
}
