/*
 * Describes a named handler that answers a Flutter method call through the supplied result object.
 */
package com.framework.scanner.framework_scanner

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

interface MethodCallHandler {
    val name: String

    fun handleMethodCall(call: MethodCall, result: MethodChannel.Result)

    companion object {
        private const val TAG = "MethodCallHandler"
    }
}
