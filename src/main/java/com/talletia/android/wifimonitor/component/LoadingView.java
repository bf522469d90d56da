/*
 * Full-screen loading overlay: a RelativeLayout with a background and a centered spinner. show()
 * adds it to the activity's content FrameLayout and hide() removes it. Both touch methods return
 * true, so the overlay takes every touch while shown and views beneath get none. Only the Activity
 * constructor calls init; a view built by the XML constructor needs init before show, hide or
 * layout.
 */
package com.talletia.android.wifimonitor.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.talletia.android.wifimonitor.R;

public class LoadingView extends RelativeLayout {
    private FrameLayout layout;
    private ProgressBar bar;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Activity activity) {
        super(activity);
        this.init(activity);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    public void init(Activity activity) {
        this.setBackgroundResource(R.drawable.loading);
        layout = (FrameLayout) activity.findViewById(android.R.id.content);
        bar = new ProgressBar(activity, null, android.R.attr.progressBarStyle);
        this.addView(bar);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Example: a 1080x1920 area gives a side of 108, left 486, right 594, top 906 and bottom
        // 1014.
        int w = r - l;
        int h = b - t;

        // 进度条为正方形，边长为宽度的1/10，居中放置
        int pb_w = w / 10;
        int pb_l = (w - pb_w) / 2;
        int pb_r = pb_l + pb_w;

        int pb_t = (h - pb_w) / 2;
        int pb_b = pb_t + pb_w;

        bar.layout(pb_l, pb_t, pb_r, pb_b);
    }

    public void show() {
        // Adding the view while it already has a parent throws IllegalStateException, so show must
        // not run twice without a hide in between.
        layout.addView(this);
    }

    public void hide() {
        layout.removeView(this);
    }
}
