/*
 * Opens SplashScreen on component tracker1 with permissions granted and the GPS provider enabled,
 * waits for ItemTrackerFragment to fill the content view, and turns off tile downloads on its map.
 * Tests then feed simulated GPS fixes, wait until marker titles appear on the map, and log in
 * through the options menu's PIN dialog. Further checks cover the position card and own marker,
 * the poll stopping once the screen is destroyed, and the tracker being selected again after a
 * permission grant.
 */
package de.lorvenix.gba;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import de.lorvenix.R;
import de.lorvenix.gba.component.SplashScreen;
import de.lorvenix.gba.component.itemtracker.ItemTrackerFragment;
import de.lorvenix.gba.event.SelectComponentEvent;

import io.paperdb.Paper;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ItemTrackerTest extends AppTestCase {

    ActivityController<SplashScreen> c;
    Activity a;
    ItemTrackerFragment f;

    @Before
    public void open() {
        // Permissions and an enabled GPS provider are set before setup, so the tracker starts in
        // the state the tests assume.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, WRITE_EXTERNAL_STORAGE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(GPS_PROVIDER, true);
        // The componentId extra makes the splash screen open tracker1.
        c = Robolectric.buildActivity(SplashScreen.class,
                new Intent(app, SplashScreen.class).putExtra("componentId", "tracker1")).setup();
        a = c.get();
        // The fragment appears only after the component loads, so the test waits for it; the
        // assignment inside the lambda also keeps it for later use.
        until(() -> (f = (ItemTrackerFragment) a.getFragmentManager().findFragmentById(android.R.id.content)) != null);
        ((MapView) f.getView().findViewById(R.id.trackermap)).setUseDataConnection(false);
    }

    /**
     * Simulates a fix at the given latitude and a fixed longitude of 13.4, stamped with the
     * current time.
     */
    void fix(double lat) {
        Location l = new Location(GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(13.4);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /**
     * Every overlay is cast to Marker, so the map must hold only markers here; the titles are
     * sorted so comparisons do not depend on overlay order.
     */
    List<String> titles() {
        return ((MapView) f.getView().findViewById(R.id.trackermap)).getOverlays().stream()
                .map(o -> ((Marker) o).getTitle()).sorted().collect(Collectors.toList());
    }

    void mapShows(String title) {
        until(() -> {
            // Each round advances the looper clock by 500 ms, so delayed work such as the poll
            // gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return titles().contains(title);
        });
    }

    /**
     * Goes through the real menu and dialog, so the fragment's own click handlers send the
     * registration.
     */
    void login(String pin) {
        RoboMenu menu = new RoboMenu(app);
        f.onCreateOptionsMenu(menu, null);
        menu.findMenuItem("Anmelden").click();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        d.getInputEditText().setText(pin);
        d.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** A fix shows the items; PIN 4711 opens the position card; the switch sends the own position. */
    @Test
    public void mapPinAndOwnPosition() {
        // The first fix starts loading the items; the sorted titles must be exactly these two.
        fix(52.5);
        mapShows("Taxi 1");
        assertEquals(Arrays.asList("Eiswagen", "Taxi 1"), titles());
        login("4711");
        View card = f.getView().findViewById(R.id.tracker_position_card);
        until(() -> card.getVisibility() == View.VISIBLE);
        ((Switch) f.getView().findViewById(R.id.tracker_switch)).setChecked(true);
        // A fix at a slightly different latitude after the switch is on lets the own position
        // appear as Mein Wagen.
        fix(52.49);
        mapShows("Mein Wagen");
    }

    /** With the switch on but no PIN registration, a fix still shows the items. */
    @Test
    public void theSwitchWithoutRegistrationStillShowsTheMap() {
        ((Switch) f.getView().findViewById(R.id.tracker_switch)).setChecked(true);
        // Even without a PIN, a fix with the switch on must still load the items.
        fix(52.5);
        mapShows("Taxi 1");
    }

    /** Leaving the tracker stops the poll, and a registration answered after that is kept. */
    @Test
    public void leavingStopsThePollAndKeepsALateRegistration() {
        fix(52.5);
        mapShows("Taxi 1");
        login("4711");
        // Destroys the screen while the registration from login may still be pending.
        c.pause().stop().destroy();
        // The late answer is still written to Paper book itemTracker under tracker1.
        until(() -> Paper.book("itemTracker").read("tracker1") != null);
        // Cleared so only events from the next 30 s count.
        events.clear();
        // Thirty seconds of looper time give a poll time to fire; no UpdateMarkers event may
        // appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(events.stream().anyMatch(e -> e instanceof ItemTrackerFragment.UpdateMarkers));
    }

    /** A wrong PIN shows the failure toast. */
    @Test
    public void wrongPinFails() {
        // The portal rejects PIN 0000, so the failure toast must appear.
        login("0000");
        until(() -> "Registrierung fehlgeschlagen!".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Granted permissions run the tracker's checks again and select it again. */
    @Test
    public void grantedPermissionsSelectTheTrackerAgain() {
        // Called directly, as the system would call it after the dialog, with a grant for fine
        // location.
        a.onRequestPermissionsResult(9665, new String[] {ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("tracker1", await(SelectComponentEvent.class).componentId);
    }
}
