// Stand-in for the TapAd SDK's EventReporter: keeps each report it is given, for tests to read.
package com.tapsdk.tapad;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventReporter {
    private static final EventReporter INSTANCE = new EventReporter();

    /** One report: its event id and a copy of its fields as they were when reported. */
    public static final class Report {
        public final int eventId;
        public final Map<String, Object> params;

        Report(int eventId, Map<String, Object> params) {
            this.eventId = eventId;
            this.params = params;
        }
    }

    public final List<Report> reports = new CopyOnWriteArrayList<>();

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public void report(int eventId, Map<String, Object> params) {
        reports.add(new Report(eventId, new HashMap<>(params)));
    }
}
