/*
 * Feeds a list view with store products, one row per product showing its name, an HTML-rendered
 * description and a purchase button. Callers supply the products through setProductList and the
 * identifiers of bought products through setPurchasedProducts or markProductAsPurchases. getView
 * checks each product's identifier against that set and shows either a disabled "active" button or
 * an enabled price button. Tapping an enabled button hands that row's product to the listener
 * given at construction.
 */
package com.ObnoTec.Benzinpreise.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ObnoTec.Benzinpreise.R;
import com.obnotec.model.Product;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public class StoreListAdapter extends ArrayAdapter<Product> {

    /* === PRIVATE ATTRIBUTES === */
    private onProductPurchaseButtonListener _delegate;

    /**
     * Null until setProductList is first called; getCount then reports zero rows, so getView and
     * getItem are not reached.
     */
    private List<Product> _products;
    private DecimalFormat _priceFormatter;
    /**
     * Identifiers of products shown as bought; it starts empty, so every product first shows its
     * price.
     */
    private List<String> purchasedProducts;


    /* === INNER CLASS === */
    static class ProductHolder {

        /**
         * Views of one row, cached in the row's tag so a recycled row skips the findViewById
         * lookups.
         */
        TextView name;
        TextView description;
        Button purchaseButton;
        Button facebookLikeButton;
    }


    /* === PUBLIC METHODS === */
    public StoreListAdapter(Context aContext, onProductPurchaseButtonListener aDelegate) {

        // Resource id 0 is passed because getView inflates its own layout instead of using the
        // ArrayAdapter default.
        super(aContext, 0);
        this._delegate = aDelegate;

        // A '.' separator is forced so prices look the same under every locale. "#.##" keeps at
        // most two decimals and drops trailing zeros, e.g. 1.5 gives "1.5", 2.0 gives "2" and
        // 1.499 gives "1.5".
        DecimalFormatSymbols formatSymbol = new DecimalFormatSymbols();
        formatSymbol.setDecimalSeparator('.');

        this._priceFormatter = new DecimalFormat("#.##", formatSymbol);
        purchasedProducts = new ArrayList<String>();
    }

    public void setProductList(List<Product> aProductList) {

        this._products = aProductList;
        // Refreshes the list so the new products are drawn at once.
        this.notifyDataSetChanged();
    }

    public void setPurchasedProducts(List<String> purchasedProducts) {

        // The list is kept by reference and no refresh is triggered, so the change shows at the
        // next redraw; later markProductAsPurchases calls add into this same list.
        this.purchasedProducts = purchasedProducts;
    }

    public void markProductAsPurchases(String productId) {

        // A null id fails the JUnit assertion. Duplicates are ignored, and the list is redrawn
        // only when an id is actually added.
        Assert.assertNotNull(productId);
        if (!purchasedProducts.contains(productId)) {

            this.purchasedProducts.add(productId);
            this.notifyDataSetChanged();
        }
    }

    /* === VIRTUAL METHODS FROM PARENT === */
    public int getCount() {

        return (_products != null) ? _products.size() : 0;
    }

    public Product getItem(int aPosition) {

        return _products.get(aPosition);
    }

    public long getItemId(int aPosition) {

        // The position doubles as the id, so ids stay stable only while the product list is
        // unchanged.
        return aPosition;
    }

    @Override
    public boolean isEnabled(int position) {

        // Rows never react to taps themselves; only the purchase button does.
        return false;
    }

    public View getView(int aPosition, View aConvertView, ViewGroup aParent) {

        View row = aConvertView;
        ProductHolder holder;
        // No recycled row: inflate the cell layout and cache its views in a new holder.
        if (row == null) {

            LayoutInflater inflater = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            row = inflater.inflate(R.layout.store_product_cell, aParent, false);

            holder = new ProductHolder();
            holder.name = (TextView)row.findViewById(R.id.store_product_name);
            holder.description = (TextView)row.findViewById(R.id.store_product_description);
            holder.purchaseButton = (Button)row.findViewById(R.id.product_cell_purchase_button);

            row.setTag(holder);

        } else {

            holder = (ProductHolder)row.getTag();
        }

        final Product product = this._products.get(aPosition);
        if (product != null) {

            holder.name.setText(product.getName());
            holder.description.setText(Html.fromHtml(product.getDescription()));
            // Bought products get a disabled button with the active label instead of a price.
            if (purchasedProducts.contains(product.getIdentifier()) == true) {

                holder.purchaseButton.setText(R.string.purchase_button_product_active_text);
                holder.purchaseButton.setEnabled(false);
            } else {

                // Enabled explicitly because a recycled row may come from a bought product whose
                // button was disabled.
                holder.purchaseButton.setEnabled(true);
                // Example: a price of 3.99 shows as "3.99 €".
                holder.purchaseButton.setText(String.format("%s €", this._priceFormatter.format(product.getPrice())));
                holder.purchaseButton.setOnClickListener(new View.OnClickListener() {

                    @Override

                    public void onClick(View view) {

                        // The product was captured as final when the row was bound, so the
                        // listener gets this row's product.
                        _delegate.onPurchaseProductButtonTapped(product);
                    }
                });
            }
        }

        return row;
    }
}
