// Stand-in for Flutter's PlatformViewFactory: creates a platform view from its creation params.
package io.flutter.plugin.platform;

import android.content.Context;

public abstract class PlatformViewFactory {
    public abstract PlatformView create(Context context, int viewId, Object args);
}
