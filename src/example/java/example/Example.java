/*
 * Runs the app end to end under Robolectric and prints the answers. MainActivity's engine
 * messenger stands in for Dart: it starts a scan, opens a preview and asks for a picture, which is
 * answered with a PNG file from drawPicture. The React Native modules are then built through
 * RnInteractionPackage, and two of them are called with printing callbacks. ShadowImagesMedia lets
 * the app read that PNG back from its file Uri.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.example.app.MainActivity;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velvodex.NetLocation;
import com.velvodex.RnInteractionPackage;
import com.velvodex.RnToolsModule;

import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * The README's example: launches MainActivity under Robolectric and plays the Dart side of the
 * scanner plugin, then the JS side of the React Native modules, printing what they answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Example.ShadowImagesMedia.class)
public class Example {
    /**
     * MainActivityTest imports both names, so a change here moves the tests with it.
     */
    public static final String SCANNER = "com.framework.scanner/method_channel/scanner";
    public static final String PREVIEW = "com.framework.scanner/method_channel/scanner_preview";

    @Test
    public void run() throws IOException {
        // setup() runs create, start and resume, so the FlutterActivity stub has already made the
        // engine and attached the registered plugins.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger dart = activity.getFlutterEngine().pluginBinding.binaryMessenger;
        dart.setDartHandler(PREVIEW, call -> System.out.println("Dart got " + call.method + " " + call.arguments));

        // An empty scan_types list still starts the scan; the combined type flags are then 0,
        // which the options read as every type.
        BinaryMessenger.Reply reply = dart.invokeMethod(SCANNER, "startScan", Map.of("scan_types", List.of()));
        System.out.println("startScan: " + reply.kind + " " + reply.value + ", started "
                + shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The preview must be open before pickPicture is sent, since an open preview is what
        // answers the preview channel.
        activity.getFlutterEngine().pluginBinding.platformViewRegistry.createView("PlatformViewTypeScannerPreview",
                Map.of("scan_types", List.of(), "is_continuously_scan", true));
        System.out.println("pickPicture: " + dart.invokeMethod(PREVIEW, "pickPicture", null).kind);
        String path = System.getProperty("picture");
        File picture = path != null ? new File(path) : drawPicture("scanned by the example", activity);
        // The result must name the picker's own intent, so that intent is peeked rather than
        // taken; the result reaches the plugin through onActivityResult.
        shadowOf(activity).receiveResult(shadowOf(activity).peekNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));

        // The JS side, with the location permission granted and a network fix on the device.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        ShadowLocationManager locationManager = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locationManager.simulateLocation(fix);
        // Entries 0 and 1 are cast by position, which relies on the order in which
        // createNativeModules lists the modules.
        List<NativeModule> modules = new RnInteractionPackage().createNativeModules(new ReactApplicationContext(activity));
        ((RnToolsModule) modules.get(0)).getDeviceName(args -> System.out.println("getDeviceName: " + args[0]));
        ((NetLocation) modules.get(1)).getLocation(args -> System.out.println("getLocation:" + args[0]));
    }

    /** A PNG of a QR code holding the text, or of a blank page for null. */
    public static File drawPicture(String text, Context context) throws IOException {
        // The bitmap matches the matrix size, so each cell maps to one pixel. Erasing to white
        // matters: new pixels are 0, which ZXing's RGBLuminanceSource reads as black, and that
        // would hide the code.
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (text != null) {
            try {
                BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
                for (int x = 0; x < 240; x++) {
                    for (int y = 0; y < 240; y++) if (matrix.get(x, y)) bitmap.setPixel(x, y, Color.BLACK);
                }
            } catch (WriterException e) {
                throw new IOException(e);
            }
        }
        // Each call makes a fresh temp file, so earlier pictures are not overwritten.
        File file = File.createTempFile("picture", ".png", context.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Robolectric answers MediaStore.Images.Media.getBitmap with a blank bitmap: read the picture as Android does. */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowImagesMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // Decodes whatever the resolver opens for the Uri, such as drawPicture's file; the
            // @Config shadows entry installs it for this class and for MainActivityTest.
            return BitmapFactory.decodeStream(resolver.openInputStream(uri));
        }
    }
}
