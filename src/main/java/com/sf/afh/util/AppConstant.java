package com.sf.afh.util;

/**
 * Static methods in an interface need Java 8 or later.
 */
public interface AppConstant {

	/**
	 * Typed Object, so callers get ":" through concatenation or toString().
	 */
	public static final Object SEPARATOR = createSeparator();

	public static Object createSeparator() {
		return ":";
	}
}
