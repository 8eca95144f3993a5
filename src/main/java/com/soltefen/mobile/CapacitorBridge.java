/*
 * Static entry points for the Capacitor plug-in: one stores the web app's cookies for later report
 * requests, and the other queues a custom event with its parameters.
 */
package com.soltefen.mobile;

import com.getcapacitor.JSObject;

import org.json.JSONException;

/**
 * What the Capacitor plug-in hands to the SDK: the web app's cookies and its custom events.
 */
public final class CapacitorBridge {

    private CapacitorBridge() {
    }

    /**
     * The cookie string is sent as the Cookie header of every later report.
     */
    public static void onBridgeReady(String cookies) {
        Glassbox.cookies = cookies;
    }

    public static void reportCustomEvent(String name, JSObject params) throws JSONException {
        // Queued with type "event", and dropped without error when no session runs or the session
        // is paused.
        Glassbox.report("event", name, params);
    }
}
