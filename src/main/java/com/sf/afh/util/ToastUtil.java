/*
 * Shows msg as a long toast, using AFHApplication.getContext().
 */
package com.sf.afh.util;

import android.widget.Toast;

import com.sf.afh.AFHApplication;

public class ToastUtil {

	public static void showToast(final CharSequence msg){
		Toast.makeText(AFHApplication.getContext(), msg, Toast.LENGTH_LONG).show();
	}
}
