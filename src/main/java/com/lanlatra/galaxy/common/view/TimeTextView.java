/*
 * Each run shows the remaining seconds as days, hours, minutes and seconds. While the count is
 * above 0, it lowers the count by one and posts itself again one second later. Leaving the window
 * removes the pending post.
 */
package com.lanlatra.galaxy.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanlatra.galaxy.R;

/**
 * Counts down the seconds given to setTimes once run is called, showing the time left each second
 * until it reaches 0.
 */
public class TimeTextView extends TextView implements Runnable {

    private int times;
    private boolean running;

    public TimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public boolean isRun() {
        return running;
    }

    @Override
    public void run() {
        // A count of 0 or below shows all zeros, clears running and posts no more runs.
        running = times > 0;
        int left = Math.max(times, 0);
        // For example, 90061 seconds splits into 1 day, 1 hour, 1 minute and 1 second.
        setText(getContext().getString(R.string.core_time_left, left / 86400, left % 86400 / 3600, left % 3600 / 60, left % 60));
        if (running) {
            times--;
            postDelayed(this, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this, the posted runnable could keep updating the view after it has gone.
        removeCallbacks(this);
        running = false;
        super.onDetachedFromWindow();
    }
}
