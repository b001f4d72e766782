// Stand-in for Huawei scan kit's ScanUtil. startScan starts the stand-in scan activity; decoding a
// bitmap is real work, handed on to ZXing and limited to the options' scan types.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public class ScanUtil {
    public static final int SUCCESS = 0;

    public static int startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        Intent intent = new Intent(activity, ScanKitActivity.class).putExtra("scan_types", options.mode);
        activity.startActivityForResult(intent, requestCode);
        return SUCCESS;
    }

    /**
     * Decoding here is done by ZXing's multiple-barcode reader on the bitmap's pixels rather than
     * by Huawei's own engine, so the codes found and their corner points can differ from the
     * kit's.
     */
    public static HmsScan[] decodeWithBitmap(Context context, Bitmap bitmap, HmsScanAnalyzerOptions options) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        for (BarcodeFormat format : BarcodeFormat.values()) {
            if (options.mode == 0 || (options.mode & 1 << format.ordinal()) != 0) formats.add(format);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        Result[] results;
        try {
            results = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (NotFoundException e) {
            return new HmsScan[0];
        }
        HmsScan[] scans = new HmsScan[results.length];
        for (int i = 0; i < results.length; i++) {
            ResultPoint[] points = results[i].getResultPoints();
            Point[] corners = new Point[points.length];
            for (int j = 0; j < points.length; j++) {
                corners[j] = new Point(Math.round(points[j].getX()), Math.round(points[j].getY()));
            }
            scans[i] = new HmsScan(results[i].getText(), 1 << results[i].getBarcodeFormat().ordinal(), corners);
        }
        return scans;
    }
}
