/*
 * Accepts only 11-digit strings starting 13, 15 or 18.
 */
package com.sf.afh.util;

public class PhoneUtil {

    //不支持2*
    public static boolean isValidPhone(String source) {
    	if(source.matches("^[1][358]\\d{9}$"))
    		return true;
    	return false;
    }
}
