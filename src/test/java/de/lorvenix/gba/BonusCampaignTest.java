/*
 * Drives the bonus campaign through the splash screen's QR button. Each test starts SplashScreen,
 * waits for campaign bonus1, and then feeds scanner results back into the activity. Scanning a
 * bonus1 token URL redeems the token, and scanning it again shows a notice. A cancelled scan, or a
 * URL without the campaign and token parts, must not request an AppToken.
 */
package de.lorvenix.gba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.integration.android.IntentResult;

import de.greenrobot.event.SubscriberExceptionEvent;
import de.lorvenix.R;
import de.lorvenix.gba.component.SplashScreen;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.AppToken;
import de.lorvenix.portal.dto.component.BonusCampaign;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class BonusCampaignTest extends AppTestCase {

    private SplashScreen splash;

    @Before
    public void openCampaign() {
        splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals("bonus1", await(BonusCampaign.class).id);
    }

    private void scan(int resultCode, String contents) {
        splash.findViewById(R.id.qrScanButton).performClick();
        // The click starts the scanner for a result; taking its intent back lets receiveResult
        // answer that same request.
        Intent scanner = shadowOf(splash).getNextStartedActivityForResult().intent;
        // The scanned text travels in the SCAN_RESULT extra; with RESULT_CANCELED the contents
        // come back null.
        shadowOf(splash).receiveResult(scanner, resultCode, new Intent().putExtra("SCAN_RESULT", contents));
    }

    @Test
    public void aScannedTokenIsRedeemedAndASecondScanShowsTheNotice() {
        scan(Activity.RESULT_OK, "http://localhost/x/bonus1/T1");
        // The first scan records exactly one access and opens no notice dialog.
        assertEquals(1, await(AppToken.class).getAccessed().size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        scan(Activity.RESULT_OK, "http://localhost/x/bonus1/T1");
        // The repeated scan finds the earlier access and shows a dialog with its date; only the
        // fixed text around the date is checked.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String notice = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(notice, notice.startsWith("Dieser QR-Code wurde bereits am ") && notice.endsWith(" von Ihnen gescannt!"));
    }

    @Test
    public void aCancelledOrForeignScanLoadsNothing() {
        scan(Activity.RESULT_CANCELED, null);
        // A cancelled scan still posts an IntentResult, only with null contents.
        assertNull(await(IntentResult.class).getContents());
        // This URL lacks the campaign and token path parts, so it must not lead to a token
        // request.
        scan(Activity.RESULT_OK, "http://localhost/T1");
        // Waiting for the second result makes sure its handling has finished before the events are
        // checked.
        await(IntentResult.class);
        // No AppToken load and no subscriber exception may appear among any event recorded in this
        // test.
        for (Object event : events) {
            assertTrue(!(event instanceof LoadComponentEvent) || ((LoadComponentEvent) event).componentType != AppToken.class);
            assertFalse(event instanceof SubscriberExceptionEvent);
        }
    }
}
