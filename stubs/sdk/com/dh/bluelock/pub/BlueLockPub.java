/*
 * Stand-in for the DH Bluetooth-lock SDK (com.dh.bluelock.pub): no real lock is reached.
 * bleInit answers -4 without a Bluetooth adapter, -5 when Bluetooth is off, 0 otherwise.
 * A scan (oneKeyOpenDevice) finds only the locks a test registered with registerDevice(...),
 * none otherwise. Through the added callbacks, on the main thread, it reports each found lock
 * (scanDeviceCallBack), the end of the scan (scanDeviceEndCallBack(0)), then the outcome
 * (openCloseDeviceCallBack): 0 and the lock's id when a found lock is among the keys given by
 * setLockMode(3, keys, ...) with the same password; 4 when the password differs; 11 when no
 * found lock is among the keys; -9 when no lock was found.
 */
package com.dh.bluelock.pub;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dh.bluelock.imp.BlueLockPubCallBackBase;
import com.dh.bluelock.object.LEDevice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BlueLockPub {

    /** setLockMode: the keys (locks the user may open) are given. */
    private static final int MODE_SET_KEYS = 3;
    /** setLockMode: stop scanning. */
    private static final int MODE_STOP = 4;

    private static BlueLockPub instance;
    private static final List<LEDevice> nearbyDevices = new ArrayList<LEDevice>();

    private final List<BlueLockPubCallBackBase> callBacks = new ArrayList<BlueLockPubCallBackBase>();
    private final List<LEDevice> keys = new ArrayList<LEDevice>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BlueLockPub() {
    }

    public static synchronized BlueLockPub bleLockInit(Context context) {
        if (instance == null) {
            instance = new BlueLockPub();
        }
        return instance;
    }

    /** For tests: a lock within reach from now on, with its id and password. */
    public static synchronized void registerDevice(String deviceId, String devicePsw) {
        LEDevice device = new LEDevice();
        device.setDeviceId(deviceId);
        device.setDevicePsw(devicePsw);
        device.setRssi(-60);
        nearbyDevices.add(device);
    }

    /** For tests: no lock within reach any more. */
    public static synchronized void clearDevices() {
        nearbyDevices.clear();
    }

    private static synchronized List<LEDevice> scan() {
        return new ArrayList<LEDevice>(nearbyDevices);
    }

    /** -4: no Bluetooth on this device; -5: Bluetooth is off; 0: ready. */
    public int bleInit(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return -4;
        }
        if (!adapter.isEnabled()) {
            return -5;
        }
        return 0;
    }

    public void addResultCallBack(BlueLockPubCallBackBase callBack) {
        if (callBack != null && !callBacks.contains(callBack)) {
            callBacks.add(callBack);
        }
    }

    public void removeResultCallBack(BlueLockPubCallBackBase callBack) {
        callBacks.remove(callBack);
    }

    /** Mode 3 gives the keys; mode 4 stops a scan under way. Other modes change nothing here. */
    public void setLockMode(int mode, List<LEDevice> devices, boolean flag) {
        if (mode == MODE_SET_KEYS) {
            keys.clear();
            if (devices != null) {
                keys.addAll(devices);
            }
        } else if (mode == MODE_STOP) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Scans and opens a lock the user has a key for. With a device (or an id and password)
     * given, only that lock is tried, with that key.
     */
    public void oneKeyOpenDevice(LEDevice device, String deviceId, String devicePsw) {
        if (device != null) {
            deviceId = device.getDeviceId();
            devicePsw = device.getDevicePsw();
        }
        final List<LEDevice> found = scan();
        final List<LEDevice> tryKeys = new ArrayList<LEDevice>();
        if (deviceId != null) {
            LEDevice key = new LEDevice();
            key.setDeviceId(deviceId);
            key.setDevicePsw(devicePsw);
            tryKeys.add(key);
            for (int i = found.size() - 1; i >= 0; i--) {
                if (!deviceId.equals(found.get(i).getDeviceId())) {
                    found.remove(i);
                }
            }
        } else {
            tryKeys.addAll(keys);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (LEDevice lock : found) {
                    for (BlueLockPubCallBackBase callBack : currentCallBacks()) {
                        callBack.scanDeviceCallBack(lock, 0, 0);
                    }
                }
                for (BlueLockPubCallBackBase callBack : currentCallBacks()) {
                    callBack.scanDeviceEndCallBack(0);
                }
                open(found, tryKeys);
            }
        });
    }

    private void open(List<LEDevice> found, List<LEDevice> tryKeys) {
        int status = found.isEmpty() ? -9 : 11;
        for (LEDevice lock : found) {
            for (LEDevice key : tryKeys) {
                if (lock.getDeviceId() != null && lock.getDeviceId().equals(key.getDeviceId())) {
                    if (lock.getDevicePsw() != null && lock.getDevicePsw().equals(key.getDevicePsw())) {
                        for (BlueLockPubCallBackBase callBack : currentCallBacks()) {
                            callBack.openCloseDeviceCallBack(0, 0, lock.getDeviceId());
                        }
                        return;
                    }
                    status = 4;
                }
            }
        }
        for (BlueLockPubCallBackBase callBack : currentCallBacks()) {
            callBack.openCloseDeviceCallBack(status, 0);
        }
    }

    private List<BlueLockPubCallBackBase> currentCallBacks() {
        return new ArrayList<BlueLockPubCallBackBase>(callBacks);
    }

    /**
     * A visitor code for the building's keypad: eight digits made from the arguments. No lock
     * checks it here.
     */
    public String generateVisitCodeWithIds(String id1, String id2, Date startDate, int communityCode,
                                           int buildingCode, int visitIndex, int option1, int option2) {
        String seed = id1 + "/" + id2 + "/" + (startDate.getTime() / 60000) + "/" + communityCode
                + "/" + buildingCode + "/" + visitIndex + "/" + option1 + "/" + option2;
        long code = (seed.hashCode() & 0x7fffffffL) % 100000000L;
        return String.format(Locale.US, "%08d", code);
    }
}
