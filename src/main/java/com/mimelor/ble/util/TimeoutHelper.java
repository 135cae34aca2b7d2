/*
 * Keeps at most one pending timeout on the main looper: setNewTimeout replaces any earlier one,
 * cancelTimeout drops it, and when it fires the listener's onTimeout runs on the main thread.
 */
package com.mimelor.ble.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class TimeoutHelper implements Handler.Callback {
    private static final int MSG_TIMEOUT = 0;
    private TimeoutListener timeoutListener;
    private Handler handler;

    public interface TimeoutListener {
        void onTimeout();
    }

    public TimeoutHelper(TimeoutListener listener) {
        timeoutListener = listener;
        handler = new Handler(Looper.getMainLooper(), this);
    }

    public void setNewTimeout(long timeoutMillion) {
        cancelTimeout();
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, timeoutMillion);
    }

    public void cancelTimeout() {
        handler.removeMessages(MSG_TIMEOUT);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_TIMEOUT:
                timeoutListener.onTimeout();
                break;
            default:
        }
        // Returning true marks the message as handled, so the Handler does nothing further with
        // it.
        return true;
    }
}
