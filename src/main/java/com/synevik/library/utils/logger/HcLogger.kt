/*
 * Writes debug-level messages to the Android log under a caller-chosen tag.
 */
package com.synevik.library.utils.logger

import android.util.Log

internal class HcLogger {
    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }
}
