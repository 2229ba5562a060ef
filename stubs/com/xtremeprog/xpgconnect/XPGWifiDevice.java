/*
 * Stand-in for a device of the Wi-Fi device SDK (see XPGWifiSDK). It emulates no heater: it keeps
 * what the app writes, and its device side (getWrittenFrames, report, goOffline) is driven by hand.
 */
package com.xtremeprog.xpgconnect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XPGWifiDevice {

    private final String did;
    private final String passcode;
    private final String productName;
    private boolean online = true;
    private boolean connected;
    private boolean answering = true;
    /** uid of each user bound to this device, with that user's remark. */
    private final Map<String, String> bindings = new HashMap<String, String>();
    private final List<String> writtenFrames = new ArrayList<String>();
    private XPGWifiDeviceListener listener;

    XPGWifiDevice(String did, String passcode, String productName) {
        this.did = did;
        this.passcode = passcode;
        this.productName = productName;
    }

    public String getDid() {
        return did;
    }

    public String getPasscode() {
        return passcode;
    }

    public String getProductName() {
        return productName;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isBind(String uid) {
        return bindings.containsKey(uid);
    }

    void bind(String uid, String remark) {
        bindings.put(uid, remark);
    }

    void unbind(String uid) {
        bindings.remove(uid);
    }

    public void setListener(XPGWifiDeviceListener listener) {
        this.listener = listener;
    }

    /** Connects a bound user whose token is valid to an online device; answers 0, else -1. */
    public void login(String uid, String token) {
        if (!answering) return;
        connected = online && isBind(uid) && XPGWifiSDK.sharedInstance().isValidToken(uid, token);
        if (listener != null) listener.didLogin(this, connected ? 0 : -1);
    }

    public void disconnect() {
        connected = false;
        if (listener != null) listener.didDisconnected(this);
    }

    /** A frame reaches the device only while the app is connected to it. */
    public void write(String json) {
        if (connected) writtenFrames.add(json);
    }

    // The device's side.

    public List<String> getWrittenFrames() {
        return writtenFrames;
    }

    /** Sends a data report (the JSON the device sends) to the connected app. */
    public void report(String json) {
        if (!connected || listener == null) return;
        ConcurrentHashMap<String, Object> dataMap = new ConcurrentHashMap<String, Object>();
        dataMap.put("data", json);
        listener.didReceiveData(this, dataMap, 0);
    }

    /** The device stays listed online but answers no login request. */
    public void stopAnswering() {
        answering = false;
    }

    public void goOffline() {
        online = false;
        if (connected) disconnect();
    }
}
