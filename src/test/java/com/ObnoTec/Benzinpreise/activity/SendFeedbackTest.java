/*
 * A Robolectric test of the drawer's feedback row. It starts the app against the prepared backend,
 * waits for the device registration, picks the row and checks the mail chooser it starts. The mail
 * body must list device details, including the push token read back from the stored registration
 * and the position AppHost prepared.
 */
package com.ObnoTec.Benzinpreise.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.ObnoTec.Benzinpreise.R;
import com.ObnoTec.Benzinpreise.logic.database.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import backend.AppHost;

@RunWith(RobolectricTestRunner.class)
public class SendFeedbackTest {

    @Test
    public void feedbackRowStartsMailChooserWithDeviceInfo() {
        AppHost.prepare(AppHost.LAT, AppHost.LNG);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The mail carries the push token from the stored registration, so the row is picked only
        // once that registration exists.
        AppHost.idleUntil(() -> DatabaseManager.getInstance(activity).loadDeviceRegistration() != null);
        // Drains the tasks posted while registering before the drawer is used.
        ShadowLooper.idleMainLooper();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // Row 7 is the feedback entry. No row view is passed, only its position and id.
        drawer.performItemClick(null, 7, drawer.getAdapter().getItemId(7));
        // Advancing the looper clock by 400 ms lets the drawer finish closing, after which the
        // row's action runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(activity.getString(R.string.feedback_receiver), mail.getData().getSchemeSpecificPart());
        assertEquals(activity.getString(R.string.feedback_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        String token = DatabaseManager.getInstance(activity).loadDeviceRegistration().getPushToken();
        assertTrue(token.length() > 0);
        // Each line is checked by containment, so neither the order of the lines in the body nor
        // any further lines are tested.
        for (String line : new String[] {"Device type: Android\n", "Push token: " + token + "\n", "Device name: robolectric\n",
                "Localization: en\n", "Operating system version: 15\n", "App version: 1.0\n", "Display scaling factor: 1\n",
                "Device location: Lat: 52.520000, Lng: 13.405000\n"}) {
            assertTrue(line, text.contains(line));
        }
    }
}
