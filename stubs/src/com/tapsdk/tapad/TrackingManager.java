// Stand-in for the TapAd SDK's TrackingManager: keeps each event it is given, for tests to read.
package com.tapsdk.tapad;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TrackingManager {
    private static final TrackingManager INSTANCE = new TrackingManager();

    /** One tracked event under its event key. */
    public static final class Tracked {
        public final String key;
        public final EventBuilder.Event event;

        Tracked(String key, EventBuilder.Event event) {
            this.key = key;
            this.event = event;
        }
    }

    public volatile boolean enabled = true;
    public final List<Tracked> tracked = new CopyOnWriteArrayList<>();

    public static TrackingManager getInstance() {
        return INSTANCE;
    }

    public void track(String key, EventBuilder.Event event) {
        tracked.add(new Tracked(key, event));
    }
}
