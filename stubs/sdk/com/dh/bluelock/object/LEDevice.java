/*
 * Stand-in for the DH Bluetooth-lock SDK (com.dh.bluelock.object): a lock, by its id, its
 * password and its signal strength.
 */
package com.dh.bluelock.object;

public class LEDevice {

    private String deviceId;
    private String devicePsw;
    private int rssi;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDevicePsw() {
        return devicePsw;
    }

    public void setDevicePsw(String devicePsw) {
        this.devicePsw = devicePsw;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
