/*
 * Tests the map component through SplashScreen opened on component "map1". The tests check that
 * each POI gets a marker, that the legend menu hides groups, that the fragment leaves the event
 * bus on destroy, and which intent an info-window click starts. open() must run first in each test
 * that reads activity, fragment or markers, and click() depends on the fields it sets. One test
 * instead adds a bare MapFragment to a plain Activity and posts a location update.
 */
package de.lorvenix.gba;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.view.menu.MenuBuilder;
import android.view.SubMenu;

import com.google.android.gms.maps.model.Marker;

import de.greenrobot.event.SubscriberExceptionEvent;
import de.lorvenix.gba.activities.ListDetailActivity;
import de.lorvenix.gba.component.SplashScreen;
import de.lorvenix.gba.component.map.MapFragment;
import de.lorvenix.gba.component.map.MapLinkActivity;
import de.lorvenix.gba.event.LocationUpdateEvent;
import de.lorvenix.portal.dto.ListEntry;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MapTest extends AppTestCase {

    private ActivityController<SplashScreen> controller;
    private SplashScreen activity;
    private MapFragment fragment;
    private List<Marker> markers;
    /**
     * Kept as a field because the lambda in click assigns it, and a lambda can't assign a local
     * variable.
     */
    private Intent started;

    /** Map1's fourth POI has a marker name without a pin drawable. */
    private void open() {
        // setup() takes the activity through create, start and resume, and the componentId extra
        // picks which component SplashScreen shows.
        controller = Robolectric.buildActivity(SplashScreen.class,
                new Intent(app, SplashScreen.class).putExtra("componentId", "map1")).setup();
        activity = controller.get();
        // The condition both finds the fragment and waits until all four POIs have markers, so
        // later indexing up to 3 can't fail. That includes the fourth POI, which lacks a pin
        // drawable.
        until(() -> (fragment = (MapFragment) activity.getFragmentManager().findFragmentById(android.R.id.content)) != null
                && fragment.getMap().getMarkers().size() == 4);
        markers = fragment.getMap().getMarkers();
    }

    @Test
    public void aLocationBeforeTheMapIsReadyIsNoFault() {
        MapFragment early = new MapFragment();
        Bundle args = new Bundle();
        args.putString("componentRef", "map1");
        early.setArguments(args);
        // add(fragment, null) attaches the fragment with no container, and commitNow does so
        // synchronously, so it is live before the event is posted.
        Robolectric.buildActivity(Activity.class).setup().get().getFragmentManager().beginTransaction().add(early, null).commitNow();
        app.getEventBus().post(new LocationUpdateEvent(new Location("gps")));
        // EventBus posts a SubscriberExceptionEvent when a subscriber throws, so finding none
        // means the fragment handled the early location.
        assertFalse(events.stream().anyMatch(e -> e instanceof SubscriberExceptionEvent));
    }

    private Intent click(int poi) {
        fragment.getMap().getOnInfoWindowClickListener().onInfoWindowClick(markers.get(poi));
        // getNextStartedActivity removes the intent it returns, so each click waits for and sees
        // only its own intent.
        until(() -> (started = shadowOf(activity).getNextStartedActivity()) != null);
        return started;
    }

    // One marker per POI, a text bubble for "Bar", the legend lists the groups and hides unchecked ones.
    @Test
    public void markersAndLegend() {
        open();
        Bitmap bubble = markers.get(0).getIcon().bitmap, pin = markers.get(2).getIcon().bitmap;
        // Only the sizes are compared: a text bubble whose dimensions differ from the pin's shows
        // that "Bar" did not get the pin image.
        assertNotEquals(pin.getWidth() + "x" + pin.getHeight(), bubble.getWidth() + "x" + bubble.getHeight());
        MenuBuilder menu = new MenuBuilder(activity);
        // The menu is built by hand and prepared after creation, in the same order the framework
        // uses, so the legend's check states are set.
        fragment.onCreateOptionsMenu(menu, null);
        fragment.onPrepareOptionsMenu(menu);
        SubMenu legend = menu.getItem(0).getSubMenu();
        assertEquals("Gastronomie", legend.getItem(0).getTitle().toString());
        assertEquals("Kultur", legend.getItem(1).getTitle().toString());
        // Unchecking the first group, "Gastronomie", is expected to hide markers 0 and 2 while
        // marker 1 of the other group stays visible.
        menu.performItemAction(legend.getItem(0), 0);
        until(() -> !markers.get(0).isVisible());
        assertFalse(markers.get(2).isVisible());
        assertTrue(markers.get(1).isVisible());
        controller.pause().stop().destroy();
        // After destroy the fragment must no longer be subscribed, or it would keep receiving bus
        // events.
        assertFalse(app.getEventBus().isRegistered(fragment));
    }

    // Info-window click: internal link -> list entry, link -> MapLinkActivity, none -> geo: intent for Maps.
    @Test
    public void infoWindowActions() {
        open();
        Intent detail = click(0);
        assertEquals(ListDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("e1", ((ListEntry) detail.getSerializableExtra("listEntry")).getId());
        // Building the detail activity from the returned intent shows that the serialized entry
        // carries its title.
        assertEquals("Kneipe", Robolectric.buildActivity(ListDetailActivity.class, detail).setup().get().getTitle().toString());
        Intent link = click(1);
        assertEquals(MapLinkActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://localhost:18080/portal/museum.html", link.getStringExtra("link"));
        Intent geo = click(2);
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        assertEquals("com.google.android.apps.maps", geo.getPackage());
        assertEquals("geo", geo.getData().getScheme());
    }
}
