/*
 * Holds a SourceHandle as a SourceRegistry.SourceListener and overrides no methods itself.
 */
package com.tapsdk.tapad;

public final class SourceListenerAdapter implements SourceRegistry.SourceListener {
    public final SourceHandle source;

    public SourceListenerAdapter(SourceHandle source) {
        this.source = source;
    }

}
