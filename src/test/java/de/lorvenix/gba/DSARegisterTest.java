/*
 * Each test drives DSARegisterActivity with a componentRef extra, types card id, birthday and zip,
 * and clicks register. The outcome is read from toasts, dialogs, field errors and events on the
 * bus. Card lists come from LoadComponentEvent requests for DSAWS_IDCardList, whose args name the
 * cards to delete, and the portal itself is checked over HTTP.
 */
package de.lorvenix.gba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.lorvenix.R;
import de.lorvenix.gba.component.sportausweis.DSARegisterActivity;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.component.dsa.DSAWS_IDCardInstance;
import de.lorvenix.portal.dto.component.dsa.DSAWS_IDCardList;

import io.paperdb.Paper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DSARegisterTest extends AppTestCase {

    /**
     * Uses the default locale's date format, as a user would type it; Calendar months start at 0,
     * so 2 is March and this is 5 March 1990, the same day as the ISO 1990-03-05 used below.
     */
    private static final String BIRTHDAY = DateFormat.getDateInstance().format(new GregorianCalendar(1990, 2, 5).getTime());

    /** Started as SplashScreen starts it. */
    private DSARegisterActivity start(String componentRef) {
        return Robolectric.buildActivity(DSARegisterActivity.class,
                new Intent(app, DSARegisterActivity.class).putExtra("componentRef", componentRef)).setup().get();
    }

    private DSARegisterActivity register(String componentRef, String cardId, String birthday, String zip) {
        DSARegisterActivity activity = start(componentRef);
        ((EditText) activity.findViewById(R.id.dsaTxtCardId)).setText(cardId);
        ((EditText) activity.findViewById(R.id.dsaTxtBirthday)).setText(birthday);
        ((EditText) activity.findViewById(R.id.dsaTxtZip)).setText(zip);
        activity.findViewById(R.id.dsaRegisterButton).performClick();
        return activity;
    }

    /**
     * Each argument is a card to delete; with none, this only loads the list for dsa1.
     */
    private DSAWS_IDCardList cards(Object... delete) {
        LoadComponentEvent request = new LoadComponentEvent(DSAWS_IDCardList.class, "dsa1");
        for (Object card : delete) {
            request.args.add(card);
        }
        return load(request, DSAWS_IDCardList.class);
    }

    @Test
    public void aRegisteredCardIsListedAndPrefillsTheNextStart() {
        DSARegisterActivity activity = register("dsa1", "12345678", BIRTHDAY, "10115");
        // The activity finishes itself after a successful registration, so waiting on isFinishing
        // waits for the portal's answer.
        until(activity::isFinishing);
        assertEquals(app.getString(R.string.dsa_msg_registration_success), ShadowToast.getTextOfLatestToast());
        assertEquals("12345678", cards().getCards().get(0).getCardInfo().id);

        // A fresh start fills the fields from the stored card, with the birthday in the same
        // display format.
        DSARegisterActivity next = start("dsa1");
        assertEquals("12345678", ((EditText) next.findViewById(R.id.dsaTxtCardId)).getText().toString());
        assertEquals(BIRTHDAY, ((EditText) next.findViewById(R.id.dsaTxtBirthday)).getText().toString());
        assertEquals("10115", ((EditText) next.findViewById(R.id.dsaTxtZip)).getText().toString());
    }

    @Test
    public void rejectedValuesInvalidDatesAndFailedRequestsAreShown() {
        // With zip 99999 the portal answers with a registration error, which is shown inline.
        TextView error = (TextView) register("dsa1", "12345678", BIRTHDAY, "99999").findViewById(R.id.dsaError);
        until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Die Angaben passen zu keinem Sportausweis.", error.getText().toString());

        // Cleared so the next check can show that an invalid date sends no request at all.
        events.clear();
        EditText birthday = (EditText) register("dsa1", "12345678", "kein Datum", "10115").findViewById(R.id.dsaTxtBirthday);
        // The date is checked on the device before anything is posted, so the field gets an error
        // and no event follows.
        assertEquals("ung\u00fcltiges Datum!", birthday.getError());
        assertTrue(events.isEmpty());

        // An unknown componentRef makes the request fail, which shows the problem dialog instead
        // of an inline error.
        register("unknown", "12345678", BIRTHDAY, "10115");
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.dsa_msg_registration_problem),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The date picker survives a rotation, and the replaced screen leaves the bus. */
    @Test
    public void rotatingKeepsTheDatePickerAndReleasesTheOldScreen() {
        // Kept as a controller so the same activity can be recreated, as on rotation.
        ActivityController<DSARegisterActivity> controller = Robolectric.buildActivity(DSARegisterActivity.class,
                new Intent(app, DSARegisterActivity.class).putExtra("componentRef", "dsa1")).setup();
        DSARegisterActivity first = controller.get();
        first.findViewById(R.id.dsaBtnBirthday).performClick();
        // Idling lets the picker fragment's pending transaction commit before the recreation.
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        // The tagged picker is restored into the new activity, and its dialog is still showing.
        assertTrue(((DialogFragment) controller.get().getFragmentManager().findFragmentByTag("datePicker")).getDialog().isShowing());
        // The destroyed instance must unregister from the bus, or it would keep receiving events.
        assertFalse(app.getEventBus().isRegistered(first));
    }

    @Test
    public void aDeletedCardLeavesTheListAndThePortal() throws Exception {
        // Registers through the bus without the form; the args are card id, ISO birthday and zip,
        // in that order.
        LoadComponentEvent registration = new LoadComponentEvent(DSAWS_IDCardInstance.class, "dsa1");
        registration.args.add("12345678");
        registration.args.add("1990-03-05");
        registration.args.add("10115");
        DSAWS_IDCardInstance card = load(registration, DSAWS_IDCardInstance.class);

        // Passing the card deletes it; both the returned list and the copy stored in Paper must
        // then be empty.
        assertTrue(cards(card).getCards().isEmpty());
        assertTrue(Paper.book("dsa1").<DSAWS_IDCardList>read("list").getCards().isEmpty());
        // A direct DELETE of the same card answers 404, because the portal no longer has it.
        HttpURLConnection delete = (HttpURLConnection) new URL(app.getServerUrl() + "dsaws/card-instance/dsa1/" + card.getId()).openConnection();
        delete.setRequestMethod("DELETE");
        assertEquals(404, delete.getResponseCode());
    }
}
