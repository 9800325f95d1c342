package de.lorvenix.gba;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.view.menu.MenuBuilder;
import android.view.SubMenu;

import com.google.android.gms.maps.model.Marker;

import de.lorvenix.gba.activities.ListDetailActivity;
import de.lorvenix.gba.component.SplashScreen;
import de.lorvenix.gba.component.map.MapFragment;
import de.lorvenix.gba.component.map.MapLinkActivity;
import de.lorvenix.portal.dto.ListEntry;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MapTest extends AppTestCase {

    private SplashScreen activity;
    private MapFragment fragment;
    private List<Marker> markers;
    private Intent started;

    private void open() {
        activity = Robolectric.buildActivity(SplashScreen.class,
                new Intent(app, SplashScreen.class).putExtra("componentId", "map1")).setup().get();
        until(() -> (fragment = (MapFragment) activity.getFragmentManager().findFragmentById(android.R.id.content)) != null
                && fragment.getMap().getMarkers().size() == 3);
        markers = fragment.getMap().getMarkers();
    }

    private Intent click(int poi) {
        fragment.getMap().getOnInfoWindowClickListener().onInfoWindowClick(markers.get(poi));
        until(() -> (started = shadowOf(activity).getNextStartedActivity()) != null);
        return started;
    }

    // One marker per POI, a text bubble for "Bar", the legend lists the groups and hides unchecked ones.
    @Test
    public void markersAndLegend() {
        open();
        Bitmap bubble = markers.get(0).getIcon().bitmap, pin = markers.get(2).getIcon().bitmap;
        assertNotEquals(pin.getWidth() + "x" + pin.getHeight(), bubble.getWidth() + "x" + bubble.getHeight());
        MenuBuilder menu = new MenuBuilder(activity);
        fragment.onCreateOptionsMenu(menu, null);
        fragment.onPrepareOptionsMenu(menu);
        SubMenu legend = menu.getItem(0).getSubMenu();
        assertEquals("Gastronomie", legend.getItem(0).getTitle().toString());
        assertEquals("Kultur", legend.getItem(1).getTitle().toString());
        menu.performItemAction(legend.getItem(0), 0);
        until(() -> !markers.get(0).isVisible());
        assertFalse(markers.get(2).isVisible());
        assertTrue(markers.get(1).isVisible());
    }

    // Info-window click: internal link -> list entry, link -> MapLinkActivity, none -> geo: intent for Maps.
    @Test
    public void infoWindowActions() {
        open();
        Intent detail = click(0);
        assertEquals(ListDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("e1", ((ListEntry) detail.getSerializableExtra("listEntry")).getId());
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
