/*
 * Stand-in for the DH Bluetooth-lock SDK (com.dh.bluelock.imp): the base of the callbacks
 * BlueLockPub reports through; every callback does nothing unless overridden.
 */
package com.dh.bluelock.imp;

import com.dh.bluelock.object.LEDevice;

public abstract class BlueLockPubCallBackBase {

    /** A lock was found by a scan. */
    public void scanDeviceCallBack(LEDevice device, int reason, int status) {
    }

    /** The scan ended. */
    public void scanDeviceEndCallBack(int status) {
    }

    /** The outcome of opening a lock: status 0 opened (deviceInfos: its id), else an error. */
    public void openCloseDeviceCallBack(int status, int reason, String... deviceInfos) {
    }

    /** A lock was let go. */
    public void disconnectDeviceCallBack(int reason, int status) {
    }
}
