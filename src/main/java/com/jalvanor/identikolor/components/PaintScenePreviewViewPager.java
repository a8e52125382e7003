package com.jalvanor.identikolor.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the scene previews whose swiping can be switched off (pages then change only from
 * code), so touches reach the page itself, as in the photo editor.
 */
public class PaintScenePreviewViewPager extends ViewPager {

    private boolean enabledSwipe = true;

    public PaintScenePreviewViewPager(Context context) {
        super(context);
    }

    public PaintScenePreviewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnabledSwipe(boolean enabledSwipe) {
        this.enabledSwipe = enabledSwipe;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return enabledSwipe && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return enabledSwipe && super.onTouchEvent(event);
    }
}
