/*
 * Supplies the device's extended info from a Paper cache, refreshing it by registering this device
 * with the server. loadComponent returns the cached value unless the event asks for a refresh, and
 * when offline it returns the cache, which may be null. Otherwise reloadOnline PUTs a DeviceInfo
 * built from the app ids, the push token and Build fields, then caches and returns the server's
 * reply. The constructor records itself as the shared instance.
 */
package de.lorvenix.gba.component.loaders;

import android.os.Build;

import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.DeviceInfo;
import de.lorvenix.portal.dto.ExtendedDeviceInfo;

import io.paperdb.Paper;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class ExtendedDeviceInfoLoader extends AbstractComponentLoader<ExtendedDeviceInfo> {

    /**
     * Read only when reloadOnline builds its request, so a token assigned later goes out with the
     * next online reload; until it is assigned, null is sent.
     */
    public static String pushToken;

    public static ExtendedDeviceInfoLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Holds the most recently constructed loader; getInstance returns null before any loader has
     * been constructed.
     */
    static ExtendedDeviceInfoLoader INSTANCE;

    public ExtendedDeviceInfoLoader() {
        super(ExtendedDeviceInfo.class);
        INSTANCE = this;
    }

    @Override
    public ExtendedDeviceInfo loadComponent(LoadComponentEvent event) {
        String url = getRestAPIUrl("connected_v2");
        boolean forceRefresh = event.needsRefresh;
        ExtendedDeviceInfo extDeviceInfo = Paper.book().read("extDeviceInfo");

        if(!forceRefresh && extDeviceInfo != null) {
            return extDeviceInfo;
        }
        //immer mal versuchen online zu laden
        if(!application.weAreOnline()) {
            //komplett offline, dann gehen wir halt mit dem was wir haben
            return extDeviceInfo;
        }
        return reloadOnline(url);
    }

    private ExtendedDeviceInfo reloadOnline(String url) {
        // update Token and "last login" info
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setAppId(application.getAppId());
        deviceInfo.setAosPushToken(pushToken);
        deviceInfo.setDeviceId(application.getAppDeviceId());
        deviceInfo.setClearCache(false);

        deviceInfo.setDeviceModel(Build.MODEL);
        deviceInfo.setDeviceName(Build.DEVICE);
        deviceInfo.setOsVersion(Build.VERSION.RELEASE);
        // For example, SDK level 33 with release "13" gives "Android 33 (13)".
        deviceInfo.setDeviceSystem("Android " + Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")");

        ExtendedDeviceInfo payload = new ExtendedDeviceInfo();
        payload.deviceInfo = deviceInfo;
        HttpEntity<ExtendedDeviceInfo> entity = new HttpEntity<>(payload, getHttpSecurityCredentials());
        ResponseEntity<ExtendedDeviceInfo> response = restTemplate.exchange(url, HttpMethod.PUT, entity, ExtendedDeviceInfo.class);
        ExtendedDeviceInfo newExtDeviceInfo = response.getBody();

        //in paper cachen
        Paper.book().write("extDeviceInfo", newExtDeviceInfo);
        return newExtDeviceInfo;
    }

}
