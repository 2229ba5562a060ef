/*
 * Static helpers over the app's private SharedPreferences, spread over three files:
 * preferences_configuration holds the temperature mode and the save-password flag,
 * preference_security holds account and login password, and preferences_mode holds one int per
 * mode key. Every setter commits at once, and every getter has a default for a missing key.
 */
package com.sf.afh.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.sf.afh.AFHApplication;
import com.sf.afh.R;

public class ConfigPreferences {

	/* 应用程序的 模式 */
	private static final String[] modeKeys = new String[] { "shu_shi_yu", "zhi_wen_gan", "er_tong_yu", "lao_ren_yu",
			 "xiao_chu_bao", "xi_yi" };

	private static Editor getEditor(String name) {
		return getPrefs(name).edit();
	}

	private static SharedPreferences getPrefs(String name) {
		// Relies on AFHApplication.getInstance() to supply the Context.
		return AFHApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * 保存 wifi 温度设置
	 * 
	 * @param model
	 */
	public static void setTemperatureModel(String model) {
		Editor editor = getEditor("preferences_configuration");
		editor.putString("temperature_model", model);
		// commit writes to storage synchronously before returning.
		editor.commit();
	}

	/**
	 * 获取 wifi 温度设置
	 * 
	 * @return 默认为 intelligent
	 */
	public static String getTemperatureModel() {
		return getPrefs("preferences_configuration")
				.getString("temperature_model",
						AFHApplication.getInstance().getString(R.string.intelligent_temperature));
	}

	/**
	 * 是否保存密码
	 * 
	 * @param savePwd
	 */
	public static void setSavePwd(boolean savePwd) {
		Editor editor = getEditor("preferences_configuration");
		editor.putBoolean("save_pwd", savePwd);
		editor.commit();
	}

	/**
	 * 是否保存过密码
	 */
	public static boolean isSavePwd() {
		return getPrefs("preferences_configuration").getBoolean("save_pwd",
				false);
	}

	/**
	 * 保存帐号
	 * 
	 * @param account
	 */
	public static void setAccount(String account) {
		Editor editor = getEditor("preference_security");
		editor.putString("account", account);
		editor.commit();
	}

	/**
	 * 获取帐号
	 */
	public static String getAccount() {
		// Returns an empty string when no account was saved.
		return getPrefs("preference_security").getString("account", "");
	}

	/**
	 * 保存登录密码
	 */
	public static void setLoginPassword(String pwd) {
		Editor editor = getEditor("preference_security");
		editor.putString("login_password", pwd);
		editor.commit();
	}

	/**
	 * 获取登录密码
	 */
	public static String getLoginPassword() {
		return getPrefs("preference_security").getString("login_password", "");
	}

	/**
	 * 获取模式的值，不同的模式有对应的值
	 * 
	 * @param index
	 */
	public static int getModeValue(int index) {
		// With six keys, indexes 0 to 5 read storage; index 6 or more returns 61 without reading.
		if (index <= modeKeys.length - 1) {
			return getPrefs("preferences_mode").getInt(modeKeys[index], 61);
		}
		return 61;
	}

	/**
	 * 保存模式的值，不同的模式有对应的值
	 * 
	 * @param index
	 * @param value
	 */
	public static void setModeValue(int index, int value) {
		// Indexes past the last key are dropped without writing anything.
		if (index <= modeKeys.length - 1) {
			Editor editor = getEditor("preferences_mode");
			editor.putInt(modeKeys[index], value);
			editor.commit();
		}
	}
}
