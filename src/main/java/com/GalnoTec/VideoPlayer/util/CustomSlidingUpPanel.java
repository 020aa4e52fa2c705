/*
 * A sliding-up panel that cannot be dragged by touch; a touch on it while expanded collapses it
 * instead.
 */
package com.GalnoTec.VideoPlayer.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class CustomSlidingUpPanel extends SlidingUpPanelLayout {


    public CustomSlidingUpPanel(Context context, AttributeSet attrs) {

        super(context, attrs);

    }

    @Override

    public boolean onInterceptTouchEvent(MotionEvent ev) {

        return false; // disable dragging by touch panel

    }

    @Override

    public boolean onTouchEvent(MotionEvent ev) {

        if (getPanelState() == PanelState.EXPANDED) {

            setPanelState(PanelState.COLLAPSED);

        }

        // Returning false leaves the touch unconsumed, so the later events of that gesture are not
        // delivered here.
        return false;

    }

}
