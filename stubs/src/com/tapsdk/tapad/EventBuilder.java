// Stand-in for the TapAd SDK's EventBuilder: builds one tracking event from an ad's ids and fields.
package com.tapsdk.tapad;

import java.util.HashMap;
import java.util.Map;

public final class EventBuilder {

    /** One event: the ad and creative ids, the ad event, and every field and parameter given. */
    public static final class Event {
        public final String adId;
        public final String creativeId;
        public final AdEvent adEvent;
        public final Map<String, Object> fields;

        Event(String adId, String creativeId, AdEvent adEvent, Map<String, Object> fields) {
            this.adId = adId;
            this.creativeId = creativeId;
            this.adEvent = adEvent;
            this.fields = fields;
        }
    }

    private String adId;
    private String creativeId;
    private AdEvent adEvent;
    private final Map<String, Object> fields = new HashMap<>();

    public EventBuilder withAdId(String adId) {
        this.adId = adId;
        return this;
    }

    public EventBuilder withCreativeId(String creativeId) {
        this.creativeId = creativeId;
        return this;
    }

    public EventBuilder withEvent(AdEvent event) {
        this.adEvent = event;
        return this;
    }

    public EventBuilder withField(Object value, String name) {
        fields.put(name, value);
        return this;
    }

    public EventBuilder withParams(Map<?, ?> params) {
        for (Map.Entry<?, ?> e : params.entrySet()) {
            fields.put(String.valueOf(e.getKey()), e.getValue());
        }
        return this;
    }

    public Event build() {
        return new Event(adId, creativeId, adEvent, new HashMap<>(fields));
    }
}
