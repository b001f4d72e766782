// Stand-in for Flutter's PlatformViewRegistry: the view factories by view type; the Dart side
// creates a view through it, as the engine does when a platform view widget is built.
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final Context context;

    public PlatformViewRegistry(Context context) {
        this.context = context;
    }

    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewTypeId, factory) == null;
    }

    /** The Dart side: creates a view of the given type with its creation params. */
    public PlatformView createView(String viewTypeId, Object creationParams) {
        return factories.get(viewTypeId).create(context, 0, creationParams);
    }
}
