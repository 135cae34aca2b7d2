/*
 * Wraps one Lifecycle.State in a public, mutable field so it travels as a single object.
 */
package com.mimelor.hudnav.eventbus;

import android.arch.lifecycle.Lifecycle;

public class MapboxActivityLifecycleEvent {
    public Lifecycle.State state;

    public MapboxActivityLifecycleEvent(Lifecycle.State state) {
        this.state = state;
    }
}
