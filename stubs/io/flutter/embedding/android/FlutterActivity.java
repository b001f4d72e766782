// Stand-in for Flutter's FlutterActivity, the app's host: it makes an engine, registers the app's
// plugins and attaches them to itself, hands them activity results and detaches them on destroy.
package io.flutter.embedding.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ComponentActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

public class FlutterActivity extends ComponentActivity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        try {
            // As Flutter does: the registrant is the app's own class, found by name.
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getMethod("registerWith", FlutterEngine.class).invoke(null, flutterEngine);
        } catch (ReflectiveOperationException e) {
            Log.e("FlutterActivity", "Tried to register the app's plugins and failed", e);
        }
        flutterEngine.attachToActivity(new ActivityPluginBinding(this));
    }

    @Override
    protected void onDestroy() {
        flutterEngine.detachFromActivity();
        flutterEngine.destroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        flutterEngine.activityBinding.onActivityResult(requestCode, resultCode, data);
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
