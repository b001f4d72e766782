/*
 * Checks the scanner plugin inside MainActivity by playing Dart through the engine's messenger.
 * Each channel's outgoing calls are recorded in their own list, requests go out with invokeMethod,
 * and activity results are fed back through Robolectric's shadow activity. The preview tests build
 * a view from fixed creation params and inspect the RemoteView stub it wraps. Example supplies the
 * channel names, the PNG pictures and the MediaStore shadow, so picked images are decoded by ZXing
 * inside the ScanUtil stub.
 */
package com.example.app;

import static example.Example.PREVIEW;
import static example.Example.SCANNER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.framework.scanner.framework_scanner.FrameworkScannerPlugin;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.hmsscankit.ScanKitActivity;
import com.huawei.hms.ml.scan.HmsScan;

import example.Example;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** MainActivity's start and the scanner plugin's jobs, with the Dart side played through the engine's messenger. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Example.ShadowImagesMedia.class)
public class MainActivityTest {
    /**
     * These are scan type flags from the options stub's table, one bit at each ZXing format's
     * ordinal, so lists of them combine with OR.
     */
    static final int QR = 1 << BarcodeFormat.QR_CODE.ordinal(), EAN13 = 1 << BarcodeFormat.EAN_13.ordinal();

    ActivityController<MainActivity> controller;
    MainActivity activity;
    ShadowActivity shadow;
    BinaryMessenger dart;
    /**
     * These lists hold every call the plugin sends to Dart, one list per channel, in order;
     * lastResult reads the newest.
     */
    final List<MethodCall> toScanner = new ArrayList<>(), toPreview = new ArrayList<>();

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadow = shadowOf(activity);
        dart = activity.getFlutterEngine().pluginBinding.binaryMessenger;
        dart.setDartHandler(SCANNER, toScanner::add);
        dart.setDartHandler(PREVIEW, toPreview::add);
    }

    /**
     * These are the creation params for one preview. scan_window_box mixes a double with ints, and
     * the expected Rect(10, 20, 200, 300) shows 10.7 cut down to 10.
     */
    PlatformView openPreview() {
        return activity.getFlutterEngine().pluginBinding.platformViewRegistry.createView("PlatformViewTypeScannerPreview",
                Map.of("scan_types", List.of(QR, EAN13), "scan_window_box", List.of(10.7, 20, 200, 300), "is_continuously_scan", true));
    }

    /**
     * Fails the test unless the newest call is onScanResult, then returns its result argument; an
     * empty list throws.
     */
    Object lastResult(List<MethodCall> calls) {
        MethodCall call = calls.get(calls.size() - 1);
        assertEquals("onScanResult", call.method);
        return call.argument("result");
    }

    @Test
    public void startScanStartsTheScanActivityWithTheTypes() {
        // Three lists are tried: the empty one reduces to the identity 0, and [QR, EAN13] reduces
        // to QR | EAN13, which must arrive as the scan_types extra.
        for (List<Integer> types : List.of(List.<Integer>of(), List.of(QR), List.of(QR, EAN13))) {
            BinaryMessenger.Reply reply = dart.invokeMethod(SCANNER, "startScan", Map.of("scan_types", types));
            assertEquals("success", reply.kind);
            assertEquals(0, reply.value);
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            assertEquals(ScanKitActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(0, started.requestCode);
            assertEquals(types.stream().reduce(0, (a, b) -> a | b).intValue(), started.intent.getIntExtra("scan_types", -1));
        }
        assertEquals("notImplemented", dart.invokeMethod(SCANNER, "stopScan", null).kind);
    }

    @Test
    public void scanResultReachesDart() {
        dart.invokeMethod(SCANNER, "startScan", Map.of());
        Intent scan = shadow.peekNextStartedActivity();
        // The border rectangle is worked out from the corners. It starts as the point (5, 2), and
        // the union with (1, 6) widens it to left 1, top 2, right 5, bottom 6, as the JSON
        // expects.
        HmsScan code = new HmsScan("abc", QR, new Point[] {new Point(5, 2), new Point(1, 6)});
        shadow.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        assertEquals("{\"code\":\"abc\",\"borderRect\":{\"left\":1,\"top\":2,\"right\":5,\"bottom\":6},\"scanType\":" + QR
                + ",\"cornerPoints\":[{\"x\":5,\"y\":2},{\"x\":1,\"y\":6}]}", lastResult(toScanner));
        // A cancelled scan still reaches Dart, as an empty string.
        shadow.receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals("", lastResult(toScanner));
    }

    @Test
    public void callsWithoutAnActivityAnswerAnErrorAndARecreatedOneServes() {
        // This fresh engine was never attached to an activity, so startScan answers with the error
        // text as the reply's value.
        FlutterEngine engine = new FlutterEngine(activity);
        FrameworkScannerPlugin plugin = new FrameworkScannerPlugin();
        engine.add(plugin);
        BinaryMessenger messenger = engine.pluginBinding.binaryMessenger;
        assertEquals("Host Activity is null", messenger.invokeMethod(SCANNER, "startScan", Map.of()).value);

        // A configuration change, as an engine that outlives its activity has it.
        engine.attachToActivity(new ActivityPluginBinding(activity));
        // Detaching for a configuration change and then reattaching to a recreated activity must
        // leave the plugin able to start scans on the new activity.
        plugin.onDetachedFromActivityForConfigChanges();
        MainActivity recreated = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityPluginBinding binding = new ActivityPluginBinding(recreated);
        plugin.onReattachedToActivityForConfigChanges(binding);
        messenger.setDartHandler(SCANNER, toScanner::add);
        messenger.invokeMethod(SCANNER, "startScan", Map.of());
        // The result is handed straight to the new binding, since the recreated activity has its
        // own, different engine and would not route the result here.
        binding.onActivityResult(shadowOf(recreated).getNextStartedActivityForResult().requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("", lastResult(toScanner));

        activity.getFlutterEngine().detachFromActivity();
        assertEquals("Host Activity is null", dart.invokeMethod(SCANNER, "startScan", Map.of()).value);
    }

    @Test
    public void previewIsBuiltFromCreationParamsAndFollowsTheActivity() {
        RemoteView view = (RemoteView) openPreview().getView();
        assertEquals(new Rect(10, 20, 200, 300), view.boundingBox);
        assertEquals(QR | EAN13, view.format);
        assertTrue(view.continuouslyScan);
        assertEquals("resumed", view.state);
        controller.pause();
        assertEquals("paused", view.state);
    }

    @Test
    public void pickedPictureIsDecoded() throws Exception {
        openPreview();
        assertEquals("success", dart.invokeMethod(PREVIEW, "pickPicture", null).kind);
        Intent pick = shadow.peekNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Example.drawPicture("hello", activity))));
        // A picked picture's result arrives as a JSON array on the preview channel, and nothing
        // goes to the scanner channel.
        assertTrue(lastResult(toPreview).toString().startsWith("[{\"code\":\"hello\",\"borderRect\":{"));
        assertTrue(toScanner.isEmpty());

        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Example.drawPicture(null, activity))));
        // A blank picture decodes to nothing and is reported as an empty string.
        assertEquals("", lastResult(toPreview));

        // The scan activity's result is the plugin's alone, with a preview open too.
        dart.invokeMethod(SCANNER, "startScan", Map.of());
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // The count is still two, the two picture results: the cancelled scan went only to the
        // scanner channel.
        assertEquals(2, toPreview.size());
        assertEquals("", lastResult(toScanner));
    }

    @Test
    public void cameraResultsAndTorchReachDart() {
        RemoteView view = (RemoteView) openPreview().getView();
        view.resultCallback.onResult(new HmsScan[] {new HmsScan("a", QR, new Point[] {new Point(1, 1)})});
        // One code from the camera gives a list of one; a null array then gives an empty string.
        assertEquals(1, ((List<?>) lastResult(toPreview)).size());
        view.resultCallback.onResult(null);
        assertEquals("", lastResult(toPreview));

        view.lightCallback.onVisibleChanged(true);
        // The index is 2 because the two scan results above came first.
        assertEquals("onLightVisibleChanged", toPreview.get(2).method);
        assertEquals(true, toPreview.get(2).argument("isVisible"));

        // The torch starts off and switchLight toggles it; pause and resume flip the view's
        // continuous scanning.
        assertEquals(false, dart.invokeMethod(PREVIEW, "getLightStatus", null).value);
        dart.invokeMethod(PREVIEW, "switchLight", null);
        assertEquals(true, dart.invokeMethod(PREVIEW, "getLightStatus", null).value);
        dart.invokeMethod(PREVIEW, "pauseContinuouslyScan", null);
        assertEquals(false, view.continuouslyScan);
        dart.invokeMethod(PREVIEW, "resumeContinuouslyScan", null);
        assertEquals(true, view.continuouslyScan);
        assertEquals("notImplemented", dart.invokeMethod(PREVIEW, "zoom", null).kind);
    }

    @Test
    public void disposeReleasesThePreview() throws Exception {
        PlatformView preview = openPreview();
        RemoteView view = (RemoteView) preview.getView();
        // The torch is switched on and a picture request is left pending, so dispose runs with
        // both outstanding.
        dart.invokeMethod(PREVIEW, "switchLight", null);
        dart.invokeMethod(PREVIEW, "pickPicture", null);
        preview.dispose();
        assertEquals("destroyed", view.state);
        assertNull(preview.getView());
        assertEquals("notImplemented", dart.invokeMethod(PREVIEW, "getLightStatus", null).kind);
        // Called directly, the disposed preview still answers getLightStatus, and with false, even
        // though switchLight was sent before dispose.
        BinaryMessenger.Reply reply = new BinaryMessenger.Reply();
        ((MethodChannel.MethodCallHandler) preview).onMethodCall(new MethodCall("getLightStatus", null), reply);
        assertEquals(false, reply.value);

        // A picture that arrives after dispose sends nothing to Dart, and pausing no longer
        // changes the destroyed view's state.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Example.drawPicture("late", activity))));
        controller.pause();
        assertTrue(toPreview.isEmpty());
        assertEquals("destroyed", view.state);

        // Of two previews, the one left open keeps the shared channel.
        openPreview();
        // Disposing the second preview must not take the channel from the first, which still
        // answers.
        openPreview().dispose();
        assertEquals("success", dart.invokeMethod(PREVIEW, "getLightStatus", null).kind);
    }
}
