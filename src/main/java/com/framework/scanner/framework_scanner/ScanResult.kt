/*
 * Carries one decoded barcode in a shape Gson can serialize for Dart: its text, bounding
 * rectangle, format and corner points. equals, hashCode and toString are written out because the
 * generated ones would treat the cornerPoints array by reference, while these compare, hash and
 * print its contents. fromHmsScan maps null to null and a null original value to an empty string.
 */
package com.framework.scanner.framework_scanner

import android.graphics.Point
import android.graphics.Rect

import com.huawei.hms.ml.scan.HmsScan

data class ScanResult(
    val code: String,
    val borderRect: Rect,
    val scanType: Int,
    val cornerPoints: Array<Point>
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ScanResult

        if (code != other.code) return false
        if (borderRect != other.borderRect) return false
        if (scanType != other.scanType) return false
        if (!cornerPoints.contentEquals(other.cornerPoints)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = code.hashCode()
        result = 31 * result + borderRect.hashCode()
        result = 31 * result + scanType
        result = 31 * result + cornerPoints.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "ScanResult(code=$code, borderRect=$borderRect, scanType=$scanType, cornerPoints=${cornerPoints.contentToString()})"
    }

    companion object {
        fun fromHmsScan(hmsScan: HmsScan?): ScanResult? {
            return if (null == hmsScan) {
                null
            } else {
                ScanResult(hmsScan.originalValue ?: "", hmsScan.borderRect, hmsScan.scanType, hmsScan.cornerPoints)
            }
        }

        /**
         * mapNotNull drops nothing here because every list element is non-null; it only unwraps
         * fromHmsScan's nullable return.
         */
        fun fromHmsScanList(hmsScanList: List<HmsScan>): List<ScanResult> {
            return hmsScanList.mapNotNull { fromHmsScan(it) }
        }
    }

}
