/*
 * Holds the shared separator constant, a colon, for the app.
 */
package com.sf.afh.util;

public interface AppConstant {

	public static final String SEPARATOR = ":";
}
