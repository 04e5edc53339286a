/*
 * Checks how FuelPriceView turns a price into its cells: the cents truncated to three digits, the
 * third decimal as a separate digit, and dashes when the price is not positive.
 */
package com.ObnoTec.Benzinpreise.activity.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FuelPriceViewTest {

    @Test
    public void priceShowsCentsTruncatedWithTheThirdDecimalAsDigitAndDashesWhenNotPositive() {
        FuelPriceView view = new FuelPriceView(RuntimeEnvironment.getApplication(), false);
        // the dim "888" and "8" cells stay under the price and its digit
        view.setPrice(1.479);
        assertEquals("888 147 8 9 ", AppHost.texts(view));
        // a trailing zero still fills the digit
        view.setPrice(1.5);
        assertEquals("888 150 8 0 ", AppHost.texts(view));
        // 1.15 * 100 is 114.99999999999999 in binary
        view.setPrice(1.15);
        assertEquals("888 115 8 0 ", AppHost.texts(view));
        // Zero counts as no price, so both the cents and the digit show dashes.
        view.setPrice(0);
        assertEquals("888 --- 8 - ", AppHost.texts(view));
    }
}
