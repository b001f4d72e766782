// Stand-in for Flutter's FlutterEngine; no Dart runs. It holds the messenger and the platform view
// registry, and attaches the plugins to itself and to the activity while one is attached.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformViewRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * getPlugins returns the engine itself.
 */
public class FlutterEngine {
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    public final FlutterPlugin.FlutterPluginBinding pluginBinding;
    public ActivityPluginBinding activityBinding;

    public FlutterEngine(Context context) {
        pluginBinding = new FlutterPlugin.FlutterPluginBinding(new BinaryMessenger(), new PlatformViewRegistry(context));
    }

    public FlutterEngine getPlugins() {
        return this;
    }

    /**
     * Unlike Flutter, a plugin added while an activity is attached never gets that binding, and a
     * repeated plugin class is added again.
     */
    public void add(FlutterPlugin plugin) {
        plugins.add(plugin);
        plugin.onAttachedToEngine(pluginBinding);
    }

    public void attachToActivity(ActivityPluginBinding binding) {
        activityBinding = binding;
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) ((ActivityAware) plugin).onAttachedToActivity(binding);
        }
    }

    public void detachFromActivity() {
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) ((ActivityAware) plugin).onDetachedFromActivity();
        }
        activityBinding = null;
    }

    public void destroy() {
        for (FlutterPlugin plugin : plugins) plugin.onDetachedFromEngine(pluginBinding);
        plugins.clear();
    }
}
