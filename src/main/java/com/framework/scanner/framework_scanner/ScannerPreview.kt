/*
 * Embeds an HMS RemoteView camera scanner in Flutter as a platform view. Construction reads
 * scan_window_box, scan_types and is_continuously_scan from creationParams and builds the view. It
 * then observes the activity lifecycle, which drives the view from onCreate through onDestroy.
 * Barcodes can come from the camera callback or from a gallery image picked through pickPicture
 * under request code 1, and both reach Dart's onScanResult through invokeOnScanResult. Dart can
 * also pause or resume continuous scanning, toggle the light and hear light-visibility changes.
 * Instances share one channel name and are tracked in the companion previews list.
 */
package com.framework.scanner.framework_scanner

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.provider.MediaStore
import android.view.View

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.google.gson.Gson
import com.huawei.hms.hmsscankit.OnLightVisibleCallBack
import com.huawei.hms.hmsscankit.OnResultCallback
import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import io.flutter.plugin.platform.PlatformView

import java.io.IOException

/**
 * One instance per platform view. The newest answers the shared scanner_preview channel; each has
 * its own activity-result listener, and dispose releases both.
 */
class ScannerPreview(
    private val messenger: BinaryMessenger,
    private val binding: ActivityPluginBinding,
    creationParams: Map<String, *>
) : PlatformView, LifecycleEventObserver,
    MethodChannel.MethodCallHandler, OnResultCallback, OnLightVisibleCallBack {

    /**
     * Set to null by dispose. After that, onStateChanged returns early and the method-call
     * branches do nothing through ?.
     */
    private var remoteView: RemoteView? = null
    /**
     * Read once and shared by the camera view and picked-image decoding, and null or empty leaves
     * both with their default formats.
     */
    private val scanTypes = creationParams["scan_types"] as List<Int>?
    private val channel: MethodChannel =
        MethodChannel(messenger, "com.framework.scanner/method_channel/scanner_preview")
    private val gson = Gson()
    /**
     * Claims only request code 1 with RESULT_OK and data. Anything else returns false so other
     * listeners, such as the plugin's code 0 handler, still see it.
     */
    private val activityResultListener = PluginRegistry.ActivityResultListener { requestCode, resultCode, data ->
        if (ACTIVITY_REQ_CODE_PICK_PICTURE != requestCode) {
            return@ActivityResultListener false
        }
        // A cancelled pick sends nothing to Dart.
        if (Activity.RESULT_OK != resultCode || null == data) {
            return@ActivityResultListener false
        }
        // If the image cannot be read, Dart gets an empty result and this returns false.
        try {
            val bitmap =
                MediaStore.Images.Media.getBitmap(binding.activity.contentResolver, data.data)
            val options = HmsScanAnalyzerOptions.Creator()

            if (scanTypes != null && scanTypes.isNotEmpty()) {
                if (scanTypes.size == 1) {
                    options.setHmsScanTypes(scanTypes.first())
                } else {
                    options.setHmsScanTypes(
                        scanTypes.first(),
                        *scanTypes.toIntArray()
                    )
                }
            }

            // Input the bitmap object for scanning barcode images.
            val hmsScans = ScanUtil.decodeWithBitmap(
                binding.activity,
                bitmap,
                options.create()
            )
            // A null decode counts as no barcode, so Dart gets an empty string and the pick is
            // still claimed.
            invokeOnScanResult(hmsScans ?: emptyArray())
            true
        } catch (e: IOException) {
            e.printStackTrace()
            invokeOnScanResult(emptyArray())
            false
        }
    }

    init {
        // Added before taking the channel, so the list order mirrors which instance took the
        // channel last.
        previews.add(this)
        // Replaces any earlier preview's handler for this channel name on the same messenger, so
        // method calls reach only the newest preview.
        channel.setMethodCallHandler(this)
        binding.addActivityResultListener(activityResultListener)
        val builder = RemoteView.Builder()
        builder.setContext(binding.activity)

        // Read as left, top, right and bottom and truncated to ints. For example, [100.0, 200.0,
        // 500.0, 600.0] gives a 400 by 400 window, and fewer than four entries throw.
        val scanWindowBox = creationParams["scan_window_box"] as List<Number>?
        if (scanWindowBox != null) {
            builder.setBoundingBox(
                Rect(
                    scanWindowBox[0].toInt(),
                    scanWindowBox[1].toInt(),
                    scanWindowBox[2].toInt(),
                    scanWindowBox[3].toInt()
                )
            )
        }

        if (scanTypes != null && scanTypes.isNotEmpty()) {
            if (scanTypes.size == 1) {
                builder.setFormat(scanTypes.first())
            } else {
                builder.setFormat(
                    scanTypes.first(),
                    *scanTypes.toIntArray()
                )
            }
        }


        // The non-null cast requires Dart to pass is_continuously_scan as a bool.
        val continuouslyScan = creationParams["is_continuously_scan"] as Boolean
        builder.setContinuouslyScan(continuouslyScan)


        remoteView = builder.build()
        remoteView?.setOnResultCallback(this)
        remoteView?.setOnLightVisibleCallback(this)

        (binding.lifecycle as HiddenLifecycleReference).lifecycle.addObserver(this)
    }

    /**
     * Returns null after dispose.
     */
    override fun getView(): View? {
        return remoteView
    }

    /**
     * Stops and destroys the view before dropping it, and stops following the activity's lifecycle.
     */
    override fun dispose() {
        // Removing itself first keeps lastOrNull from picking this instance, and with no preview
        // left on this messenger the handler is cleared.
        previews.remove(this)
        // The newest preview left takes the shared channel back.
        channel.setMethodCallHandler(previews.lastOrNull { it.messenger === messenger })
        binding.removeActivityResultListener(activityResultListener)
        (binding.lifecycle as HiddenLifecycleReference).lifecycle.removeObserver(this)
        // The lifecycle observer was just removed, so the view is stopped and destroyed here
        // directly.
        remoteView?.onStop()
        remoteView?.onDestroy()
        remoteView = null
    }

    /**
     * addObserver replays past events, so a preview created while the activity is resumed
     * immediately gets ON_CREATE, ON_START and ON_RESUME here.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (null == remoteView) {
            return
        }

        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                // Passes an empty Bundle, so no saved view state is restored.
                remoteView?.onCreate(Bundle())
            }

            Lifecycle.Event.ON_START -> {
                remoteView?.onStart()
            }

            Lifecycle.Event.ON_RESUME -> {
                remoteView?.onResume()
            }

            Lifecycle.Event.ON_PAUSE -> {
                remoteView?.onPause()
            }

            Lifecycle.Event.ON_STOP -> {
                remoteView?.onStop()
            }

            Lifecycle.Event.ON_DESTROY -> {
                remoteView?.onDestroy()
            }

            else -> {}
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "pickPicture" -> {
                // The picked image comes back through activityResultListener under request code 1,
                // and Dart's call completes at once with null.
                val intent = Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                )
                intent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"
                )
                binding.activity.startActivityForResult(intent, ACTIVITY_REQ_CODE_PICK_PICTURE)
                result.success(null)
            }

            "pauseContinuouslyScan" -> {
                remoteView?.pauseContinuouslyScan()
                result.success(null)
            }

            "resumeContinuouslyScan" -> {
                remoteView?.resumeContinuouslyScan()
                result.success(null)
            }

            "switchLight" -> {
                remoteView?.switchLight()
                result.success(null)
            }

            "getLightStatus" -> {
                // Reports false once the view is gone.
                result.success(remoteView?.lightStatus ?: false)
            }

            else -> result.notImplemented()
        }

    }

    /**
     * Camera decodes land here, and a null array is treated as no result.
     */
    override fun onResult(scanResult: Array<out HmsScan>?) {
        invokeOnScanResult(scanResult ?: emptyArray())
    }

    private fun invokeOnScanResult(scanResult: Array<out HmsScan>) {
        val map = mapOf(
            "result" to if (scanResult.isEmpty()) {
                ""
            } else {
                // Dart's result is either an empty string or a list of JSON strings, so two
                // barcodes give a two-element list. The plugin's full-screen scan instead sends
                // one JSON string.
                ScanResult.fromHmsScanList(scanResult.toList()).map { gson.toJson(it) }
            }
        )
        channel.invokeMethod("onScanResult", map)
    }

    /**
     * Forwards the kit's light-visibility changes to Dart as onLightVisibleChanged.
     */
    override fun onVisibleChanged(isVisible: Boolean) {
        channel.invokeMethod("onLightVisibleChanged", mapOf("isVisible" to isVisible))
    }

    companion object {
        private const val TAG = "ScannerPreview"
        /**
         * Differs from the plugin's scan request code 0 so each listener claims only its own
         * results.
         */
        private const val ACTIVITY_REQ_CODE_PICK_PICTURE = 0x01
        /**
         * Holds every undisposed preview in creation order for the whole process, and entries stay
         * referenced until dispose.
         */
        private val previews = mutableListOf<ScannerPreview>()
    }
}
