/*
 * Logging entry points whose bodies are empty, so every call has no effect.
 */
package com.vellario.gttax.utils;

public class LogUtils {

    public static void logMessage(String message) {
    }

    public static void logTagged(String tag, String message) {
    }

    public static void logWarning(String message) {
    }

    public static void logError(String message) {
    }
}
