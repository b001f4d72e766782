/*
 * Builds one ScannerPreview per platform view request, all sharing the messenger and activity
 * binding the factory holds, each with that view's creation params.
 */
package com.framework.scanner.framework_scanner

import android.content.Context

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * Creates a ScannerPreview for each PlatformViewTypeScannerPreview view, from its creation params.
 */
class ScannerPreviewFactory(
    private val messenger: BinaryMessenger,
    private val binding: ActivityPluginBinding
) : PlatformViewFactory() {

    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        // context and viewId are not passed on; args must be a map, or the cast fails.
        return ScannerPreview(messenger, binding, args as Map<String, *>)
    }
}
