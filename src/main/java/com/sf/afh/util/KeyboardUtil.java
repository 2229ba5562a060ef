/*
 * Hides the soft keyboard when a touch lands outside all of the given views, and can toggle the
 * keyboard. The touch's raw screen coordinates are compared with each view's bounds from
 * getLocationOnScreen, so both use the same screen frame.
 */
package com.sf.afh.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.Arrays;

public class KeyboardUtil {


	/**
	 * @param context
	 * @param event
	 * @param views
	 * 在触屏控件外调用以隐藏键盘
	 */
	public static void hideKeyboardOnTouchOutside(final Context context, final MotionEvent event, View... views) {
        // Iterables.any stops at the first view that contains the touch, so eventOutside is true
        // only when no view does.
        boolean eventOutside = !Iterables.any(Arrays.asList(views), new Predicate<View>() {
            public boolean apply(View v) {
                return isTouchInside(event, v);
            }
        });
        // The first view only supplies the window token, so views must not be empty or views[0]
        // throws.
        if(eventOutside) hideKeyboard(context, views[0]);
    }

    public static void hideKeyboard(Context context, View view){
        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static boolean isTouchInside(MotionEvent event, View view){
        int[] xy = new int[]{0, 0};
        view.getLocationOnScreen(xy);

        int topY = xy[1];
        int bottomY = topY + view.getHeight();
        int leftX = xy[0];
        int rightX = leftX + view.getWidth();

        // Comparisons are strict, so edges count as outside. For a view at x=100 with width 50,
        // only 100 < x < 150 is inside; x=100 is not.
        if ((event.getRawX() > leftX && event.getRawX() < rightX)
                && (event.getRawY() > topY && event.getRawY() < bottomY)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param context
     * 呼出键盘
     */
    public static void toggleKeyboard(Context context){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Passing 0 as the show flags lets the call show the keyboard when hidden or hide it when
        // shown.
        imm.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
