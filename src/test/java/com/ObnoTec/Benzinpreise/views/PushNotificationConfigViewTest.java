/*
 * Exercises PushNotificationConfigView with no activity. Checkboxes enable each fuel type, and the
 * steppers move the shown target price in one-cent steps. setPushNotificationConfiguration binds
 * prices, getConfig reads them back, and settingsChanged reports user edits. Prices are shown with
 * a decimal comma after "< ".
 */
package com.ObnoTec.Benzinpreise.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ObnoTec.Benzinpreise.R;
import com.obnotec.api.model.push.PushNotificationConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationConfigViewTest {

    /**
     * JUnit creates a new test instance per method, so every test starts with a new view in its
     * default state.
     */
    private final PushNotificationConfigView view = new PushNotificationConfigView(RuntimeEnvironment.getApplication());

    /** Touches the stepper's "-" (0) or "+" (2) button and holds it for the given time. */
    private void press(int stepperId, int button, long holdMillis) {
        // Touch events are dispatched instead of performClick because the repeat while holding
        // reacts to the down and the up.
        View target = ((ViewGroup) view.findViewById(stepperId)).getChildAt(button);
        long now = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The hold time is made by advancing the main looper clock between down and up, which runs
        // the repeat callbacks posted after the down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private boolean checked(int id) {
        return ((CheckBox) view.findViewById(id)).isChecked();
    }

    @Test
    public void stepperMovesAnEnabledPriceByOneCentWithinOneToTwoEuros() {
        // off: the stepper does nothing
        press(R.id.stepper_target_fuel_price_e10, 2, 0);
        // E10 starts at the default 1,50; while unchecked, the stepper leaves it there and nothing
        // counts as a change.
        assertEquals("< 1,50", text(R.id.txt_e10_target_price));
        assertFalse(view.settingsChanged());

        // Checking the box counts as a change by itself, before any step.
        view.findViewById(R.id.check_enable_e10).performClick();
        assertTrue(view.settingsChanged());
        press(R.id.stepper_target_fuel_price_e10, 2, 0);
        assertEquals("< 1,51", text(R.id.txt_e10_target_price));
        // held: one step at once, one after 400 ms, then one every 100 ms
        press(R.id.stepper_target_fuel_price_e10, 0, 500);
        // From 1,51, holding "-" for 500 ms steps at once to 1,50, at 400 ms to 1,49 and at 500 ms
        // to 1,48.
        assertEquals("< 1,48", text(R.id.txt_e10_target_price));

        PushNotificationConfiguration config = new PushNotificationConfiguration();
        config.setTargetPriceForFuelType("E10", true, 1.99);
        config.setTargetPriceForFuelType("E5", true, 1.01);
        view.setPushNotificationConfiguration(config);
        press(R.id.stepper_target_fuel_price_e10, 2, 0);
        // 1,99 plus one cent gives 2,00, the upper limit, so the next press leaves it at 2,00.
        assertEquals("< 2,00", text(R.id.txt_e10_target_price));
        press(R.id.stepper_target_fuel_price_e10, 2, 0);
        assertEquals("< 2,00", text(R.id.txt_e10_target_price));
        press(R.id.stepper_target_fuel_price_e5, 0, 0);
        // 1,01 minus one cent gives 1,00, the lower limit, and it stays there.
        assertEquals("< 1,00", text(R.id.txt_e5_target_price));
        press(R.id.stepper_target_fuel_price_e5, 0, 0);
        assertEquals("< 1,00", text(R.id.txt_e5_target_price));

        PushNotificationConfiguration read = view.getConfig();
        // getConfig reports the clamped values; Diesel was never enabled, so it stays off.
        assertEquals(2.0, read.getTargetPriceForFuelType("E10"), 1e-9);
        assertEquals(1.0, read.getTargetPriceForFuelType("E5"), 1e-9);
        assertFalse(read.enabledForFuelType("Diesel"));
    }

    @Test
    public void boundConfigurationShowsItsPricesAndDefaultsWithoutCountingAsAChange() {
        PushNotificationConfiguration config = new PushNotificationConfiguration();
        config.setTargetPriceForFuelType("E10", true, 1.45);
        // E5 is bound disabled with 1.60, yet its field below shows the default 1,55, and Diesel,
        // which is not in the config, shows 1,40.
        config.setTargetPriceForFuelType("E5", false, 1.60);
        view.setPushNotificationConfiguration(config);

        assertTrue(checked(R.id.check_enable_e10));
        assertEquals("< 1,45", text(R.id.txt_e10_target_price));
        assertTrue(view.findViewById(R.id.stepper_target_fuel_price_e10).isEnabled());
        assertFalse(checked(R.id.check_enable_e5) || checked(R.id.check_enable_diesel));
        assertEquals("< 1,55", text(R.id.txt_e5_target_price));
        assertEquals("< 1,40", text(R.id.txt_diesel_target_price));
        // A stepper is enabled only for a checked fuel type.
        assertFalse(view.findViewById(R.id.stepper_target_fuel_price_e5).isEnabled());
        // Binding a configuration is not a user change.
        assertFalse(view.settingsChanged());
        // Only enabled fuel types are in the target prices read back, here just E10.
        assertEquals(1, view.getConfig().getTargetPrices().size());
    }
}
