// Stand-in for the Flutter engine's PlatformViewsController: creates a registered view type with
// its creation params, as Flutter does when the Dart side shows an Android view, and disposes it.
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewsController {
    private final Context context;
    private final PlatformViewRegistry registry = new PlatformViewRegistry();
    private final Map<Integer, PlatformView> views = new HashMap<>();

    public PlatformViewsController(Context context) {
        this.context = context;
    }

    public PlatformViewRegistry getRegistry() {
        return registry;
    }

    /** The Dart side shows an Android view of a registered type. */
    public PlatformView createView(String viewType, int viewId, Object creationParams) {
        PlatformViewFactory factory = registry.factories.get(viewType);
        if (factory == null) {
            throw new IllegalStateException("No factory for view type " + viewType);
        }
        PlatformView view = factory.create(context, viewId, creationParams);
        views.put(viewId, view);
        return view;
    }

    /** The Dart side drops the view. */
    public void disposeView(int viewId) {
        PlatformView view = views.remove(viewId);
        if (view != null) {
            view.dispose();
        }
    }
}
