/*
 * Checks PurchaseLogic.isPurchased for the pro product. A purchase stored through the logic
 * counts, still counts after the instance is fetched again, and stops counting once a row whose
 * checksum is built from other bytes is stored for the same product. Because the instance is
 * fetched anew after each write, every check reads what is stored.
 */
package com.ObnoTec.Benzinpreise.logic.purchase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ObnoTec.Benzinpreise.logic.database.DatabaseManager;
import com.ObnoTec.Benzinpreise.logic.purchase.callback.IPurchaseLogicDelegate;
import com.obnotec.model.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PurchaseLogicTest {

    private static final String PRO = "com.obnotec.fuelconsumer.pro_version";

    @Test
    public void storedPurchaseCountsOnlyWhileItsChecksumNamesTheProduct() {
        Context context = RuntimeEnvironment.getApplication();
        // The delegate ignores any results, since only isPurchased is checked.
        IPurchaseLogicDelegate delegate = purchases -> { };
        PurchaseLogic logic = PurchaseLogic.getInstance(context, delegate, true);
        assertFalse(logic.isPurchased(PRO));

        logic.storePurchase(PRO);
        assertTrue(logic.isPurchased(PRO));
        // Storing one product does not mark another as purchased.
        assertFalse(logic.isPurchased("com.obnotec.fuelconsumer.forever_ad_free"));
        // reloaded from the database, the purchase still counts
        logic = PurchaseLogic.getInstance(context, delegate, true);
        assertTrue(logic.isPurchased(PRO));

        // a stored purchase whose checksum names anything else does not
        DatabaseManager.getInstance(context).storePurchase(new Purchase(PRO, new Date(), "other".getBytes(), 0));
        logic = PurchaseLogic.getInstance(context, delegate, true);
        assertFalse(logic.isPurchased(PRO));
    }
}
