/*
 * Sends every call through write, which checks the call's level against level and only then builds
 * the text and hands it to android.util.Log. d, log and logMessage are further DEBUG entry points,
 * logWithThrowable is WARN with a throwable, and e is ERROR.
 */
package app.log

import android.util.Log
import com.evvirex.sdk.LogLevel

/**
 * The SDK's log, written to logcat under one tag. Messages are built lazily, only when their
 * level is enabled by [level] (set through MVSDK.setLogLevel).
 */
object Logger {
    private const val TAG = "MVSDK"

    /**
     * JvmField exposes this as a plain static field, so Java code reads and sets it directly.
     */
    @JvmField
    var level: LogLevel = LogLevel.WARN

    @JvmStatic
    fun verbose(message: () -> String) = write(LogLevel.VERBOSE, null, message)

    @JvmStatic
    fun debug(message: () -> String) = write(LogLevel.DEBUG, null, message)

    @JvmStatic
    fun d(message: () -> String) = write(LogLevel.DEBUG, null, message)

    @JvmStatic
    fun log(message: () -> String) = write(LogLevel.DEBUG, null, message)

    @JvmStatic
    fun log(throwable: Throwable?, message: () -> String) = write(LogLevel.DEBUG, throwable, message)

    @JvmStatic
    fun logMessage(message: () -> String) = write(LogLevel.DEBUG, null, message)

    @JvmStatic
    fun info(message: () -> String) = write(LogLevel.INFO, null, message)

    @JvmStatic
    fun warn(message: () -> String) = write(LogLevel.WARN, null, message)

    @JvmStatic
    fun logWithThrowable(throwable: Throwable?, message: () -> String) = write(LogLevel.WARN, throwable, message)

    @JvmStatic
    fun error(message: () -> String) = write(LogLevel.ERROR, null, message)

    @JvmStatic
    fun error(throwable: Throwable?, message: () -> String) = write(LogLevel.ERROR, throwable, message)

    @JvmStatic
    fun e(message: () -> String) = write(LogLevel.ERROR, null, message)

    private fun write(at: LogLevel, throwable: Throwable?, message: () -> String) {
        // LogLevel compares by declaration order, so a call proceeds only when its level is
        // declared no later than level. NONE as a call level is always refused.
        if (at == LogLevel.NONE || level < at) return
        // The lambda runs only after the check, so a filtered call never builds its text.
        val text = message()
        when (at) {
            LogLevel.VERBOSE -> Log.v(TAG, text, throwable)
            LogLevel.DEBUG -> Log.d(TAG, text, throwable)
            LogLevel.INFO -> Log.i(TAG, text, throwable)
            LogLevel.WARN -> Log.w(TAG, text, throwable)
            else -> Log.e(TAG, text, throwable)
        }
    }
}
