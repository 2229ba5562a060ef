/*
 * Small working replacement for the SlidingMenu library's view, which no registry serves; only
 * the members the app calls. Attached to an activity it takes the activity's content and lays the
 * menu over it from the left, leaving the behind offset of the content uncovered. showMenu() opens
 * the menu; a tap on the uncovered content closes it. It has no swiping, shadow or fading.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int SLIDING_CONTENT = 1;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    /** The menu and, at its right, the part of the content it leaves uncovered. */
    private final LinearLayout menuRow;
    private final FrameLayout menuFrame;
    private final View uncoveredContent;
    private OnOpenListener openListener;
    private OnCloseListener closeListener;

    public SlidingMenu(Context context) {
        super(context);
        menuFrame = new FrameLayout(context);
        uncoveredContent = new View(context);
        uncoveredContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent();
            }
        });
        menuRow = new LinearLayout(context);
        menuRow.addView(menuFrame, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        menuRow.addView(uncoveredContent, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
        menuRow.setVisibility(GONE);
        addView(menuRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The menu always comes from the left. */
    public void setMode(int mode) {
    }

    /** The menu opens by showMenu() only. */
    public void setTouchModeAbove(int mode) {
    }

    public void setShadowWidth(int width) {
    }

    public void setShadowDrawable(int resId) {
    }

    public void setFadeDegree(float degree) {
    }

    public void setBehindOffset(int offset) {
        uncoveredContent.getLayoutParams().width = offset;
        uncoveredContent.requestLayout();
    }

    /**
     * slideStyle is ignored, and the content view's children are always moved; the SlidingMenu
     * library instead wraps the whole window decor view for SLIDING_WINDOW.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            addView(child, 0);
        }
        content.addView(this);
    }

    public void setMenu(int layoutId) {
        LayoutInflater.from(getContext()).inflate(layoutId, menuFrame, true);
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    /**
     * The menu appears at once, where the library slides it in with an animation.
     */
    public void showMenu() {
        menuRow.setVisibility(VISIBLE);
        if (openListener != null) openListener.onOpen();
    }

    private void showContent() {
        menuRow.setVisibility(GONE);
        if (closeListener != null) closeListener.onClose();
    }
}
