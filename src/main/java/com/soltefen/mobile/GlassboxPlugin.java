/*
 * Bridges a Capacitor web layer to the Glassbox native SDK: most plugin methods read arguments
 * from a PluginCall, call a static Glassbox or CapacitorBridge method, and then resolve or reject
 * the call. Starting is a two-sided handshake. startSession stores its call, and detectorReady
 * stores the session and visitor IDs and sets the ready flag; whichever of the two arrives second
 * triggers callStart. callStart registers the current Activity in a static weak reference, builds
 * StartupSettings and starts the SDK. It then runs onBridgeReady, which hands over a cookie string
 * built from the two IDs and resolves the stored start call.
 */
package com.soltefen.mobile;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@CapacitorPlugin(name = "Glassbox")
public class GlassboxPlugin extends Plugin {

    private static final String COOKIE = "Cookie";

    /**
     * Held weakly, so this reference does not keep the Activity from being garbage collected. It
     * is replaced on every callStart that finds an Activity context.
     */
    private static WeakReference<Activity> activityReference;

    private String sessionID;
    private String visitorID;
    private boolean detectorIsReady;

    private PluginCall startPluginCall;


    static void register(Activity activity) {
        activityReference = new WeakReference<>(activity);
    }


    @PluginMethod
    public void detectorReady(PluginCall call){

        sessionID = call.getString("sessionID");
        visitorID = call.getString("visitorID");
        detectorIsReady = true;

        // Until startSession has stored its call there is nothing to start, so this call resolves
        // at once. The IDs and the ready flag are kept for the later start.
        if(startPluginCall == null){
            call.resolve();
            return;
        }

        callStart();

        call.resolve();
    }

    @PluginMethod
    public void startSession(final PluginCall call){

        // The call is not resolved here. If the detector is not ready yet, the call stays pending
        // until detectorReady runs callStart, which resolves or rejects it.
        startPluginCall = call;

        // sync if detector is already ready
        if(detectorIsReady){
            callStart();
        }
    }

    @PluginMethod
    public void getSessionId(final PluginCall call) {
        String sessionId = Glassbox.getSessionId();

        JSObject ret = new JSObject();
        ret.put("value", sessionId);
        call.resolve(ret);
    }

    public void callStart(){

        if(startPluginCall == null){
            return;
        }

        String appId = startPluginCall.getString("appId");
        String url = startPluginCall.getString("url");
        String cuid = startPluginCall.getString("cuid");

        Context context = getContext();

        // The Activity check comes before the argument checks, so a non-Activity context rejects
        // even a call that has a valid appId and url.
        if (context instanceof Activity) {
            register((Activity) context);
        } else {
            startPluginCall.reject("Activity was not registered");
            return;
        }

        if (appId == null || url == null) {
            startPluginCall.reject("missing appId/url");
            return;
        }

        StartupSettings.StartupSettingsBuilder startupSettingsBuilder =
                StartupSettings.StartupSettingsBuilder.aSettingsBuilder()
                        .withReportUrl(url)
                        .withAppId(appId)
                        .withActivityCtx(activityReference.get())
                        .setInternalConfigurationPolicy()
                        .disableAndroidXSupport()
                        .disableNativeDetection()
                        .withSDKType("Capacitor");

        // cuid is optional, while appId and url are required above.
        if (cuid != null) {
            startupSettingsBuilder.withCuid(cuid);
        }

        // onBridgeReady runs inside the try, so an exception from it also rejects the start call
        // with that exception's message.
        try {
            Glassbox.start(startupSettingsBuilder.build());
            onBridgeReady(startPluginCall);
        } catch (Exception e) {
            startPluginCall.reject(e.getMessage());
            return;
        }

    }

    public void onBridgeReady(PluginCall call) {

        // Worked example: sessionID a and visitorID b give _cls_s=a;_cls_v=b. With only the
        // visitor ID the result is _cls_v=b, and with neither the string is empty. The separator
        // is added only when both IDs are present.
        StringBuilder cookies = new StringBuilder();

        if(sessionID != null){
            cookies.append("_cls_s=" + sessionID);

            if(visitorID != null) {
                cookies.append(";");
            }
        }

        if(visitorID != null){
            cookies.append("_cls_v=" + visitorID);
        }

        // The cookie string is built first but is handed over only when the SDK reports it has
        // started; otherwise the call is rejected.
        if (!Glassbox.isStarted()){
            call.reject("The SDK is not started");
            return;
        }

        CapacitorBridge.onBridgeReady(cookies.toString());
        call.resolve();
    }

    @PluginMethod
    public void restartSession(PluginCall call) {
        call.resolve();
    }


    @PluginMethod
    public void stop(PluginCall call) {
        Glassbox.stop();
        call.resolve();
    }

    @PluginMethod
    public void pause(PluginCall call) {
        Glassbox.pauseSession();
        call.resolve();
    }

    @PluginMethod
    public void resume(PluginCall call) {
        Glassbox.resumeSession();
        call.resolve();
    }

    @PluginMethod
    public void isStarted(PluginCall call) {
        boolean isStarted = Glassbox.isStarted();
        JSObject ret = new JSObject();
        ret.put("value", isStarted);
        call.resolve(ret);
    }

    /**
     * Only these exact lowercase names pass. Null fails here, which keeps the switch in
     * stringToIntegrationType from receiving null.
     */
    public boolean isValidIntegrationType(String integrationType) {
        return integrationType != null &&
                (integrationType.equals("crashlytics") ||
                        integrationType.equals("appsflyer"));

    }

    /**
     * Maps crashlytics to 1 and every other string, including appsflyer, to 0.
     */
    public int stringToIntegrationType(String integrationType) {
        switch (integrationType) {
            case "crashlytics":
                return 1;
            default:
                return 0;
        }
    }

    @PluginMethod
    public void isIntegrationTokensReady(PluginCall call) {
        String vendor = call.getString("vendor");
        if(!isValidIntegrationType(vendor)) {
            call.reject("integrationType is missing or not supported");
            return;
        }
        boolean isIntegrationTokensReady = Glassbox.isIntegrationTokensReady(stringToIntegrationType(vendor));

        JSObject ret = new JSObject();
        ret.put("value", isIntegrationTokensReady);
        call.resolve(ret);
    }

    @PluginMethod
    public void integrationTokens(PluginCall call) {

        String vendor = call.getString("vendor");

        if(!isValidIntegrationType(vendor)) {
            call.reject("integrationType is missing or not supported");
            return;
        }

        // A null map rejects the call; otherwise the map is wrapped as a JSON object under the key
        // value.
        Map<String, String> integrationTokens = Glassbox.integrationTokens(stringToIntegrationType(vendor));

        if(integrationTokens != null) {
            JSObject ret = new JSObject();
            ret.put("value", new JSONObject(integrationTokens));
            call.resolve(ret);
        } else {
            call.reject("No integration tokens were found");
        }
    }


    @PluginMethod
    public void reportEvent(PluginCall call) {
        String eventName = call.getString("eventName");
        // Only eventName is required. params is forwarded as getObject returns it, and a
        // JSONException from the bridge rejects the call with its message.
        if(eventName == null){
            call.reject("event name must be exist");
            return;
        }
        JSObject params = call.getObject("params");
        try {
            CapacitorBridge.reportCustomEvent(eventName, params);
        } catch (JSONException e) {
            call.reject(e.getMessage());
            return;
        }
        call.resolve();
    }

    @PluginMethod
    public void startScreen(PluginCall call) {
        String screenName = call.getString("screenName");
        if(screenName == null){
            call.reject("screen name must be exist");
            return;
        }
        Glassbox.startScreen(screenName);
        call.resolve();
    }

    @PluginMethod
    public void optOut(PluginCall call) {
        Glassbox.optOut(getContext());
        call.resolve();
    }

    @PluginMethod
    public void optIn(PluginCall call) {
        Glassbox.optIn(getContext());
        call.resolve();
    }

    /**
     * Searches depth-first in child order and returns the first WebView found, either directly or
     * inside a nested ViewGroup. Returns null if the tree has none.
     */
    public static WebView findWebViewInViewGroup(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof WebView) {
                return (WebView) child;
            } else if (child instanceof ViewGroup) {
                WebView webView = findWebViewInViewGroup((ViewGroup) child);
                if (webView != null) {
                    return webView;
                }
            }
        }
        return null;
    }
}
