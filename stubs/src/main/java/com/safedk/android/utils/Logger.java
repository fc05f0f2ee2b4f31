/*
 * Stand-in for SafeDK's logger (SafeDK is injected by a build plugin, not served as a library).
 */
package com.safedk.android.utils;

public final class Logger {
    private Logger() {
    }

    public static void d(String message) {
    }
}
