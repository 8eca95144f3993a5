/*
 * Static front of the SDK that owns at most one Session at a time. start checks the persisted
 * opt-out flag, builds a Session, schedules its repeating upload and publishes it. Calls such as
 * startScreen and the bridge's custom events become JSON objects that report adds to the session's
 * queue. The upload task drains the queue into one POST per tick; after stop it keeps sending
 * until the queue is empty, then closes the session's scheduler and unregisters it from the shared
 * AppLifecycle.
 */
package com.soltefen.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.soltefen.mobile.async.TaskGroup;
import com.soltefen.mobile.async.TaskScheduler;
import com.soltefen.mobile.async.TaskToken;
import com.soltefen.mobile.exceptions.TaskRunningException;
import com.soltefen.mobile.lifecycle.AppLifecycle;
import com.soltefen.mobile.logging.LogFactory;
import com.soltefen.mobile.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's static API. A session queues its start, its screens and the custom events as JSON
 * objects; its repeating UPLOAD task posts everything queued to the report URL as one JSON array,
 * one POST at a time (TaskGroup.REPORT).
 */
public final class Glassbox {

    public static final Logger LOG = LogFactory.getLogger(Glassbox.class);
    public static final String PREFERENCES = "glassbox";
    public static final String OPT_OUT_KEY = "optOut";
    /**
     * Used for both the initial delay and the period, so the first upload runs one second after
     * start and then every second.
     */
    public static final long UPLOAD_INTERVAL_MS = 1000L;

    /**
     * Volatile, and each method reads it once into a local, so a concurrent stop cannot null it
     * between the check and the use.
     */
    public static volatile Session session;
    /**
     * Created on the first start and kept across sessions, so the callbacks are registered with
     * the application only once.
     */
    public static AppLifecycle appLifecycle;
    /**
     * The Cookie header of the reports, as given to CapacitorBridge.onBridgeReady.
     */
    static volatile String cookies;

    private Glassbox() {
    }

    /**
     * Does nothing while a session runs or when the app opted out.
     */
    public static synchronized void start(StartupSettings settings) throws TaskRunningException {
        if (isStarted()) {
            return;
        }
        if (preferences(settings.activityCtx).getBoolean(OPT_OUT_KEY, false)) {
            LOG.log('i', "The app opted out, the SDK is not started");
            return;
        }
        Session started = new Session(settings);
        // A TaskRunningException here propagates before session is set, so no session is left
        // running.
        started.scheduler.scheduleRepeating(started::upload, TaskToken.UPLOAD, UPLOAD_INTERVAL_MS, UPLOAD_INTERVAL_MS);
        if (appLifecycle == null) {
            appLifecycle = new AppLifecycle();
            settings.activityCtx.getApplication().registerActivityLifecycleCallbacks(appLifecycle);
        }
        // The session's scheduler is the listener, so foreground changes reach its tasks; upload
        // removes it again once the stopped session has drained.
        appLifecycle.addListener(started.scheduler);
        // Published before queueing because report drops events while session is null; in the
        // other order the "session" event would be lost.
        session = started;
        queue("session", null);
    }

    public static boolean isStarted() {
        return session != null;
    }

    /**
     * Ends the session. Its UPLOAD task, being critical, still sends what was queued.
     */
    public static synchronized void stop() {
        Session stopped = session;
        if (stopped != null) {
            // Cleared first so that report stops queuing; events already queued stay with the
            // stopped session for its upload task.
            session = null;
            stopped.scheduler.onAgentStopped();
        }
    }

    public static String getSessionId() {
        Session current = session;
        return current == null ? null : current.id;
    }

    public static void pauseSession() {
        Session current = session;
        if (current != null) {
            current.paused = true;
        }
    }

    public static void resumeSession() {
        Session current = session;
        if (current != null) {
            current.paused = false;
        }
    }

    /**
     * The integration type is 0 for appsflyer and 1 for crashlytics.
     */
    public static boolean isIntegrationTokensReady(int integrationType) {
        return isStarted();
    }

    /**
     * The running session's id and app id, or null when no session runs.
     */
    public static Map<String, String> integrationTokens(int integrationType) {
        Session current = session;
        if (current == null) {
            return null;
        }
        // A new map on each call, so callers may change it freely.
        Map<String, String> tokens = new HashMap<>();
        tokens.put("sessionId", current.id);
        tokens.put("appId", current.appId);
        return tokens;
    }

    public static void startScreen(String screenName) {
        queue("screen", screenName);
    }

    public static void optOut(Context context) {
        // apply writes to disk in the background but updates the in-memory value at once, so a
        // start right after this sees the opt-out.
        preferences(context).edit().putBoolean(OPT_OUT_KEY, true).apply();
        stop();
    }

    public static void optIn(Context context) {
        // Removing the key makes the flag read as false again; it does not start a session.
        preferences(context).edit().remove(OPT_OUT_KEY).apply();
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    static void queue(String type, String name) {
        try {
            report(type, name, null);
        } catch (JSONException e) {
            // The exception is logged with the type and name and never rethrown, so callers of
            // startScreen need no handling.
            LOG.log('e', "Could not queue %s %s", e, type, name);
        }
    }

    /**
     * Queues an event of the running session; nothing is queued while it is paused.
     */
    static void report(String type, String name, JSONObject params) throws JSONException {
        Session current = session;
        if (current == null || current.paused) {
            return;
        }
        // org.json's put removes a key whose value is null, so the "session" event has no name key
        // and events without params have no params key.
        current.events.add(new JSONObject()
                .put("type", type)
                .put("name", name)
                .put("params", params)
                .put("time", System.currentTimeMillis())
                .put("sessionId", current.id)
                .put("appId", current.appId)
                .put("cuid", current.cuid)
                .put("sdkType", current.sdkType));
    }

    public interface ExternalPlatformEngine {
    }

    public static class Session {
        /**
         * A random UUID per session, sent with every event and returned as the sessionId token.
         */
        public final String id = UUID.randomUUID().toString();
        public final String reportUrl;
        public final String appId;
        public final String cuid;
        public final String sdkType;
        public final TaskScheduler scheduler = new TaskScheduler();
        /**
         * A concurrent queue because report adds from callers' threads while post polls on the
         * scheduler's thread.
         */
        public final Queue<JSONObject> events = new ConcurrentLinkedQueue<>();
        public volatile boolean paused;

        public Session(StartupSettings settings) {
            reportUrl = settings.reportUrl;
            appId = settings.appId;
            cuid = settings.cuid;
            sdkType = settings.sdkType;
        }

        /**
         * Each tick sends what is queued, unless a POST is still running. Once the session has
         * stopped and nothing is left, the scheduler is closed.
         */
        public void upload() {
            // Teardown runs only when the queue is empty and this session is no longer the
            // published one, which means after stop or a newer start; until then a stopped session
            // keeps uploading.
            if (events.isEmpty()) {
                if (session != this) {
                    scheduler.onWorkCompleted();
                    scheduler.close();
                    appLifecycle.removeListener(scheduler);
                }
                return;
            }
            try {
                // REPORT allows one task, so a tick that comes during a running POST throws; the
                // events stay queued and go out on a later tick.
                scheduler.scheduleBounded(this::post, TaskGroup.REPORT, 0L, TimeUnit.MILLISECONDS);
            } catch (TaskRunningException e) {
                LOG.log('d', "A report is still being sent; the queue waits for the next tick");
            }
        }

        public void post() {
            JSONArray batch = new JSONArray();
            // Drains everything queued at this moment into one array, and events added during the
            // POST wait for the next batch; polled events leave the queue for good, so a failed
            // request is only logged.
            for (JSONObject event = events.poll(); event != null; event = events.poll()) {
                batch.put(event);
            }
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(reportUrl).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                // TextUtils.isEmpty covers both null and empty, so the header is sent only after
                // the bridge has given cookies.
                if (!TextUtils.isEmpty(cookies)) {
                    connection.setRequestProperty("Cookie", cookies);
                }
                // try-with-resources closes the body stream before the response code is read.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(batch.toString().getBytes(StandardCharsets.UTF_8));
                }
                // Only 200 counts as success; any other status, 204 included, is logged as an
                // error and not retried.
                int status = connection.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    LOG.log('e', "Report to %s answered %d", reportUrl, status);
                }
            } catch (IOException e) {
                LOG.log('e', "Report to %s failed", e, reportUrl);
            } finally {
                if (connection != null) {
                    // Releases the connection whether the request succeeded, got an error status
                    // or threw.
                    connection.disconnect();
                }
            }
        }
    }
}
