/*
 * Tests the three React Native modules as RnInteractionPackage builds them, with the test itself
 * standing in for JS. Callbacks append their first argument to answers, and a
 * ReactApplicationContext whose getJSModule returns a recording proxy collects emitted events.
 * Robolectric shadows supply the location manager, package manager, permissions and toasts, and
 * each test builds fresh modules through modules().
 */
package com.velvodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The React Native modules, taken from RnInteractionPackage, with the JS side played by the test. */
@RunWith(RobolectricTestRunner.class)
public class RnInteractionPackageTest {
    final Application app = RuntimeEnvironment.getApplication();
    final List<Object> emitted = new ArrayList<>();
    final List<Object> answers = new ArrayList<>();
    ReactApplicationContext js;
    Activity activity;
    ShadowLocationManager locationManager;

    @Before
    public void start() {
        // As the JS runtime answers getJSModule: here with a module that records what is emitted.
        js = new ReactApplicationContext(app) {
            @Override
            public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
                // Every method called on any JS module appends its arguments, so emitting a name
                // with params lands as those two entries, in order.
                return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
                    emitted.addAll(Arrays.asList(args));
                    return null;
                }));
            }
        };
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Makes activity the context's current one, which is where the settings screen is expected
        // to start.
        js.onHostResume(activity);
        locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    Map<String, NativeModule> modules() {
        Map<String, NativeModule> byName = new HashMap<>();
        // Builds new modules on every call, keyed by getName.
        for (NativeModule module : new RnInteractionPackage().createNativeModules(js)) byName.put(module.getName(), module);
        return byName;
    }

    @Test
    public void packageRegistersTheModules() {
        assertEquals(Set.of("rnTools", "netLocation", "startApp"), modules().keySet());
        ((RnToolsModule) modules().get("rnTools")).getDeviceName(args -> answers.add(args[0]));
        assertEquals(List.of(Build.DEVICE), answers);
    }

    @Test
    public void checkLocationEnabledOpensTheSettingsWhenOff() {
        RnToolsModule tools = (RnToolsModule) modules().get("rnTools");
        locationManager.setLocationEnabled(true);
        tools.checkLocationEnabled(args -> answers.add(args[0]));
        assertNull(shadowOf(activity).getNextStartedActivity());

        locationManager.setLocationEnabled(false);
        tools.checkLocationEnabled(args -> answers.add(args[0]));
        assertEquals("该设备不支持位置服务", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName settings = new ComponentName("com.android.settings", "Location");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        IntentFilter filter = new IntentFilter(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // An activity with a DEFAULT-category filter for the location settings action, so that the
        // implicit intent resolves to something.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, filter);
        tools.checkLocationEnabled(args -> answers.add(args[0]));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        js.onHostDestroy();
        tools.checkLocationEnabled(args -> answers.add(args[0]));
        // There are four answers in order: true while location is on; false with location off and
        // no settings screen, only the toast; false again when the screen opens; and false once
        // the host is destroyed and no activity is current.
        assertEquals(List.of(true, false, false, false), answers);
    }

    @Test
    public void sendEventReachesJsOnceAModuleExists() throws Exception {
        // Clears the static reactContext, which an earlier test's modules may have set, so the
        // first event below is sent while no module exists.
        java.lang.reflect.Field context = RnToolsModule.class.getDeclaredField("reactContext");
        context.setAccessible(true);
        context.set(null, null);
        // With no context the event is dropped, so emitted ends up holding only the later one.
        RnToolsModule.sendEvent("dropped", new JavaOnlyMap());
        // Building the modules is what lets the next event through.
        modules();
        JavaOnlyMap params = JavaOnlyMap.of("code", "abc");
        RnToolsModule.sendEvent("scanned", params);
        assertEquals(List.of("scanned", params), emitted);
    }

    @Test
    public void getLocationAnswersTheNetworkFix() {
        // noNetwork is built while the network provider is off. At the end it answers an empty
        // string even though a fix exists by then, while netLocation, built with the provider on,
        // answers the fix.
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        NetLocation noNetwork = (NetLocation) modules().get("netLocation");
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        NetLocation netLocation = (NetLocation) modules().get("netLocation");
        // No location permission yet, so the answer is a fixed message instead of a location.
        netLocation.getLocation(args -> answers.add(args[0]));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // With permission but no fix, the answer is an empty string.
        netLocation.getLocation(args -> answers.add(args[0]));
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(1.5);
        fix.setLongitude(2.5);
        locationManager.simulateLocation(fix);
        netLocation.getLocation(args -> answers.add(args[0]));
        noNetwork.getLocation(args -> answers.add(args[0]));
        // The fix is answered as text with a leading space, not as a map.
        assertEquals(List.of("无权限", "", " {latitude:1.5,longitude:2.5}", ""), answers);
    }

    @Test
    public void startAppLaunchesOrShowsTheInstallHint() {
        ComponentName launcher = new ComponentName("com.example.other", "com.example.other.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        // Gives the other package a launcher activity for startApp to resolve.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        StartAppModule startApp = (StartAppModule) modules().get("startApp");

        startApp.startApp("com.example.other");
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
        // Each of these two missing packages gets its own install hint toast, and neither starts
        // an activity.
        startApp.startApp("com.sgcc.wsgw.cn");
        assertEquals("您还没有安装网上国网app,请到应用市场下载安装", ShadowToast.getTextOfLatestToast());
        startApp.startApp("com.csg.missing");
        assertEquals("您还没有安装南网在线app,请到应用市场下载安装", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
