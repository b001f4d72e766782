/*
 * Lets Dart launch the HMS scan kit's full-screen scanner and receive what it decoded. Engine
 * attachment opens the scanner method channel, and activity attachment records the host activity,
 * registers the preview view factory and subscribes to activity results, so startScan answers with
 * an error until an activity is attached. startScan builds analyzer options from scan_types and
 * starts the scan activity under request code 0, replying at once with startScan's return value.
 * The decoded HmsScan arrives later in onActivityResult, becomes a ScanResult, is serialized with
 * Gson and is pushed back over the same channel as onScanResult.
 */
package com.framework.scanner.framework_scanner

import android.app.Activity
import android.content.Intent
import android.util.Log

import com.google.gson.Gson
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

class FrameworkScannerPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware,
    PluginRegistry.ActivityResultListener {

    /**
     * Kept so onAttachedToActivity can reach the messenger and the platform view registry, which
     * only the engine binding supplies.
     */
    private var flutterPluginBinding: FlutterPlugin.FlutterPluginBinding? = null

    private var hostActivity: Activity? = null
    /**
     * Assigned in onAttachedToEngine, and reading it earlier throws, so onScanResult depends on
     * engine attachment coming first.
     */
    private lateinit var channel: MethodChannel
    private val gson = Gson()

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        this.flutterPluginBinding = flutterPluginBinding
       channel = MethodChannel(
            flutterPluginBinding.binaryMessenger,
            "com.framework.scanner/method_channel/scanner"
        )
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (null == hostActivity) {
            result.error(
                "Host Activity is null",
                "Plugin is not attached to Activity",
                null
            )
            return
        }

        when (call.method) {
            "startScan" -> onStartScanInvoked(call, result)
            else -> result.notImplemented()
        }
    }

    private fun onStartScanInvoked(call: MethodCall, result: MethodChannel.Result) {
        // If scan_types is absent or empty, the creator keeps its default scan types.
        val scanTypes: List<Int>? = call.argument("scan_types")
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
        // Dart receives startScan's return code now, and the decoded barcode follows separately
        // through onScanResult.
        result.success(
            ScanUtil.startScan(
                hostActivity,
                ACTIVITY_REQ_CODE_START_SCAN,
                options.create()
            )
        )
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        this.flutterPluginBinding = null
        channel.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        hostActivity = binding.activity
        // The ?. chain skips registration when no engine binding is held, and the !! argument is
        // evaluated only when one is held.
        flutterPluginBinding?.platformViewRegistry?.registerViewFactory(
            "PlatformViewTypeScannerPreview",
            ScannerPreviewFactory(
                flutterPluginBinding!!.binaryMessenger,
                binding
            )
        )
        binding.addActivityResultListener(this)
    }

    override fun onDetachedFromActivity() {
        hostActivity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    /**
     * Returning true claims request code 0. Other codes return false so other listeners, such as a
     * preview's picture picker, can handle them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (ACTIVITY_REQ_CODE_START_SCAN == requestCode) {
            Log.d(TAG, "onActivityResult: resultCode = $resultCode")
            if (resultCode == Activity.RESULT_OK && data != null) {
                val result: HmsScan? = data.getParcelableExtra("SCAN_RESULT")
                invokeOnScanResult(ScanResult.fromHmsScan(result))
            } else {
                invokeOnScanResult(null)
            }
            return true
        }
        return false
    }

    private fun invokeOnScanResult(scanResult: ScanResult?) {
        // Dart gets an empty string for a cancelled scan or a missing SCAN_RESULT extra, and one
        // JSON object otherwise.
        val args = mapOf("result" to if (null == scanResult) "" else gson.toJson(scanResult))
        channel.invokeMethod("onScanResult", args)
    }

    companion object {
        private const val TAG = "FrameworkScannerPlugin"
        private const val ACTIVITY_REQ_CODE_START_SCAN = 0x00
    }
}
