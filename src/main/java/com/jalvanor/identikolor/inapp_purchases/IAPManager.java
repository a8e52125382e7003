/*
 * Wraps a BillingClient for one-time products. connect runs work only once the client is ready.
 * initiatePurchaseFlow looks up the product and opens the store sheet, and the client reports the
 * outcome into onPurchasesUpdated. Each completed purchase is then split into its products, stored
 * with a verification status and sent to the server, and the listener hears each stage.
 */
package com.jalvanor.identikolor.inapp_purchases;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.db.UserInformationDataSource;
import com.jalvanor.identikolor.services.RunnableBlock;
import com.jalvanor.identikolor.services.RestServices;

import java.util.Collections;
import java.util.List;

/**
 * In-app purchases on Google Play billing. A purchase the store reports is stored as not verified,
 * sent to the server for verification (RestServices.verifyPurchase), and on the server's approval
 * stored as verified, acknowledged and reported through onPurchaseVerifiedOnline. Without a store
 * (no Play Store, as under Robolectric) the flow ends in onPurchaseNotSuccessful.
 */
public class IAPManager implements PurchasesUpdatedListener {

    private static final String TAG = "IAP";
    /**
     * Status text stored with a purchase once the server has approved it; NOT_VERIFIED marks a row
     * stored before that approval.
     */
    static final String VERIFIED = "PurchaseVerifiedOnline";
    static final String NOT_VERIFIED = "PurchaseNotVerifiedOnline";

    /**
     * For each product of a purchase, onPurchaseSuccessful comes first, then
     * onPurchaseVerifiedOnline or onPurchaseNotVerified according to the server.
     * onPurchaseNotSuccessful covers connection, lookup, launch, cancel and other store errors.
     */
    public interface BillingUpdatesListener {
        void onPurchaseSuccessful(String sku);

        void onPurchaseVerifiedOnline(String sku);

        void onPurchaseNotVerified(String sku, String message);

        void onPurchaseNotSuccessful(String message);
    }

    private final FragmentActivity activity;
    private final BillingUpdatesListener listener;
    private final BillingClient billingClient;

    public IAPManager(FragmentActivity activity, BillingUpdatesListener listener) {
        this.activity = activity;
        this.listener = listener;
        // The client delivers purchase results to this object. Enabling pending purchases lets
        // PENDING purchases be reported, and handlePurchase skips them until they complete.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // Connects early with no follow-up action, so a setup failure here reaches neither the log
        // nor the listener; the next connect call tries again.
        connect(null);
    }

    /**
     * Runs the action once the store is connected; a store that cannot be reached ends the
     * purchase as not successful.
     */
    private void connect(@Nullable final Runnable whenReady) {
        // When the client is ready, the action runs at once on the caller's thread.
        if (billingClient.isReady()) {
            if (whenReady != null) whenReady.run();
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (whenReady != null) whenReady.run();
                } else if (whenReady != null) {
                    Log.d(TAG, "billing unavailable: " + result.getDebugMessage());
                    listener.onPurchaseNotSuccessful(activity.getString(R.string.iap_billing_unavailable));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // This is only logged; isReady then returns false, so the next connect call starts
                // a new connection.
                Log.d(TAG, "billing service disconnected");
            }
        });
    }

    public void initiatePurchaseFlow(final String sku) {
        connect(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList(sku))
                        .setType(BillingClient.SkuType.INAPP)
                        .build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult result, @Nullable List<SkuDetails> details) {
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK
                                || details == null || details.isEmpty()) {
                            listener.onPurchaseNotSuccessful(activity.getString(R.string.iap_purchase_failed));
                            return;
                        }
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(details.get(0))
                                .build();
                        // A successful launch only opens the store sheet; the purchase result
                        // arrives later through onPurchasesUpdated.
                        BillingResult launch = billingClient.launchBillingFlow(activity, flowParams);
                        if (launch.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            listener.onPurchaseNotSuccessful(activity.getString(R.string.iap_purchase_failed));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
        int code = result.getResponseCode();
        // An OK code with a null list falls through to the last branch and is reported as a
        // failure, the same as any code other than a user cancel.
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            listener.onPurchaseNotSuccessful(activity.getString(R.string.iap_purchase_cancelled));
        } else {
            listener.onPurchaseNotSuccessful(activity.getString(R.string.iap_purchase_failed));
        }
    }

    /**
     * A paid purchase is kept as not verified until the server approves it; pending ones wait for
     * the store's next update.
     */
    private void handlePurchase(final Purchase purchase) {
        // Pending and unspecified states return with no callback and no stored row.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        // One data source serves all products of this purchase and their server callbacks.
        final UserInformationDataSource dataSource = new UserInformationDataSource(activity);
        // A purchase can list several products; each gets its own callbacks, stored row and server
        // check, all with the same token and order id.
        for (final String sku : purchase.getSkus()) {
            listener.onPurchaseSuccessful(sku);
            // The row is stored before the server call, so a purchase whose check never answers
            // still has a row marked NOT_VERIFIED.
            dataSource.storePurchase(sku, purchase.getPurchaseToken(), NOT_VERIFIED);
            RestServices.verifyPurchase(new RunnableBlock() {
                @Override
                public void run(Object... parameters) {
                    dataSource.storePurchase(sku, purchase.getPurchaseToken(), VERIFIED);
                    // Acknowledgement follows server approval only, so a purchase the server
                    // rejects stays unacknowledged.
                    acknowledge(purchase);
                    listener.onPurchaseVerifiedOnline(sku);
                }
            }, new RunnableBlock() {
                @Override
                public void run(Object... parameters) {
                    listener.onPurchaseNotVerified(sku, activity.getString(R.string.iap_purchase_not_verified));
                }
            }, sku, purchase.getPurchaseToken(), purchase.getOrderId());
        }
    }

    private void acknowledge(Purchase purchase) {
        // isAcknowledged reflects the Purchase object as the store delivered it.
        if (purchase.isAcknowledged()) return;
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult result) {
                // The acknowledgement result is only logged; no listener call depends on it.
                Log.d(TAG, "acknowledged: " + result.getResponseCode());
            }
        });
    }
}
