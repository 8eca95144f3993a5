/*
 * Tests GlassboxPlugin as the web bridge would call it, against a fresh ReportReceiver for each
 * test. Starting needs both startSession and detectorReady in either order, and detectorReady's
 * ids become the static Glassbox.cookies string sent in front of every upload. Other tests cover
 * the start rejections and the opt-out state. They also check the session queries before and after
 * stop, what reaches the report URL while paused and resumed, and the depth-first WebView search.
 * tearDown stops the SDK after every test so the static session does not leak into the next one.
 */
package com.soltefen.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GlassboxPluginTest {

    private ReportReceiver receiver;
    private String start;
    private Activity activity;
    private GlassboxPlugin plugin;

    @Before
    public void setUp() throws Exception {
        receiver = new ReportReceiver();
        start = "{appId: 'app', cuid: 'c1', url: '" + receiver.url() + "'}";
        // Glassbox.cookies is static and would otherwise carry ids over from an earlier test.
        Glassbox.cookies = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = plugin(activity);
    }

    @After
    public void tearDown() {
        Glassbox.stop();
        receiver.close();
    }

    @Test
    public void startsWhicheverOfStartSessionAndDetectorReadyComesFirst() throws Exception {
        // startSession alone leaves the call unresolved. detectorReady completes the handshake,
        // resolves it and builds the cookie from both ids.
        PluginCall startCall = call(start);
        plugin.startSession(startCall);
        assertNull(startCall.getResolved());
        plugin.detectorReady(call("{sessionID: 's', visitorID: 'v'}"));
        assertNotNull(startCall.getResolved());
        assertTrue(Glassbox.isStarted());
        assertEquals("_cls_s=s;_cls_v=v", Glassbox.cookies);
        Glassbox.stop();

        // A new plug-in with the order reversed: detectorReady alone starts nothing until
        // startSession arrives.
        GlassboxPlugin detectorFirst = plugin(activity);
        detectorFirst.detectorReady(call("{sessionID: 's', visitorID: 'v'}"));
        assertFalse(Glassbox.isStarted());
        startCall = call(start);
        detectorFirst.startSession(startCall);
        assertNotNull(startCall.getResolved());
        assertTrue(Glassbox.isStarted());
    }

    @Test
    public void cookieStringHoldsTheIdsGiven() throws Exception {
        // Each case gives the cookie for one set of ids: one id gives one pair, and no ids give an
        // empty string.
        String[][] cases = {{"{sessionID: 's'}", "_cls_s=s"}, {"{visitorID: 'v'}", "_cls_v=v"}, {"{}", ""}};
        for (String[] idsAndCookies : cases) {
            plugin.startSession(call(start));
            plugin.detectorReady(call(idsAndCookies[0]));
            assertEquals(idsAndCookies[1], Glassbox.cookies);
        }

        GlassboxPlugin detectorFirst = plugin(activity);
        detectorFirst.detectorReady(call("{visitorID: 'w'}"));
        PluginCall startCall = call(start);
        detectorFirst.startSession(startCall);
        assertNotNull(startCall.getResolved());
        assertEquals("_cls_v=w", Glassbox.cookies);
    }

    @Test
    public void rejectsStartWithoutActivityAppIdOrUrlAndWhileOptedOut() throws Exception {
        // Checked in this order: application context, then appId without url, then url without
        // appId.
        assertEquals("Activity was not registered", startRejection(plugin(activity.getApplicationContext()), start));
        assertEquals("missing appId/url", startRejection(plugin, "{appId: 'app'}"));
        assertEquals("missing appId/url", startRejection(plugin, "{url: 'http://127.0.0.1/'}"));

        // While opted out, start is rejected. optIn makes it succeed, and opting out again stops
        // the running session.
        plugin.optOut(call("{}"));
        assertEquals("The SDK is not started", startRejection(plugin, start));
        plugin.optIn(call("{}"));
        assertNull(startRejection(plugin, start));
        plugin.optOut(call("{}"));
        assertFalse(Glassbox.isStarted());
    }

    @Test
    public void tellsTheSessionAndItsIntegrationTokens() throws Exception {
        startSession();
        String sessionId = Glassbox.getSessionId();
        assertEquals(sessionId, resolved(plugin::getSessionId, "{}").getString("value"));
        assertTrue(resolved(plugin::isStarted, "{}").getBoolean("value"));
        assertTrue(resolved(plugin::isIntegrationTokensReady, "{vendor: 'crashlytics'}").getBoolean("value"));
        assertEquals(sessionId, resolved(plugin::integrationTokens, "{vendor: 'appsflyer'}")
                .getJSONObject("value").getString("sessionId"));
        // Vendor names are matched case-sensitively: "crashlytics" is accepted, "Crashlytics" is
        // rejected.
        PluginCall other = call("{vendor: 'Crashlytics'}");
        plugin.integrationTokens(other);
        assertEquals("integrationType is missing or not supported", other.getRejected());

        resolved(plugin::restartSession, "{}");
        resolved(plugin::stop, "{}");
        assertFalse(resolved(plugin::isStarted, "{}").getBoolean("value"));
        // After stop, getSessionId resolves with no value key rather than rejecting.
        assertFalse(resolved(plugin::getSessionId, "{}").has("value"));
        assertFalse(resolved(plugin::isIntegrationTokensReady, "{vendor: 'appsflyer'}").getBoolean("value"));
        PluginCall none = call("{vendor: 'appsflyer'}");
        plugin.integrationTokens(none);
        assertEquals("No integration tokens were found", none.getRejected());
    }

    @Test
    public void reportsReachTheReportUrlWithTheCookieExceptWhilePaused() throws Exception {
        startSession();
        String sessionId = Glassbox.getSessionId();
        resolved(plugin::reportEvent, "{eventName: 'buy', params: {sku: 'a1'}}");
        // The screen started while paused must never be uploaded; only "shown" after resume is.
        resolved(plugin::pause, "{}");
        resolved(plugin::startScreen, "{screenName: 'hidden'}");
        resolved(plugin::resume, "{}");
        resolved(plugin::startScreen, "{screenName: 'shown'}");
        PluginCall unnamed = call("{}");
        plugin.reportEvent(unnamed);
        assertEquals("event name must be exist", unnamed.getRejected());

        String post = receiver.postsUntil("shown");
        // The body is the cookie, a space, then a JSON array of events.
        assertTrue(post, post.startsWith("_cls_s=s;_cls_v=v ["));
        for (String part : new String[]{"\"type\":\"session\"", "\"name\":\"buy\"", "{\"sku\":\"a1\"}", "\"name\":\"shown\"",
                "\"sessionId\":\"" + sessionId, "\"appId\":\"app\"", "\"cuid\":\"c1\"", "\"sdkType\":\"Capacitor\""}) {
            assertTrue(post, post.contains(part));
        }
        assertFalse(post.contains("hidden"));

        // Read before the final screen and stop, so the stopped session's scheduler can be checked
        // for termination.
        Glassbox.Session stopped = Glassbox.session;
        resolved(plugin::startScreen, "{screenName: 'last'}");
        Glassbox.stop();
        assertTrue(receiver.postsUntil("last").contains("\"name\":\"last\""));
        assertTrue(stopped.scheduler.executor.awaitTermination(5, TimeUnit.SECONDS));
    }

    @Test
    public void findsTheFirstWebViewDepthFirst() {
        // The TextView comes first, then the FrameLayout holding a WebView, then a top-level
        // WebView. Depth-first search returns the nested one before reaching its later sibling.
        LinearLayout root = new LinearLayout(activity);
        FrameLayout nested = new FrameLayout(activity);
        WebView nestedWebView = new WebView(activity);
        root.addView(new TextView(activity));
        root.addView(nested);
        nested.addView(nestedWebView);
        root.addView(new WebView(activity));

        assertSame(nestedWebView, GlassboxPlugin.findWebViewInViewGroup(root));
        assertNull(GlassboxPlugin.findWebViewInViewGroup(new FrameLayout(activity)));
    }

    private void startSession() throws Exception {
        assertNull(startRejection(plugin, start));
    }

    /**
     * Always sends detectorReady, so a valid start resolves and this returns null. An invalid
     * start returns its rejection message.
     */
    private String startRejection(GlassboxPlugin target, String startData) throws Exception {
        PluginCall startCall = call(startData);
        target.startSession(startCall);
        target.detectorReady(call("{sessionID: 's', visitorID: 'v'}"));
        return startCall.getRejected();
    }

    private static GlassboxPlugin plugin(android.content.Context context) {
        GlassboxPlugin plugin = new GlassboxPlugin();
        plugin.setContext(context);
        return plugin;
    }

    private static PluginCall call(String data) throws Exception {
        return new PluginCall(new JSObject(data));
    }

    /**
     * Fails on any rejection. A call left pending returns null.
     */
    private static JSObject resolved(java.util.function.Consumer<PluginCall> method, String data) throws Exception {
        PluginCall call = call(data);
        method.accept(call);
        assertNull(call.getRejected());
        return call.getResolved();
    }
}
