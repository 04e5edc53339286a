package com.ObnoTec.Benzinpreise.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ObnoTec.Benzinpreise.R;
import com.ObnoTec.Benzinpreise.activity.AdActivity;
import com.ObnoTec.Benzinpreise.activity.common.BaseFragment;
import com.ObnoTec.Benzinpreise.adapter.StoreListAdapter;
import com.ObnoTec.Benzinpreise.adapter.onProductPurchaseButtonListener;
import com.ObnoTec.Benzinpreise.logic.database.callback.IProductPersistenceDelegate;
import com.ObnoTec.Benzinpreise.logic.purchase.PurchaseLogic;
import com.ObnoTec.Benzinpreise.logic.purchase.callback.IPurchaseLogicDelegate;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.obnotec.api.callback.IInAppPurchaseDelegate;
import com.obnotec.api.model.device.DeviceInfo;
import com.obnotec.model.Product;
import com.obnotec.model.Purchase;

import java.util.List;

import junit.framework.Assert;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Store listing in-app products. The product list comes from the webservice or the cache. Purchase
 * state comes from the activity's BillingProcessor and from PurchaseLogic, and both report back to
 * this fragment.
 */
public class StoreFragment extends BaseFragment implements IInAppPurchaseDelegate, onProductPurchaseButtonListener, OnRefreshListener, IProductPersistenceDelegate, BillingProcessor.IBillingHandler, IPurchaseLogicDelegate
{
    // Logging
    private static final String TAG = new RuntimeException().getStackTrace()[0].getClassName();




    // Properties
    private PurchaseLogic purchaseLogic;
    private BillingProcessor billingProcessor;

    private PullToRefreshLayout pullToRefreshLayout;
    private AdActivity baseActivity;
    private StoreListAdapter listAdapter;
    private View listViewFooter;
    private Product productPurchaseInProgress;




    // Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // This runs in onCreate so listAdapter exists before onViewCreated hands it to the list
        // view.
        setupFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.store, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        /**
         *   SETUP PULL TO REFRESH
         */
        ListView listView = (ListView) view.findViewById(R.id.store_products_list_view);
        pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pull_to_refresh_layout);
        ActionBarPullToRefresh.from(getActivity())
                              .allChildrenArePullable()
                              .listener(this)
                              .setup(pullToRefreshLayout);

        /**
         *   SETUP PURCHASE RESTORATION TABLE FOOTER
         */
        listViewFooter = View.inflate(getSherlockActivity(), R.layout.store_list_footer, null);

        // register on click listeners
        View btnRestorePurchase = listViewFooter.findViewById(R.id.btn_restore_purchase);
        btnRestorePurchase.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The owned purchases are loaded from Google, and the result arrives in
                // onPurchaseHistoryRestored.
                restorePurchase();
            }
        });

        // table footer stays hidden until the purchase state is known
        listViewFooter.setVisibility(View.GONE);
        // The footer is added before setAdapter, because older Android versions reject
        // addFooterView once an adapter is set.
        listView.addFooterView(listViewFooter);

        /**
         *  SETUP LIST OF AVAILABLE PRODUCTS
         */
        listView.setAdapter(listAdapter);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        getSherlockActivity().setTitle(R.string.store_title);

        // Every resume reloads the products, using the cache when it is allowed.
        retrieveProducts(true);
    }




    // Actions
    private void restorePurchase()
    {
        billingProcessor.loadOwnedPurchasesFromGoogle();
    }




    // Logic
    /**
     * create store fragment
     */
    private void setupFragment()
    {
        // The hosting activity must be an AdActivity, or this cast throws.
        baseActivity = (AdActivity) getSherlockActivity();
        listAdapter = new StoreListAdapter(getActivity(), this);

        purchaseLogic = PurchaseLogic.getInstance(getSherlockActivity(), this, true);
        // This registers the fragment as the activity's billing handler, so the IBillingHandler
        // callbacks arrive here. The billing processor itself belongs to the activity.
        baseActivity.setRemoteBillingHandler(this);
        billingProcessor = baseActivity.getBillingProcessor();
    }

    /**
     * load possible in-app purchase products
     *
     * @param useCache true if local cache is allowed
     */
    private void retrieveProducts(boolean useCache)
    {
        // if the object does not exist in local cache or cache is not allowed let webservice retrieve the data
        if( !useCache || cachingLogic.requestRequiresRemoteFetching( "com.obnotec.in_app_purchase_products" ) )
        {
            // show toast
            showToast( R.string.loading_products );

            // The reply is saved in onInAppPurchaseProductsReceived and shown through
            // onProductsSuccessfullyPersisted.
            webserviceAdapter.retrieveInAppPurchaseProducts(new DeviceInfo(getActivity()), this);
        }
        else
        {
            List<Product> cachedProducts = cachingLogic.getCachedInAppPurchaseProducts();
            // On a cache hit the products bind at once, without a loading toast.
            bindProductsToUI( cachedProducts );
        }
    }

    /**
     * bind given list of {@link Product}s to UI
     *
     * - stops pull to refresh view
     * - updates list view with the previously purchased products
     * - updates list view with the given products
     *
     * @param products list of {@link Product}s to display
     */
    private void bindProductsToUI( List<Product> products )
    {
        Assert.assertNotNull(products);

        // stop refresh indicator
        pullToRefreshLayout.setRefreshComplete();

        // update user's available content as the product list depends on it
        listAdapter.setPurchasedProducts( purchaseLogic.getPreviousPurchasedProductIdentifiers() );

        // update list
        listAdapter.setProductList( products );

        // update toast
        dismissToast();
    }




    // BaseActivity
    @Override
    protected void retryWebserviceRequest()
    {
        retrieveProducts( false );
    }

    @Override
    protected void cancelWebserviceRequest()
    {
        // Cancel only stops the refresh indicator.
        pullToRefreshLayout.setRefreshComplete();
    }




    // IInAppPurchaseDelegate
    @Override
    public void onInAppPurchaseProductsReceived(List<Product> products)
    {
        // Products are persisted before they are shown.
        cachingLogic.saveInAppPurchaseProducts(products, this);
    }




    // onProductPurchaseButtonListener
    @Override
    public void onPurchaseProductButtonTapped( Product product )
    {
        // purchase product
        productPurchaseInProgress = product;
        // The product is kept so a retry after a billing error restarts the same purchase. It is
        // cleared only on success.
        billingProcessor.purchase( product.getIdentifier() );
    }




    // OnRefreshListener
    @Override
    public void onRefreshStarted( View view )
    {
        // Pull to refresh always bypasses the cache.
        retrieveProducts(false);
    }




    // IProductPersistenceDelegate
    @Override
    public void onProductsSuccessfullyPersisted( List<Product> products )
    {
        bindProductsToUI(products);
    }

    @Override
    public void onErrorPersistingProducts()
    {
    }




    // IBillingHandler
    @Override
    public void onProductPurchased(String productId)
    {
        Log.i( TAG, String.format("product successfully purchased: %s", productId) );

        // store purchase locally
        purchaseLogic.storePurchase(productId);
        // The purchase is recorded locally and also reported to the activity.
        baseActivity.onProductPurchased(productId);

        // update table
        listAdapter.markProductAsPurchases( "com.obnotec.fuelconsumer.pro_version" );

        // purchase successful clear reference to purchase product
        productPurchaseInProgress = null;
    }

    @Override
    public void onPurchaseHistoryRestored()
    {
        Log.i( TAG, "purchase history restored" );

        // if the pro version was purchased -> store it and mark it in the list
        if( billingProcessor.isPurchased("com.obnotec.fuelconsumer.pro_version") )
        {
            Log.i( TAG, String.format("product %s already purchased - storing purchase", "com.obnotec.fuelconsumer.pro_version") );

            // On restore only the pro version is checked. onBillingInitialized also accepts the
            // forever ad-free product.
            purchaseLogic.storePurchase( "com.obnotec.fuelconsumer.pro_version" );
            baseActivity.onProductPurchased( "com.obnotec.fuelconsumer.pro_version" );

            // update table
            listAdapter.markProductAsPurchases( "com.obnotec.fuelconsumer.pro_version" );
        }
        // display restore option otherwise
        else
        {
            // The restore button becomes visible only when no pro purchase was found.
            listViewFooter.setVisibility( View.VISIBLE );
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error)
    {
        Log.e( TAG, String.format("billing error: %d with exception: ", errorCode), error );

        showAlertDialog(    R.string.store_purchase_error_title,
                            R.string.store_purchase_error_message,
                            R.string.retry_button_title,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    // only retry if a purchase was in progress
                                    if( productPurchaseInProgress != null )
                                    {
                                        onPurchaseProductButtonTapped(productPurchaseInProgress);
                                    }
                                }
                            },
                            R.string.common_cancel,
                            null );
    }

    @Override
    public void onBillingInitialized()
    {
        Log.i( TAG, "billing processor successfully initialized" );

        // if the pro version or the forever ad-free product was purchased -> store the pro version purchase
        if( billingProcessor.isPurchased("com.obnotec.fuelconsumer.pro_version") ||
            billingProcessor.isPurchased("com.obnotec.fuelconsumer.forever_ad_free") )
        {
            Log.i( TAG, String.format("product %s already purchased - storing purchase", "com.obnotec.fuelconsumer.pro_version") );

            // Either owned product is recorded as the pro version.
            purchaseLogic.storePurchase( "com.obnotec.fuelconsumer.pro_version" );
            baseActivity.onProductPurchased( "com.obnotec.fuelconsumer.pro_version" );

            // update table
            listAdapter.markProductAsPurchases("com.obnotec.fuelconsumer.pro_version");
        }
        // display license restore otherwise
        else
        {
            listViewFooter.setVisibility( View.VISIBLE );
        }
    }




    // IPurchaseLogicDelegate
    @Override
    public void cachedPurchaseHistoryRestored( List<Purchase> purchaseList )
    {
        // update table
        for(Purchase purchase : purchaseList)
        {
            // Each cached purchase is marked in the list. An empty list changes nothing.
            listAdapter.markProductAsPurchases( purchase.getIdentifier() );
        }
    }
}
