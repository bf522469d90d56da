/*
 * Shows a small red, rounded count label pinned to the top right corner of another view. The
 * constructor styles the badge, then replaces the target in its parent with a new FrameLayout at
 * the same index and with the same layout params. That FrameLayout holds the target and then the
 * badge, so the badge draws above it. show and hide toggle visibility, and setImageMargin offsets
 * the badge inside that FrameLayout.
 */
package com.talletia.android.wifimonitor.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small count badge drawn over the top right corner of a target view. The target is wrapped in a
 * FrameLayout in its own parent, so callers never add the badge to a layout themselves.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(10);
        setGravity(Gravity.CENTER);
        setPadding(SysApplication.dipTopx(4), 0, SysApplication.dipTopx(4), 0);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(SysApplication.dipTopx(8));
        background.setColor(Color.RED);
        setBackground(background);
        // Starts hidden, so a new badge shows nothing until show is called.
        setVisibility(View.GONE);

        // A target without a parent is left untouched, and the badge is then placed in no layout
        // at all.
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout container = new FrameLayout(context);
            // The container takes the target's index and params, so the parent still lays out a
            // view in the same place.
            parent.addView(container, index, params);
            container.addView(target, new FrameLayout.LayoutParams(params.width, params.height));
            // Added after the target, so it is drawn on top.
            container.addView(this, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.RIGHT));
        }
    }

    /**
     * Moves the badge in from the target's top right corner by the given dp.
     */
    public void setImageMargin(int horizontal, int vertical) {
        // The params are FrameLayout params only once the constructor has placed the badge;
        // without a parent they stay null and this does nothing. Example: (4, 2) gives a right
        // margin of 4 dp and a top margin of 2 dp.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        if (params != null) {
            params.setMargins(0, SysApplication.dipTopx(vertical), SysApplication.dipTopx(horizontal), 0);
            setLayoutParams(params);
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
