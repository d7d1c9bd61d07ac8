/*
 * Wraps billingClient so that purchase queries and the purchase flow run only once a connection is
 * set up, with results reported through BillingListener. The constructor builds the client with a
 * purchase-update listener and connects at once; if setup succeeds, it reports the response code
 * to onBillingStatus. queryPurchases and launchPurchaseFlow hand their work to whenConnected. That
 * method runs the work directly while isConnected is true, and otherwise starts a connection and
 * runs the work from the setup callback.
 */
package com.brarador.lovedayspro;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.a_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h_2;

import java.util.List;

import org.json.JSONException;

public class BillingManager {

    private static final String TAG = "j";

    private a_2 billingClient;
    private Context context;

    /**
     * Only assigned from a setup result whose code is 0, and 0 by default, so onBillingStatus
     * receives 0.
     */
    private int billingResponseCode;

    private boolean isConnected;

    private BillingListener listener;

    public BillingManager(Context context, BillingListener listener) {
        this.context = context;
        // Initialize billingClient
        a_2.a_3 builder = a_2.a(context);
        builder.a(createPurchaseListener());
        builder.b();
        this.billingClient = builder.a();

        this.listener = listener;
        startConnection(createStatusRunnable());
    }

    /**
     * Each call made while disconnected starts a connection of its own that carries its runnable.
     */
    private void whenConnected(Runnable runnable) {
        if (isConnected) {
            runnable.run();
        } else {
            startConnection(runnable);
        }
    }

    private void startConnection(final Runnable runnable) {
        billingClient.a(new c_2() {

            @Override
            public void a() {
                // Clearing the flag makes the next whenConnected call reconnect instead of running
                // work directly.
                isConnected = false;
                Log.d(TAG, "onBillingServiceDisconnected: ");
            }

            @Override
            public void a(e_2 billingResult) {
                Log.d(TAG, "onBillingSetupFinished: " + billingResult.a());
                // A non-zero code returns before the flag or the runnable is touched, so that
                // pending work never runs.
                if (billingResult == null || billingResult.a() != 0) return;
                isConnected = true;
                billingResponseCode = billingResult.a();
                if (runnable != null) runnable.run();
            }
        });
    }

    // Forward purchase updates to the listener
    private g_2 createPurchaseListener() {
        // Passes each update's code and purchase list on unchanged; with no listener, the update
        // is dropped.
        return (billingResult, purchases) -> {
            if (listener != null)
                listener.onPurchasesUpdated(billingResult.a(), purchases);
        };
    }

    private Runnable createStatusRunnable() {
        return () -> {
            if (listener != null)
                listener.onBillingStatus(billingResponseCode);
        };
    }

    public void queryPurchases(final String billingType) {
        whenConnected(() -> {
            // Get existing purchases
            Purchase.PurchasesResult result = billingClient.a(billingType);
            if (listener != null)
                listener.onPurchasesLoaded(result.a());
        });
    }

    /**
     * context is cast to Activity for the launch, so the manager must be built with one. A
     * JSONException raised while building the flow from skuDetails is printed, and nothing
     * launches.
     */
    public void launchPurchaseFlow(final String skuName, final String skuDetails) {
        whenConnected(() -> {
            try {
                // Process and launch the billing process
                h_2 details = new h_2(skuDetails);
                d_2.a_2 builder = d_2.l();
                builder.a(details);
                d_2 flowParams = builder.a();
                billingClient.a((Activity) context, flowParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * onBillingStatus follows only the constructor's first successful setup, and onPurchasesLoaded
     * only answers queryPurchases.
     */
    public interface BillingListener {
        void onBillingStatus(int status);

        void onPurchasesUpdated(int status, List<Purchase> purchases);

        void onPurchasesLoaded(List<Purchase> purchases);
    }
}
