// Stand-in for the Flutter engine's PlatformViewRegistry.
package io.flutter.plugin.platform;

import java.util.HashMap;
import java.util.Map;

/**
 * This stub is a concrete class, while Flutter's PlatformViewRegistry is an interface.
 */
public class PlatformViewRegistry {
    final Map<String, PlatformViewFactory> factories = new HashMap<>();

    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (factories.containsKey(viewTypeId)) {
            return false;
        }
        factories.put(viewTypeId, factory);
        return true;
    }
}
