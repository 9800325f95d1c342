/*
 * Shows a map component on a Google map, with a legend menu that filters pins by marker group and
 * info windows that open details or links. onActivityCreated requests the MapComponent over the
 * event bus. The reply stores it, enables every marker group, rebuilds the menu and requests the
 * map, and onMapReady then places the camera and the pins. Legend clicks are posted back on the
 * bus so that pin visibility is updated, and an info window tied to a list entry loads that
 * ListComponent before ListDetailActivity opens.
 */
package de.lorvenix.gba.component.map;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;

import de.lorvenix.R;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.activities.ListDetailActivity;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.gba.event.LocationUpdateEvent;
import de.lorvenix.gba.utils.StringUtils;
import de.lorvenix.portal.dto.ListEntry;
import de.lorvenix.portal.dto.Poi;
import de.lorvenix.portal.dto.component.ListComponent;
import de.lorvenix.portal.dto.component.MapComponent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pub.devrel.easypermissions.EasyPermissions;

public class MapFragment
        extends com.google.android.gms.maps.MapFragment
        implements GoogleMap.OnInfoWindowClickListener
                    ,MenuItem.OnMenuItemClickListener
                    ,OnMapReadyCallback {

    private GoogleMap googleMap;
    private String componentRef;
    private GbaApplication appContext;
    /**
     * Set from each MapComponent reply, null included; getMapAsync is requested only when the
     * reply is non-null.
     */
    private MapComponent mapComponent;
    private SubMenu legende;
    /**
     * Names of the marker groups whose pins are visible; it is filled with every group when the
     * component arrives and toggled by legend clicks.
     */
    private Set<String> markersToShow = new HashSet<>();
    /**
     * markers and markerGroup are parallel lists: index i holds a pin and the marker name it was
     * created with, which onEventMainThread(MenuItem) checks against markersToShow.
     */
    private List<Marker> markers = new ArrayList<>();
    private List<String> markerGroup = new ArrayList<>();
    /**
     * Id of the list entry to open once the requested ListComponent arrives; it is set in
     * onInfoWindowClick.
     */
    private String selectedListEntryId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        componentRef = getArguments().getString("componentRef");
        appContext = (GbaApplication)getActivity().getApplicationContext();

        // The check prevents a second registration if this runs again while the fragment is still
        // registered; onDestroy removes the registration.
        if (!appContext.getEventBus().isRegistered(this)) {
            appContext.getEventBus().register(this);
        }
        getActivity().setProgressBarIndeterminateVisibility(true);
        setHasOptionsMenu(true);
        appContext.getEventBus().post(new LoadComponentEvent(MapComponent.class, componentRef));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        legende = menu.addSubMenu("legende");
        legende.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        legende.getItem().setIcon(R.drawable.legende_transparent);
        // The legend stays hidden until onPrepareOptionsMenu finds at least one marker group to
        // list.
        legende.getItem().setVisible(false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The submenu is rebuilt from scratch on every prepare, so entries never pile up after
        // invalidateOptionsMenu.
        legende.clear();

        if (mapComponent == null) return;

        int i = 0;
        for (String markerName : mapComponent.getMarkersUsed()) {
            legende.getItem().setVisible(true);
            // Labels are matched to markersUsed by position, so getMarkerLabels needs at least as
            // many entries as markersUsed.
            MenuItem item = legende.add(mapComponent.getMarkerLabels().get(i));

            // The icon is resolved by name, e.g. marker "red" gives drawable "pin_red".
            // getIdentifier returns 0 when no such drawable exists.
            item.setIcon(appContext.getResources().getIdentifier(
                    "pin_" + markerName,
                    "drawable",
                    appContext.getPackageName()));
            item.setCheckable(true);
            item.setChecked(markersToShow.contains(markerName));
            item.setTitleCondensed(markerName);
            item.setOnMenuItemClickListener(this);
            i++;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean checked = !item.isChecked();
        item.setChecked(checked);
        if (checked) {
            markersToShow.add(item.getTitleCondensed().toString());
        } else {
            markersToShow.remove(item.getTitleCondensed().toString());
        }
        // Posting the item makes onEventMainThread(MenuItem) reapply visibility to every pin;
        // returning true marks the click as handled.
        appContext.getEventBus().post(item);
        return true;
    }

    /**
     * Receives the list loaded for an internal link and opens ListDetailActivity for the entry
     * whose id equals selectedListEntryId; if no entry matches, nothing opens. The spinner is
     * cleared first, even when the list is null.
     */
    public void onEventMainThread(ListComponent listComponent) {
        if (!isAdded()) return;

        getActivity().setProgressBarIndeterminateVisibility(false);
        if (listComponent == null) return;

        for (ListEntry entry : listComponent.getEntries()) {
            if (entry.getId().equals(selectedListEntryId)) {
                Intent intent = new Intent(getActivity(), ListDetailActivity.class);
                intent.putExtra("listEntry", entry);
                appContext.setActivityStarted(true);
                startActivityForResult(intent, 99);
                break;
            }
        }
    }

    /**
     * A pin is shown only if its group, found at the same index in markerGroup, is in
     * markersToShow; the posted item itself is not read.
     */
    public void onEventMainThread(MenuItem item) {
        int i = 0;
        for (Marker marker : markers) {
            if (markersToShow.contains(markerGroup.get(i))) {
                marker.setVisible(true);
            } else {
                marker.setVisible(false);
            }
            i++;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        LatLng location = new LatLng(mapComponent.getLatitude(), mapComponent.getLongitude());
        googleMap.setMapType(mapComponent.getMapType());
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, mapComponent.getZoomLevel()));
        googleMap.setOnInfoWindowClickListener(this);

        addPins();

        // The location layer is turned on only when fine location permission is held; otherwise
        // permission is requested and the layer stays off here.
        if (mapComponent.isShowUserLocation()) {
            if (EasyPermissions.hasPermissions(getActivity(), "android.permission.ACCESS_FINE_LOCATION")) {
                googleMap.setMyLocationEnabled(true);
            } else {
                EasyPermissions.requestPermissions(getActivity(), "Um den aktuellen Standort anzuzeigen, wird Zugriff auf diesen benötigt",
                        9865, "android.permission.ACCESS_FINE_LOCATION");
            }
        }
    }


    public void onEventMainThread(LocationUpdateEvent event) {
        // googleMap is null until onMapReady has run, which then decides on the location layer.
        if (googleMap == null) return;
        // Any location update turns the layer on without checking isShowUserLocation again.
        googleMap.setMyLocationEnabled(true);

    }

    public void onEventMainThread(MapComponent mapComponent) {
        // The component is stored before the isAdded check, so it is kept even if the fragment is
        // detached when the reply arrives.
        this.mapComponent = mapComponent;
        if (!isAdded()) return;
        getActivity().setProgressBarIndeterminateVisibility(false);

        if (this.mapComponent == null) return;


        // Every group starts visible, and invalidateOptionsMenu then rebuilds the legend with all
        // entries checked.
        markersToShow.addAll(this.mapComponent.getMarkersUsed());
        getActivity().invalidateOptionsMenu();
        getMapAsync(this);
    }

    /**
     * Adds one marker per POI. The pin drawable is chosen by the POI's marker name, or a coloured
     * text bubble is used when the POI has marker text.
     */
    void addPins() {

        int resId = R.drawable.pin_red;
        for (Poi poi : mapComponent.getPois()) {
            resId = appContext.getResources().getIdentifier(
                    "pin_" + poi.getMarker(),
                    "drawable",
                    appContext.getPackageName());
            // A marker name without a pin drawable falls back to the red pin.
            if (resId == 0) {
                resId = R.drawable.pin_red;
            }

            double longitude = poi.getLongitude();
            double latitude = poi.getLatitude();

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);


            // When there is marker text, the pin is replaced by an IconGenerator bubble that shows
            // the text, tinted by marker name; for example "green" gives #59B565, and any name not
            // listed keeps the grey #CCCCCC.
            if (StringUtils.isNotBlank(poi.getMarkerText())) {
                String color = "#CCCCCC";
                IconGenerator iconFactory = new IconGenerator(appContext);
                if (poi.getMarker().equals("green")) {
                    color = "#59B565";
                }
                if (poi.getMarker().equals("blue")) {
                    color = "#0000FF";
                }
                if (poi.getMarker().equals("red")) {
                    color = "#FF0000";
                }
                if (poi.getMarker().equals("purple")) {
                    color = "#7F5AAF";
                }
                if (poi.getMarker().equals("yellow")) {
                    color = "#E0D977";
                }
                if (poi.getMarker().equals("orange")) {
                    color = "#F5A140";
                }
                if (poi.getMarker().equals("white")) {
                    color = "#D1D6E0";
                }
                if (poi.getMarker().equals("magenta")) {
                    color = "#C94876";
                }
                iconFactory.setColor(Color.parseColor(color));
                iconFactory.setTextAppearance(R.style.MapMarkerText);
                bitmap = iconFactory.makeIcon(poi.getMarkerText());
            }


            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(latitude, longitude));
            markerOptions.title(poi.getTitle());
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            markerOptions.snippet(poi.getSubtitle());


            Marker marker = googleMap.addMarker(markerOptions);
            markers.add(marker);
            // The original marker name is kept in markerGroup because the POI's marker field is
            // overwritten next.
            markerGroup.add(poi.getMarker());
            //stupid trick to be able to access the marker when clicked
            poi.setMarker(marker.getId());
            // From here on getMarker returns the map marker id, which onInfoWindowClick matches
            // against; a selected POI opens its info window at once.
            if (poi.isSelected()) {
                marker.showInfoWindow();
            }
        }
    }

    /**
     * Finds the clicked POI by marker id, then opens, in this order of priority: an internal list
     * entry, Google Maps at the POI's coordinates, or MapLinkActivity with the POI's link.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        Poi clickedPoi = null;
        for (Poi poi : mapComponent.getPois()) {
            if (marker.getId().equals(poi.getMarker())) {
                clickedPoi = poi;
                break;
            }
        }
        if (clickedPoi != null) {

            appContext.setActivityStarted(true);

            if (StringUtils.isNotBlank(clickedPoi.getInternallink_component()) &&
                    StringUtils.isNotBlank(clickedPoi.getInternallink_id())) {
                // Both internal link fields must be non-blank. The list arrives later in
                // onEventMainThread(ListComponent), which uses selectedListEntryId to pick the
                // entry.
                appContext.getEventBus().post(new LoadComponentEvent(ListComponent.class, clickedPoi.getInternallink_component(), false));
                selectedListEntryId = clickedPoi.getInternallink_id();
                getActivity().setProgressBarIndeterminateVisibility(true);
                return;
            }

            if (StringUtils.isBlank(clickedPoi.getLink())) {
                //try to open the google app with the specified coordinates
                Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + clickedPoi.getLatitude() + "," + clickedPoi.getLongitude() + "(" + Uri.encode(clickedPoi.getTitle()) + ")");
                // Example: lat 52.5, lng 13.4, title "Hall" gives geo:0,0?q=52.5,13.4(Hall).
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Setting the package limits the intent to the Google Maps app; if that app is not
                // installed, startActivity throws ActivityNotFoundException.
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
                return;
            }

            Intent mapsIntent = new Intent(getActivity(), MapLinkActivity.class);
            mapsIntent.putExtra("link", clickedPoi.getLink());
            startActivityForResult(mapsIntent, 0);
        }
    }

    /**
     * Builds an ACTION_VIEW intent for the uri and points it at the first resolving activity whose
     * class name contains both "google" and "maps". If none matches, the intent is returned
     * implicit and the system picks a handler.
     */
    public static Intent getMapsIntent(Context context, String uri) {
        // find the google Map app
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);

        for (int i = 0; i < list.size(); ++i) {
            ResolveInfo resInfo = list.get(i);
            if (!resInfo.activityInfo.name.contains("google") || !resInfo.activityInfo.name.contains("maps")) {
                continue;
            }
            intent.setClassName(resInfo.activityInfo.packageName, resInfo.activityInfo.name);
            return intent;
        }
        return intent;
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onActivityCreated, so the bus stops delivering events to a
        // destroyed fragment.
        appContext.getEventBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Portrait is requested on every resume, so the map screen is portrait whenever it is
        // shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
