/*
 * Stand-in for the Wi-Fi device SDK (com.xtremeprog.xpgconnect), which no registry serves. It
 * plays, in memory, the cloud's sign-in service and the local network of devices that the app
 * drives: users, verify codes, tokens, devices and bindings. It answers the listener at once, on
 * the caller's thread. The SMS with a verify code (and the mail of a password reset) is a line of
 * the log under the tag "XPGWifiSDK".
 */
package com.xtremeprog.xpgconnect;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class XPGWifiSDK {

    public enum XPGWifiLogLevel {
        XPGWifiLogLevelError, XPGWifiLogLevelAll
    }

    public enum XPGWifiConfigureMode {
        XPGWifiConfigureModeSoftAP, XPGWifiConfigureModeAirLink
    }

    private static final int ERROR_LOGIN = -1;
    private static final int ERROR_VERIFY_CODE = -2;
    private static final int ERROR_USER_EXISTS = -3;
    private static final int ERROR_TOKEN = -4;
    private static final int ERROR_DEVICE = -5;

    private static final String TAG = "XPGWifiSDK";
    private static XPGWifiSDK instance;

    private XPGWifiSDKListener listener;
    private XPGWifiLogLevel logLevel = XPGWifiLogLevel.XPGWifiLogLevelError;
    private final Random random = new Random();
    /** Users by account (phone or mail). */
    private final Map<String, User> users = new HashMap<String, User>();
    /** The token of each signed-in uid. */
    private final Map<String, String> tokens = new HashMap<String, String>();
    /** The code last sent to each phone. */
    private final Map<String, String> verifyCodes = new HashMap<String, String>();
    /** Every device put on the network. */
    private final List<XPGWifiDevice> devices = new ArrayList<XPGWifiDevice>();

    private static class User {
        final String uid = UUID.randomUUID().toString();
        String password;
    }

    public static synchronized XPGWifiSDK sharedInstance() {
        if (instance == null) instance = new XPGWifiSDK();
        return instance;
    }

    public void setListener(XPGWifiSDKListener listener) {
        this.listener = listener;
    }

    public void setLogLevel(XPGWifiLogLevel logLevel) {
        this.logLevel = logLevel;
    }

    private void trace(String message) {
        if (logLevel == XPGWifiLogLevel.XPGWifiLogLevelAll) Log.d(TAG, message);
    }

    // Accounts

    public void requestSendVerifyCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        verifyCodes.put(phone, code);
        Log.i(TAG, "SMS to " + phone + ": verify code " + code);
        if (listener != null) listener.didRequestSendVerifyCode(0, "");
    }

    public void registerUserByPhoneAndCode(String phone, String password, String code) {
        trace("registerUserByPhoneAndCode " + phone);
        if (!takeVerifyCode(phone, code)) {
            if (listener != null) listener.didRegisterUser(ERROR_VERIFY_CODE, "验证码错误", "", "");
            return;
        }
        register(phone, password);
    }

    public void registerUserByEmail(String email, String password) {
        trace("registerUserByEmail " + email);
        register(email, password);
    }

    private void register(String account, String password) {
        if (users.containsKey(account)) {
            if (listener != null) listener.didRegisterUser(ERROR_USER_EXISTS, "该账号已注册", "", "");
            return;
        }
        User user = new User();
        user.password = password;
        users.put(account, user);
        if (listener != null) listener.didRegisterUser(0, "", user.uid, signIn(user.uid));
    }

    public void userLoginWithUserName(String account, String password) {
        trace("userLoginWithUserName " + account);
        User user = users.get(account);
        if (user == null || !user.password.equals(password)) {
            if (listener != null) listener.didUserLogin(ERROR_LOGIN, "用户名或密码错误", "", "");
            return;
        }
        if (listener != null) listener.didUserLogin(0, "", user.uid, signIn(user.uid));
    }

    /** An anonymous user has a uid and a token, but no account to log in with again. */
    public void userLoginAnonymous() {
        trace("userLoginAnonymous");
        User user = new User();
        if (listener != null) listener.didUserLogin(0, "", user.uid, signIn(user.uid));
    }

    public void userLogout(String uid) {
        trace("userLogout " + uid);
        tokens.remove(uid);
    }

    public void changeUserPasswordByCode(String phone, String code, String newPassword) {
        trace("changeUserPasswordByCode " + phone);
        User user = users.get(phone);
        if (user != null && takeVerifyCode(phone, code)) user.password = newPassword;
    }

    public void changeUserPassword(String account, String oldPassword, String newPassword) {
        trace("changeUserPassword " + account);
        User user = users.get(account);
        if (user != null && user.password.equals(oldPassword)) user.password = newPassword;
    }

    /** Resets the password to a new one, sent by mail. */
    public void changeUserPasswordByEmail(String email) {
        trace("changeUserPasswordByEmail " + email);
        User user = users.get(email);
        if (user == null) return;
        user.password = String.format("%08d", random.nextInt(100000000));
        Log.i(TAG, "Mail to " + email + ": new password " + user.password);
    }

    private boolean takeVerifyCode(String phone, String code) {
        if (code == null || !code.equals(verifyCodes.get(phone))) return false;
        verifyCodes.remove(phone);
        return true;
    }

    private String signIn(String uid) {
        String token = UUID.randomUUID().toString();
        tokens.put(uid, token);
        return token;
    }

    boolean isValidToken(String uid, String token) {
        return token != null && token.equals(tokens.get(uid));
    }

    // Devices

    /** AirLink and SoftAP alike put a new device, bound to nobody, on the network. */
    public void setDeviceWifi(String ssid, String password, XPGWifiConfigureMode mode, int timeoutSeconds) {
        // The ssid, password and timeoutSeconds are ignored, and every call succeeds at once with
        // a newly numbered device, whereas the real SDK hands the credentials to a physical device
        // over the air.
        trace("setDeviceWifi " + ssid + " " + mode);
        int number = devices.size() + 1;
        XPGWifiDevice device = new XPGWifiDevice(String.format("did%04d", number),
                String.format("%08d", random.nextInt(100000000)), "device" + number);
        devices.add(device);
        if (listener != null) listener.didSetDeviceWifi(0, device);
    }

    /** The devices online on the network and those bound to the user. */
    public void getBoundDevices(String uid, String token, String productKey) {
        // The productKey is ignored, so devices of every product are listed, while the real SDK
        // lists only the devices of that product key.
        trace("getBoundDevices " + uid);
        List<XPGWifiDevice> found = new ArrayList<XPGWifiDevice>();
        if (!isValidToken(uid, token)) {
            if (listener != null) listener.didDiscovered(ERROR_TOKEN, found);
            return;
        }
        for (XPGWifiDevice device : devices) {
            if (device.isOnline() || device.isBind(uid)) found.add(device);
        }
        if (listener != null) listener.didDiscovered(0, found);
    }

    /** Binds the device, or sets the remark of a bound one. */
    public void bindDevice(String uid, String token, String did, String passcode, String remark) {
        trace("bindDevice " + did);
        XPGWifiDevice device = findDevice(uid, token, did, passcode);
        if (device == null) {
            if (listener != null) listener.didBindDevice(ERROR_DEVICE, "绑定失败", did);
            return;
        }
        device.bind(uid, remark);
        if (listener != null) listener.didBindDevice(0, "", did);
    }

    public void unbindDevice(String uid, String token, String did, String passcode) {
        trace("unbindDevice " + did);
        XPGWifiDevice device = findDevice(uid, token, did, passcode);
        if (device != null) device.unbind(uid);
    }

    /** @return the device with that did and passcode, or null, also for a token not the user's */
    private XPGWifiDevice findDevice(String uid, String token, String did, String passcode) {
        if (!isValidToken(uid, token)) return null;
        for (XPGWifiDevice device : devices) {
            if (device.getDid().equals(did) && device.getPasscode().equals(passcode)) return device;
        }
        return null;
    }
}
