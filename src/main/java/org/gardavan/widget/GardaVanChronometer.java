/*
 * Chronometer that can pause and resume without losing time: stop stores the elapsed milliseconds
 * and start moves the base back by that amount. reset zeroes the stored time and optionally starts
 * again. All three share one lock, and isRunning records whether time is counting.
 */
package org.gardavan.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;

public class GardaVanChronometer extends Chronometer
{
    private long elapsedTime;
    private Object synchronizedLock;
    private boolean isRunning;

    public GardaVanChronometer(Context context) {
        this(context, null);
    }

    public GardaVanChronometer(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public GardaVanChronometer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        synchronizedLock=new Object();
        isRunning=false;
        reset(false);
    }

    @Override
    public void start() {
        synchronized (synchronizedLock) {
            // E.g. with 5000 ms stored, the base is set 5 s in the past, so the display resumes at
            // 0:05.
            setBase(SystemClock.elapsedRealtime() - elapsedTime);
            super.start();
            isRunning=true;
        }
    }

    public void reset(boolean autoStart)
    {
        synchronized (synchronizedLock) {
            this.stop();
            this.elapsedTime=0;
            setBase(SystemClock.elapsedRealtime());
            if(autoStart)
                this.start();
        }
    }

    @Override
    public void stop() {
        synchronized (synchronizedLock) {
            // Only a running clock adds time, so a second stop does not overwrite elapsedTime with
            // the time since the old base.
            if(isRunning)
                elapsedTime=SystemClock.elapsedRealtime()-getBase();
            super.stop();
            isRunning=false;
        }
    }

    public long stopAndReturnElapsedTime(){
        this.stop();
        // Milliseconds counted across all runs since the last reset.
        return elapsedTime;
    }
}
