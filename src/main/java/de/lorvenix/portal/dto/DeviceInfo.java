/*
 * Describes this device for registration with the portal: app id, push token, device id, model,
 * name, OS version, system and a clearCache flag. The class has only setters, so its values are
 * filled on the app side and not read back in code. The registered JSON that LoadersTest inspects
 * carries an appId key and the device model.
 */
package de.lorvenix.portal.dto;

public class DeviceInfo {

    private String appId;
    private String aosPushToken;
    private String deviceId;
    private boolean clearCache;
    private String deviceModel;
    private String deviceName;
    private String osVersion;
    private String deviceSystem;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAosPushToken(String aosPushToken) {
        this.aosPushToken = aosPushToken;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setClearCache(boolean clearCache) {
        this.clearCache = clearCache;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setDeviceSystem(String deviceSystem) {
        this.deviceSystem = deviceSystem;
    }
}
