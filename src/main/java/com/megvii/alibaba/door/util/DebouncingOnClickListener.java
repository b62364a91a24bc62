/*
 * Forwards a click to onNoDoubleClick, then ignores further clicks until a delayed runnable clears
 * isClick, 50 ms later by default.
 */
package com.megvii.alibaba.door.util;

import android.os.Handler;
import android.view.View;

public abstract class DebouncingOnClickListener implements View.OnClickListener {

    public static final int MIN_CLICK_DELAY_TIME = 50;

    private boolean isClick;

    private int mClickDelayTime = MIN_CLICK_DELAY_TIME;

    /**
     * Bound to the constructing thread's Looper, so the listener must be created on a thread that
     * has one.
     */
    private Handler mHandler = new Handler();

    public DebouncingOnClickListener() {
        super();
        isClick = false;
    }

    @Override
    public void onClick(View v) {
        if (!isClick) {
            isClick = true;
            onNoDoubleClick(v);
            mHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            isClick = false;
                        }
                    }, mClickDelayTime);
        }
    }

    public void setClickDelayTime(int clickDelayTime) {
        mClickDelayTime = clickDelayTime;
    }

    public abstract void onNoDoubleClick(View v);

}
