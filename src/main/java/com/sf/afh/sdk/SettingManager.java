/*
 * Each getter reads and each setter writes one key of a private preferences file, so every
 * instance made on the same context sees the same values.
 */
package com.sf.afh.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's uid, token, name and password, kept in preferences.
 */
public class SettingManager {

	private final SharedPreferences prefs;

	public SettingManager(Context context) {
		prefs = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
	}

	/**
	 * An empty string rather than null before any uid is stored, unlike getUserName.
	 */
	public String getUid() {
		return prefs.getString("uid", "");
	}

	public void setUid(String uid) {
		put("uid", uid);
	}

	public String getToken() {
		return prefs.getString("token", "");
	}

	public void setToken(String token) {
		put("token", token);
	}

	/**
	 * @return null until a user name is set
	 */
	public String getUserName() {
		return prefs.getString("user_name", null);
	}

	public void setUserName(String userName) {
		put("user_name", userName);
	}

	public void setPassword(String password) {
		put("password", password);
	}

	private void put(String key, String value) {
		// commit writes synchronously, so the value is stored before the setter returns.
		prefs.edit().putString(key, value).commit();
	}
}
