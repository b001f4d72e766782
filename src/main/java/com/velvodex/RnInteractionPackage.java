/*
 * Builds a new instance of each of three modules on the given context whenever React Native asks.
 */
package com.velvodex;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the app's native modules with React Native; it has no view managers.
 */
public class RnInteractionPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The order matters to Example, which casts entries 0 and 1 to RnToolsModule and
        // NetLocation; the tests look modules up by name instead.
        return Arrays.<NativeModule>asList(
                new RnToolsModule(reactContext),
                new NetLocation(reactContext),
                new StartAppModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
