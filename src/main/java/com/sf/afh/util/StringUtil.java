/*
 * Blank checks treat null and whitespace-only strings as blank. getString fills a resource
 * string's format placeholders with args.
 */
package com.sf.afh.util;

import android.content.Context;

import java.util.regex.Pattern;

public final class StringUtil {

	private static final Pattern WHITESPACE = Pattern.compile("\\s+");
	private static final Pattern DIGITS = Pattern.compile("[0-9]*");
	
	public static boolean isNotBlank(final String str) {
		return str != null && !"".equalsIgnoreCase(str.trim()) ;
	}
	
	public static boolean isBlank(final String str) {
		return !StringUtil.isNotBlank(str);
	}
	
	
	public static String getString(final Context context, final int id, final Object ... args){
		// toString() turns the resource text into a plain string before String.format fills the
		// placeholders.
		return String.format(context.getResources().getText(id).toString(), args);
	}

}
