// Stand-in for Flutter's ActivityPluginBinding: the activity, its lifecycle behind a
// HiddenLifecycleReference, and the activity result listeners, to which results are handed on.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.LifecycleOwner;

import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Flutter declares this as an interface with getters, not public fields.
 */
public class ActivityPluginBinding {
    public final Activity activity;
    public final Object lifecycle;
    private final List<PluginRegistry.ActivityResultListener> resultListeners = new ArrayList<>();

    public <A extends Activity & LifecycleOwner> ActivityPluginBinding(A activity) {
        this.activity = activity;
        lifecycle = new HiddenLifecycleReference(activity.getLifecycle());
    }

    public void addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
        resultListeners.add(listener);
    }

    public void removeActivityResultListener(PluginRegistry.ActivityResultListener listener) {
        resultListeners.remove(listener);
    }

    /** Every listener hears the result. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Listener return values are ignored; Flutter reports whether any consumed the result.
        for (PluginRegistry.ActivityResultListener listener : new ArrayList<>(resultListeners)) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
