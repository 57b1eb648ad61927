/*
 * Binds Google Play's billing service and runs purchases, inventory queries and consumption
 * through it. startSetup has to succeed first: it fills the shared service field. Failure,
 * disconnection and dispose set that field back to null, so launchPurchaseFlow, queryInventory and
 * consumeAsync check it before each call. A purchase takes two steps: launchPurchaseFlow records
 * the request code and listener, and the host activity must pass its activity result to
 * handleActivityResult, which reports the outcome and forgets them. queryInventoryAsync and
 * consumeAsync queue their binder calls on the main looper, so they return before the work runs
 * and the listener hears.
 */
package com.obrador.music.equalizer.volume.basebooster.billing;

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

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Talks to Google Play's in-app billing service (API version 3, item type "inapp"). Every
 * listener is called on the main thread.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    // Helper errors are negative, so they never collide with the service's response codes.
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_UNKNOWN_RESULT = -1006;
    public static final int IABHELPER_NOT_SET_UP = -1008;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnQueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context context;
    /**
     * Runnables posted here run later, on the main thread, one after another; both async methods
     * rely on it for their ordering and thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only while bindService has accepted the connection; dispose uses it to decide
     * whether there is anything to unbind.
     */
    private ServiceConnection serviceConnection;
    /**
     * Null until setup finds billing supported, and null again after an unsupported answer, a
     * disconnect or dispose.
     */
    private IInAppBillingService service;

    // The purchase under way: the request code its result comes back with, and who hears of it.
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // Only the application context is kept; it does the binding and unbinding and supplies the
        // package name for every request.
        this.context = context.getApplicationContext();
    }

    /** Binds the billing service; the listener hears whether in-app billing is supported. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    // Asks whether API version 3 supports "inapp" items for this package; a binder
                    // failure becomes the helper code -1001 instead of an exception.
                    response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // A service that answered anything but 0 is dropped, so later operations report
                // not set up rather than calling it.
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    service = null;
                }
                // The setup message is the same in every case; only the response code tells the
                // caller whether the service can be used.
                listener.onIabSetupFinished(new IabResult(response, "Setting up in-app billing"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // serviceConnection is left in place, so dispose still unbinds after a disconnect.
                service = null;
            }
        };
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        bind.setPackage("com.android.vending");
        // If the bind is refused, the listener hears at once on the calling thread with -1008, and
        // the connection is cleared so dispose does not unbind something that was never bound.
        if (!context.bindService(bind, serviceConnection, Context.BIND_AUTO_CREATE)) {
            serviceConnection = null;
            listener.onIabSetupFinished(new IabResult(IABHELPER_NOT_SET_UP, "Billing service unavailable"));
        }
    }

    /**
     * Asks the service for a buy intent and starts the store's purchase screen for a result that
     * comes back to handleActivityResult with requestCode.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String payload) {
        if (service == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_NOT_SET_UP, "Billing is not set up"), null);
            return;
        }
        try {
            Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
            // Bundle.getInt gives 0 when the key is absent, and 0 is the OK code.
            int response = buy.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Buying " + sku), null);
                return;
            }
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            // Saved before the purchase screen starts, so the result that comes back can be
            // matched to this call.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            // The blank Intent is the fill-in intent, and the three zeros are the flags mask, flag
            // values and extra flags, so the sender's intent is used unchanged.
            act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException e) {
            // Clearing the listener makes handleActivityResult ignore any stray result for this
            // request code.
            purchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Buying " + sku), null);
        } catch (IntentSender.SendIntentException e) {
            purchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Starting the purchase screen"), null);
        }
    }

    /**
     * Takes the result of the purchase screen started by launchPurchaseFlow and reports the
     * purchase or the failure. Returns false, leaving the result to the caller, for any other
     * request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code alone is not enough: the listener field also has to be set, and it is
        // set only while a purchase started here is pending.
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before the listener runs, so a repeated result is not reported twice, and a new
        // purchase started from inside the callback keeps its own listener.
        purchaseListener = null;

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "No purchase result"), null);
            return true;
        }
        // A missing RESPONSE_CODE extra reads as 0 (OK), so success then depends on resultCode and
        // on the purchase data being readable.
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        // Example: RESULT_OK with response 7 skips this branch and reports "Purchase failed" with
        // 7, while RESULT_CANCELED reports 1 whatever response the data carried.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            Purchase purchase = null;
            try {
                // Missing data and JSON that fails to parse both leave purchase null and end up as
                // -1002.
                purchase = purchaseData == null ? null : new Purchase(purchaseData);
            } catch (JSONException e) {
                // reported below as a bad response
            }
            if (purchase == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Unreadable purchase data"), null);
            } else {
                listener.onIabPurchaseFinished(new IabResult(response, "Purchase finished"), purchase);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase failed"), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase canceled"), null);
        } else {
            // Any resultCode other than OK or CANCELED is reported as -1006 with the code in the
            // message.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_RESULT, "Unknown purchase result " + resultCode), null);
        }
        return true;
    }

    /** Lists the owned in-app items, then tells the listener. */
    public void queryInventoryAsync(final OnQueryInventoryFinishedListener listener) {
        // The query runs inside this runnable on the main thread, so queryInventoryAsync returns
        // before any binder call is made.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed"), queryInventory());
                } catch (IabException e) {
                    // Every failure arrives here as -1002 with the exception's message, including
                    // the not-set-up case.
                    listener.onQueryInventoryFinished(new IabResult(IABHELPER_BAD_RESPONSE, e.getMessage()), null);
                }
            }
        });
    }

    /**
     * Fetches owned items page by page. The first call passes a null token, and each later call
     * passes the token from the previous page until no token comes back. For example, two pages
     * mean two getPurchases calls.
     */
    private Inventory queryInventory() throws IabException {
        if (service == null) {
            throw new IabException("Billing is not set up");
        }
        Inventory inventory = new Inventory();
        String continuationToken = null;
        try {
            do {
                Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
                int response = owned.getInt("RESPONSE_CODE");
                ArrayList<String> purchaseData = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                // One failed page aborts the whole query; no partial inventory is returned.
                if (response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
                    throw new IabException("Listing purchases failed (response " + response + ")");
                }
                for (String data : purchaseData) {
                    // Inventory keys purchases by SKU, so a later entry with the same SKU replaces
                    // an earlier one.
                    inventory.addPurchase(new Purchase(data));
                }
                continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (continuationToken != null);
        } catch (RemoteException e) {
            throw new IabException("Listing purchases failed: " + e);
        } catch (JSONException e) {
            throw new IabException("Unreadable purchase data: " + e.getMessage());
        }
        return inventory;
    }

    /** Consumes the purchase with its token, then tells the listener. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A missing service or a null purchase is reported as -1008 before any call is
                // made.
                if (service == null || purchase == null) {
                    listener.onConsumeFinished(purchase, new IabResult(IABHELPER_NOT_SET_UP, "Nothing to consume"));
                    return;
                }
                int response;
                try {
                    // consumePurchase returns the response code directly, which goes to the
                    // listener unchanged.
                    response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                listener.onConsumeFinished(purchase, new IabResult(response, "Consuming " + purchase.getSku()));
            }
        });
    }

    /** Unbinds the billing service; the helper is not used afterwards. */
    public void dispose() {
        if (serviceConnection != null) {
            // Unbinds only when a bind was accepted.
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
        // With these cleared, later operations report not set up, and handleActivityResult returns
        // false for every request code.
        service = null;
        purchaseListener = null;
    }
}
