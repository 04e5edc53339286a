/*
 * Billing stand-in for the in-app billing library: no billing service is reached and nothing is
 * paid. It reports itself initialized with nothing owned, every purchase fails as cancelled and a
 * restore finds nothing. The licence key is not used. Only a test's own call to markOwnedForTest
 * makes a product owned. Handler calls are posted to the main looper.
 */
package com.anjlab.android.iab.v3;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Unlike the library, no Play billing service is bound and the licence key is ignored; isPurchased
 * is true only for ids given to markOwnedForTest, a set shared by every instance.
 */
public class BillingProcessor
{
    public interface IBillingHandler
    {
        void onProductPurchased(String productId);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    /** Play billing's response code for a purchase the user cancelled. */
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private static final Set<String> ownedProducts = new HashSet<String>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final IBillingHandler handler;
    private boolean released;

    public BillingProcessor(Context context, String licenseKey, final IBillingHandler handler)
    {
        this.handler = handler;

        // Initialization is reported on the next main-loop turn whatever the device offers, where
        // the library waits for its service connection.
        this.post(new Runnable()
        {
            @Override
            public void run()
            {
                handler.onBillingInitialized();
            }
        });
    }

    /**
     * For tests only: the product counts as owned from now on (until clearOwnedForTest).
     */
    public static void markOwnedForTest(String productId)
    {
        ownedProducts.add(productId);
    }

    /**
     * For tests only: no product is owned any more.
     */
    public static void clearOwnedForTest()
    {
        ownedProducts.clear();
    }

    public boolean isPurchased(String productId)
    {
        return ownedProducts.contains(productId);
    }

    /**
     * The purchase does not go through: the handler hears onBillingError with the cancel code.
     */
    public void purchase(String productId)
    {
        // No purchase screen opens, where the library starts Play's purchase flow.
        this.post(new Runnable()
        {
            @Override
            public void run()
            {
                BillingProcessor.this.handler.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED, null);
            }
        });
    }

    /**
     * Finds no more than is owned already; the handler hears onPurchaseHistoryRestored.
     */
    public void loadOwnedPurchasesFromGoogle()
    {
        this.post(new Runnable()
        {
            @Override
            public void run()
            {
                BillingProcessor.this.handler.onPurchaseHistoryRestored();
            }
        });
    }

    /**
     * @return false: no purchase flow was started, so no result is this processor's
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Always false, where the library returns true for results of its own purchase request.
        return false;
    }

    /**
     * The handler hears nothing more.
     */
    public void release()
    {
        this.released = true;
    }

    private void post(final Runnable call)
    {
        this.mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (!BillingProcessor.this.released)
                {
                    call.run();
                }
            }
        });
    }
}
