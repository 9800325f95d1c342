/*
 * Shows every tracked item of one component as markers on an osmdroid map and can send this
 * device's own position. After the view is created, the location and storage permissions and GPS
 * are checked, and the check ends in a location request on the bus. Each LocationUpdateEvent runs
 * on a background thread: it stores the location and, when sending is switched on for a registered
 * device, posts the position. It also arms the polling loop until the map has been set up. The
 * loop posts UpdateMarkers every ten seconds; on the main thread the handler sets up the map once
 * and then reloads and redraws all markers. Registration through the menu stores a TrackedItem in
 * the "itemTracker" book under componentRef, and that stored item is what marks the device as
 * tracked.
 */
package de.lorvenix.gba.component.itemtracker;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import de.lorvenix.R;
import de.lorvenix.de.appack.api.chat.Appack;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.event.ExtStorageAccessGrantedEvent;
import de.lorvenix.gba.event.LocationUpdateEvent;
import de.lorvenix.gba.event.RequestLocationEvent;
import de.lorvenix.gba.event.SelectComponentEvent;
import de.lorvenix.gba.event.StopLocationTrackingEvent;
import de.lorvenix.portal.dto.component.itemtracker.TrackedItem;

import io.paperdb.Paper;

import java.util.Date;
import java.util.List;

import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ItemTrackerFragment extends GbaFragment {

    MapView map;
    /**
     * Written on the background thread for each location update and read on the main thread to
     * center the map during first-time setup.
     */
    Location currentLocation;
    /**
     * Set on the main thread by the UpdateMarkers handler and read on the background location
     * thread. volatile makes the write visible there.
     */
    volatile boolean initialized = false;

    /**
     * Set by the switch and read on every location update to decide whether the position is sent.
     */
    boolean sendOwnPosition = false;

    /**
     * new Handler() binds to the looper of the thread that creates the fragment, and the polling
     * runnable runs there.
     */
    private Handler customHandler = new Handler();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this call onCreateOptionsMenu is never invoked, and the registration entry would
        // not appear.
        setHasOptionsMenu(true);
    }

    /**
     * Once posted, the runnable keeps re-posting itself. Started at time t, it fires at t, t+10 s,
     * t+20 s and so on, until removeCallbacks in onDestroy.
     */
    private Runnable checkForUpdates = new Runnable() {
        @Override
        public void run() {
            application.getEventBus().post(new UpdateMarkers());
            customHandler.postDelayed(checkForUpdates, 10000L);
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        application.setActivityStarted(true);
    }

    @Override
    public void onDestroy() {
        // Because the runnable re-posts itself, the loop would otherwise keep posting
        // UpdateMarkers after the fragment is destroyed.
        customHandler.removeCallbacks(checkForUpdates);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.itemtracker_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Map tile requests send the app's package name as their user agent.
        OpenStreetMapTileProviderConstants.setUserAgentValue(application.getPackageName());

        map = view.findViewById(R.id.trackermap);

        Switch trackingSwitch = view.findViewById(R.id.tracker_switch);
        // Turning the switch on asks for location updates and enables sending. Turning it off
        // stops tracking, so later updates send nothing.
        trackingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    application.getEventBus().post(new RequestLocationEvent(true));
                    view.findViewById(R.id.tracker_send_indicator).setVisibility(View.VISIBLE);
                    sendOwnPosition = true;
                } else {
                    application.getEventBus().post(new StopLocationTrackingEvent());
                    view.findViewById(R.id.tracker_send_indicator).setVisibility(View.INVISIBLE);
                    sendOwnPosition = false;
                }
            }
        });

        // Each new view starts with sending off until the switch is turned on.
        sendOwnPosition = false;

        permissionCheck();
    }

    private void permissionCheck() {
        // If either permission is missing, both are requested. This check runs again when an
        // ExtStorageAccessGrantedEvent arrives.
        if(!EasyPermissions.hasPermissions(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            EasyPermissions.requestPermissions(getActivity(), "Wir benötigen den aktuellen Standort, um den initialen Kartenausschnitt optimal zu bestimmen. Weiterhin werden Kartendaten auf dem Gerät gespeichert, um den Aufbau der Darstellung zu beschleunigen und den Netzwerkverkehr zu reduzieren.", 9665, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            // Check whether GPS is activated
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // With GPS off, no location request is posted until the dialog is answered. Any button
            // then posts RequestLocationEvent(true); with GPS on, RequestLocationEvent(false) is
            // posted at once.
            if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                 new MaterialDialog.Builder(getActivity())
                        .title("Hinweis")
                        .content("Bitte aktivieren Sie die Standortdienste auf Ihrem Gerät und starten Sie die App neu!")
                        .positiveText("OK")
                        .onAny(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                application.getEventBus().post(new RequestLocationEvent(true));
                            }
                        })
                        .show();
            } else {
                application.getEventBus().post(new RequestLocationEvent(false));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The item sits in the overflow menu only. Returning true marks the click as handled.
        menu.add("Anmelden")
                            .setIcon(R.drawable.ic_local_taxi_white_48dp)
                            .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    showPinDialog();

                                    return true;
                                }
                            })
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }

    /**
     * Show the dialog for entering the registration code
     */
    private void showPinDialog() {
        new MaterialDialog.Builder(getActivity())
                .title("Anmeldung")
                .content("Bitte geben Sie den Anmeldecode ein")
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .input("", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        registerDevice(input.toString());
                    }
                })
                .show();
    }

    /**
     * Register the current device as a tracked item
     *
     * @param pinCode Code fuer die Anmeldung
     */
    private void registerDevice(String pinCode) {
        TrackedItem item = new TrackedItem();
        item.setItemTrackerId(componentRef);
        item.setDeviceId(application.getAppDeviceId());
        item.setPinCode(pinCode);

        // enqueue runs the call asynchronously, and Retrofit on Android delivers the callbacks on
        // the main thread.
        Call<TrackedItem> call = Appack.getAppackAPI().registerToTrackedItem(componentRef, item);
        call.enqueue(new Callback<TrackedItem>() {
            @Override
            public void onResponse(Call<TrackedItem> call, Response<TrackedItem> response) {
                TrackedItem item = response.body();

                // Retrofit gives a null body for a non-2xx response as well as for an empty one,
                // so both count as a failed registration.
                if(item == null) {
                    showError("Registrierung fehlgeschlagen!");
                } else {
                    // Save the item locally
                    Paper.book("itemTracker").write(componentRef, item);
                    // The item is stored even when the fragment was left meanwhile. Only the card
                    // update needs a view, since getView() would be null then.
                    if(isAdded()) {
                        getView().findViewById(R.id.tracker_position_card).setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<TrackedItem> call, Throwable t) {
                showError("Registrierung fehlgeschlagen!");
            }
        });
    }

    /**
     * Check whether this is a tracked device i.e. a device that is registered
     * to send its current position
     *
     * @return <code>true</code>, wenn dieses Geraet sich als Trackingpunkt angemeldet hat
     */
    private boolean isTrackedDevice() {
        // Any stored item counts, and nothing here ever removes it.
        return Paper.book("itemTracker").read(componentRef) != null;
    }

    /**
     * Show a small popup with an error message
     *
     * @param message
     */
    private void showError(String message) {
        application.showToast(application, message, Gravity.CENTER);
    }

    /**
     * The handler runs off the main thread, which is why the blocking execute() below is allowed
     * here.
     */
    public void onEventBackgroundThread(LocationUpdateEvent event) {

        application.setActivityStarted(true);

        currentLocation = event.location;

        // Sending needs an earlier successful registration, so without a stored item nothing is
        // sent.
        TrackedItem item = sendOwnPosition ? Paper.book("itemTracker").read(componentRef) : null;
        if(item != null) {
            item.setLastPositionUpdate(null);
            item.setDeviceId(application.getAppDeviceId());
            // The array holds longitude first and latitude second. A fix at latitude 52.5 and
            // longitude 13.4 is stored as {13.4, 52.5}.
            item.setPosition(new double[] {currentLocation.getLongitude(), currentLocation.getLatitude()});
            Call<String> sendResult = Appack.getAppackAPI().postCurrentPosition(item);

            try {
                // The refresh is posted before the send, so the shown time updates even if
                // execute() then fails. The call's result is not read.
                application.getEventBus().post(new PositionRefresh(currentLocation));
                sendResult.execute();
            } catch(Exception e) {
                Log.e(ItemTrackerFragment.class.getSimpleName(), "Problem", e);
            }
        }

        // The polling loop is only armed from here, so no markers load before the first location
        // update arrives.
        if(!initialized) {
            // Polling starts 100 ms later. initialized is only set once the UpdateMarkers handler
            // runs, so a start still pending is replaced rather than doubled.
            customHandler.removeCallbacks(checkForUpdates);
            customHandler.postDelayed(checkForUpdates, 100);
        }
    }

    /**
     * The text shows the time at which this handler runs, not the time of the location fix.
     */
    public void onEventMainThread(PositionRefresh placeHolder) {
        if(!isAdded()) {
            return;
        }

        TextView lastPositionView = getView().findViewById(R.id.tracker_position);
        lastPositionView.setText("zuletzt am "+(new Date().toLocaleString()));
    }

    public void onEventMainThread(UpdateMarkers placeHolder) {
        // The callbacks below hide the progress again on failure, on an empty or late response,
        // and after drawing.
        application.showGlobalProgress(true);

        // The setup runs once per fragment instance, because initialized is never reset to false.
        if(!initialized) {
            initialized = true;
            map.setBuiltInZoomControls(true);
            map.setMultiTouchControls(true);
            map.setTilesScaledToDpi(true);

            map.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
            IMapController mapController = map.getController();
            mapController.setZoom(12);

            // Without a known location the map keeps osmdroid's default center at zoom 12.
            if(currentLocation != null) {
                GeoPoint startPoint = new GeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude());
                mapController.setCenter(startPoint);
            }

            // A registered device sees the position card as soon as the map is set up.
            if(isTrackedDevice()) {
                getView().findViewById(R.id.tracker_position_card).setVisibility(View.VISIBLE);
            }
        }

        Call<List<TrackedItem>> allItemsCall = Appack.getAppackAPI().loadAllItems(componentRef);
        allItemsCall.enqueue(new Callback<List<TrackedItem>>() {
            @Override
            public void onResponse(Call<List<TrackedItem>> call, Response<List<TrackedItem>> response) {
                List<TrackedItem> items = response.body();

                // A response that arrives after the fragment was left has no map to update.
                if(items == null || !isAdded()) {
                    application.showGlobalProgress(false);
                    return;
                }

                // Every poll clears all overlays and redraws from scratch, so an item missing from
                // the response disappears from the map.
                map.getOverlays().clear();

                for(TrackedItem item : items) {
                    Marker marker = new Marker(map);
                    marker.setTitle(item.getLabel());
                    // Positions come back as [longitude, latitude], so the indices are swapped for
                    // GeoPoint(lat, lon). For example, {13.4, 52.5} becomes GeoPoint(52.5, 13.4).
                    marker.setPosition(new GeoPoint(item.getPosition()[1], item.getPosition()[0]));

                    // TODO - Change this hard coded stuff
                    if("taxi".equals(item.getMarker())) {
                        marker.setIcon(getResources().getDrawable(R.drawable.taxi));
                    } else if("car".equals(item.getMarker())) {
                        marker.setIcon(getResources().getDrawable(R.drawable.itemtracker_car));
                    } else if("ice-truck".equals(item.getMarker()) || "ice_truck".equals(item.getMarker())) {
                        marker.setIcon(getResources().getDrawable(R.drawable.ice_truck));
                    } else if("ice-bike".equals(item.getMarker()) || "ice_bike".equals(item.getMarker())) {
                        marker.setIcon(getResources().getDrawable(R.drawable.ice_bike));
                    } else {
                        marker.setIcon(getResources().getDrawable(R.drawable.itemtracker_car));
                    }

                    map.getOverlays().add(marker);
                }

                // The map is redrawn only once, after all markers have been added.
                map.invalidate();

                application.showGlobalProgress(false);
            }

            @Override
            public void onFailure(Call<List<TrackedItem>> call, Throwable t) {
                application.showGlobalProgress(false);
            }
        });
    }

    /**
     * The permission and GPS check is repeated, then this componentRef is posted as a
     * SelectComponentEvent.
     */
    public void onEventMainThread(ExtStorageAccessGrantedEvent event) {
        permissionCheck();

        application.getEventBus().post(new SelectComponentEvent(componentRef));
    }

    // Inner classes
    public static class UpdateMarkers {}
    /**
     * Posted from the background location handler so that the text update runs on the main thread.
     */
    public static class PositionRefresh {
        public Location location;

        PositionRefresh(Location location) {
            this.location = location;
        }
    }
}
