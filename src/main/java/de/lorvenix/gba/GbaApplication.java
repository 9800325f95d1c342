package de.lorvenix.gba;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import de.lorvenix.R;
import de.lorvenix.gba.component.chat.ChatAccountLoader;
import de.lorvenix.gba.component.chat.ChatComponentLoader;
import de.lorvenix.gba.component.chat.InteractiveListEntryLoader;
import de.lorvenix.gba.component.loaders.AppTokenLoader;
import de.lorvenix.gba.component.loaders.BonusCampaignLoader;
import de.lorvenix.gba.component.loaders.ExtendedDeviceInfoLoader;
import de.lorvenix.gba.component.loaders.ImageNavigationComponentLoader;
import de.lorvenix.gba.component.loaders.ListComponentLoader;
import de.lorvenix.gba.component.loaders.MapComponentLoader;
import de.lorvenix.gba.component.loaders.PushHistoryComponentLoader;
import de.lorvenix.gba.component.loaders.PushNotificationComponentLoader;
import de.lorvenix.gba.component.loaders.ResourceUploadComponentLoader;
import de.lorvenix.gba.component.loaders.WLanAccessComponentLoader;
import de.lorvenix.gba.component.loaders.WLanAccessTokenLoader;
import de.lorvenix.gba.component.sportausweis.DSACardInstanceLoader;
import de.lorvenix.gba.component.sportausweis.DSACardListLoader;
import de.lorvenix.gba.component.wikitude.WikitudeARComponentLoader;
import de.lorvenix.gba.event.LocationUpdateEvent;
import de.lorvenix.gba.event.RequestLocationEvent;
import de.lorvenix.gba.event.StopLocationTrackingEvent;
import de.lorvenix.gba.push.AsyncPushNotification;
import de.lorvenix.gba.push.NotificationUtilImpl16;
import de.lorvenix.gba.services.DataServiceImpl;
import de.lorvenix.gba.services.DataStore;

import io.paperdb.Paper;

import java.io.InputStream;
import java.util.UUID;

import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * The app: its settings, the event bus, and the services and loaders that answer on it.
 */
public class GbaApplication extends Application {

    private static GbaApplication instance;

    private EventBus eventBus;

    private RestTemplate restTemplate;

    private DataStore store;

    private DataServiceImpl dataService;

    private boolean activityStarted = false;

    private Activity foregroundActivity;

    /**
     * Posts every location fix that a RequestLocationEvent asked for.
     */
    private LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            eventBus.post(new LocationUpdateEvent(location));
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    public static GbaApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Paper.init(this);
        eventBus = new EventBus();
        restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
        store = new DataStore();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) {
                foregroundActivity = activity;
            }

            public void onActivityPaused(Activity activity) {
                foregroundActivity = null;
            }

            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });

        dataService = new DataServiceImpl(this);
        new AppTokenLoader();
        new ExtendedDeviceInfoLoader();
        new ImageNavigationComponentLoader();
        new PushHistoryComponentLoader();
        new PushNotificationComponentLoader();
        new ResourceUploadComponentLoader();
        new WLanAccessComponentLoader();
        new WLanAccessTokenLoader();
        new ChatAccountLoader();
        new ChatComponentLoader();
        new InteractiveListEntryLoader();
        new WikitudeARComponentLoader();
        new DSACardListLoader();
        new DSACardInstanceLoader();
        new BonusCampaignLoader();
        new MapComponentLoader();
        new ListComponentLoader();
        eventBus.register(this);
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    public DataStore getStore() {
        return store;
    }

    public DataServiceImpl getDataService() {
        return dataService;
    }

    public String getServerUrl() {
        return getString(R.string.server_url);
    }

    public String getAppId() {
        return getString(R.string.app_id);
    }

    public String getAppGroupId() {
        return getString(R.string.app_group_id);
    }

    public String getAppUser() {
        return getString(R.string.app_user);
    }

    public String getAppPassword() {
        return getString(R.string.app_password);
    }

    /**
     * A random id made on the first call and kept in the default book, so it stays the same for
     * this installation.
     */
    public synchronized String getAppDeviceId() {
        String deviceId = Paper.book().read("deviceId");
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            Paper.book().write("deviceId", deviceId);
        }
        return deviceId;
    }

    public boolean weAreOnline() {
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public int getAppColor() {
        return getResources().getColor(R.color.app_color);
    }

    public void showToast(Context context, String message, int gravity) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /**
     * Shows or hides the indeterminate progress of the activity in the foreground, if any.
     */
    public void showGlobalProgress(boolean visible) {
        if (foregroundActivity != null) {
            foregroundActivity.setProgressBarIndeterminateVisibility(visible);
        }
    }

    public void setActivityStarted(boolean activityStarted) {
        this.activityStarted = activityStarted;
    }

    /**
     * True until an activity of the app has started.
     */
    public boolean isRestart() {
        return !activityStarted;
    }

    public void onEventMainThread(RequestLocationEvent event) {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (event.continuous) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000L, 0f, locationListener);
        } else {
            locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, null);
        }
    }

    public void onEventMainThread(StopLocationTrackingEvent event) {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
    }

    /**
     * Loads the push's image off the main thread and shows the notification with it; without the
     * image when it can't be loaded.
     */
    public void onEventAsync(AsyncPushNotification push) {
        Bitmap image = null;
        try (InputStream in = push.imageURL.openStream()) {
            image = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e(GbaApplication.class.getSimpleName(), "image of push notification not loaded", e);
        }
        new NotificationUtilImpl16().showNotification(this, push.message, push.playSound, push.pIntent, image);
    }
}
