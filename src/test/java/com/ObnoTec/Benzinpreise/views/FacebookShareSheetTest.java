/*
 * Opens FacebookShareSheet dialogs over a running MainActivity. It checks that each one shows as
 * the latest dialog with a visible text field that can be edited, and that both the cancel and the
 * post button close it.
 */
package com.ObnoTec.Benzinpreise.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ObnoTec.Benzinpreise.R;
import com.ObnoTec.Benzinpreise.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareSheetTest {

    @Test
    public void opensWithTextFieldAndEachButtonDismisses() {
        AppHost.prepare(AppHost.LAT, AppHost.LNG);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A new sheet is built for each button, because the previous one was dismissed by the last
        // click.
        for (int button : new int[] {R.id.facebook_share_sheet_cancel_button, R.id.facebook_share_sheet_post_button}) {
            FacebookShareSheet sheet = new FacebookShareSheet(activity);
            sheet.show();
            assertSame(sheet, ShadowDialog.getLatestDialog());
            EditText text = (EditText) sheet.findViewById(R.id.facebook_share_sheet_post_text_view);
            // Text is entered before the click so the post button acts on a filled field.
            text.setText("Cheap fuel here");
            assertTrue(text.isShown());

            sheet.findViewById(button).performClick();
            // Dismissal happens within the click itself; the looper is not idled before this
            // check.
            assertFalse(sheet.isShowing());
        }
    }
}
