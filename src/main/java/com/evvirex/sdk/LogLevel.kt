/*
 * Declaration order sets the ordinals that the >= check compares, so adding a level in the middle
 * shifts every later one.
 */
package com.evvirex.sdk

/**
 * Minimum severity the SDK logs, from least to most verbose: a level is enabled when
 * `Logger.level >= it`.
 */
enum class LogLevel {
    NONE,
    ERROR,
    WARN,
    INFO,
    DEBUG,
    VERBOSE,
}
