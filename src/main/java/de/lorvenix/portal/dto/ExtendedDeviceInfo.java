/*
 * Wraps a DeviceInfo; LoadersTest expects it to be cached under extDeviceInfo.
 */
package de.lorvenix.portal.dto;

public class ExtendedDeviceInfo {

    public DeviceInfo deviceInfo;
}
