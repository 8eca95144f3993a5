/*
 * Plays a web app's call sequence against GlassboxPlugin in the order a bridge would deliver it.
 * startSession stays unsettled until detectorReady supplies the web ids, so its outcome is printed
 * a second time once the handshake is done. The later calls need the started session, and stop
 * ends it. The session is read just before stop so its scheduler can be awaited while the last
 * reports go out.
 */
package com.soltefen.mobile;

import android.app.Activity;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Does the Capacitor bridge's part for GlassboxPlugin: an Activity, the plug-in given it, then the
 * calls a web app makes, each with its JSON data, printing each call's outcome. The system
 * property report.url points the reports at the report-server stand-in (README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class CapacitorHostExample {

    @Test
    public void run() throws Exception {
        String reportUrl = Objects.requireNonNull(System.getProperty("report.url"), "-Dreport.url=... is missing");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlassboxPlugin plugin = new GlassboxPlugin();
        // An Activity context is required: an application context makes startSession reject with
        // "Activity was not registered".
        plugin.setContext(activity);

        // JSObject parses these single-quoted, unquoted-key literals as JSON objects.
        PluginCall start = call(plugin::startSession, "startSession", "{appId: 'example-app', url: '" + reportUrl + "', cuid: 'user-1'}");
        call(plugin::detectorReady, "detectorReady", "{sessionID: 'web-session', visitorID: 'web-visitor'}");
        // Printed again because the first print, made before detectorReady, showed it as still
        // pending.
        print("startSession", start);
        call(plugin::getSessionId, "getSessionId", "{}");
        call(plugin::reportEvent, "reportEvent", "{eventName: 'purchase', params: {sku: 'A-1', amount: 2}}");
        call(plugin::startScreen, "startScreen", "{screenName: 'checkout'}");
        call(plugin::integrationTokens, "integrationTokens", "{vendor: 'crashlytics'}");
        call(plugin::pause, "pause", "{}");
        call(plugin::resume, "resume", "{}");
        call(plugin::isStarted, "isStarted", "{}");
        Glassbox.Session session = Glassbox.session;
        call(plugin::stop, "stop", "{}");
        // the last reports are sent before the stopped session's scheduler ends
        System.out.println("uploads done: " + session.scheduler.executor.awaitTermination(10, TimeUnit.SECONDS));
    }

    /**
     * Returns the call so the caller can inspect it again after later calls settle it.
     */
    private static PluginCall call(Consumer<PluginCall> method, String name, String data) throws Exception {
        PluginCall call = new PluginCall(new JSObject(data));
        method.accept(call);
        print(name, call);
        return call;
    }

    private static void print(String name, PluginCall call) {
        // A rejection wins over a resolution; a call with neither is shown as pending.
        String outcome = call.getRejected() != null ? "rejected: " + call.getRejected()
                : call.getResolved() != null ? "resolved " + call.getResolved() : "pending";
        System.out.println(name + " -> " + outcome);
    }
}
