/*
 * Runs the whole library once against the server named by report.url, with each part fed by the
 * one before it. The SDK is started first, because the plug-in's navigation listener turns routes
 * into screens of that running session. The Compose tree and the wrapped view are then built, laid
 * out and handed to the mapper and to two kinds of canvas, and every outcome is printed. The
 * session is stopped last, and the run waits for its scheduler so the queued uploads finish before
 * the JVM ends.
 */
package com.raltevo.android.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.LayoutNode;
import androidx.compose.ui.semantics.AppendedSemanticsElement;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;
import androidx.navigation.NavHostController;

import com.raltevo.android.tools.masking.SemanticsMapper;
import com.raltevo.android.tools.plugin.GlassboxExternalPlugin;
import com.soltefen.mobile.Glassbox;
import com.soltefen.mobile.StartupSettings;
import com.soltefen.mobile.event.process.handlers.CaptureCanvas;
import com.soltefen.mobile.view.hybrid.SensitiveViewWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

/**
 * Does the app's part for the Compose plug-in and shows the library's view parts: it starts the
 * SDK, hands it the plug-in and navigates twice, maps a small Compose tree, and draws a wrapped
 * sensitive view on a screen canvas and on a capture canvas. The system property report.url
 * points the reports at the report-server stand-in (README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    /**
     * The map's name entry follows the constant's name, as SemanticsMapperTest expects "Text" and
     * "Box", so these constants decide how the mapped nodes are named.
     */
    enum Policy implements MeasurePolicy { Column, Text }

    @Test
    public void run() throws Exception {
        // Fails before any SDK state exists, with a message naming the missing -D property.
        String reportUrl = Objects.requireNonNull(System.getProperty("report.url"), "-Dreport.url=... is missing");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Glassbox.start(StartupSettings.StartupSettingsBuilder.aSettingsBuilder()
                .withReportUrl(reportUrl).withAppId("compose-app").withActivityCtx(activity).withSDKType("Compose").build());

        // init() hands back the same instance on every call, so this is the plug-in the SDK also
        // sees.
        GlassboxExternalPlugin plugin = (GlassboxExternalPlugin) GlassboxExternalPlugin.init();
        NavHostController navController = new NavHostController();
        plugin.initNavigation(navController, 100);
        // Each wait matches the 100 ms delay given above, so every route becomes a screen before
        // the next navigation. A navigation made sooner would replace the pending one.
        for (String route : new String[]{"home", "details/42"}) {
            navController.navigate(route);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            System.out.println("navigated to " + route);
        }

        // Root at (0, 0) and text at (16, 32). With the (0, 0) offset below, the text is mapped at
        // x 16, y 32 and depth 1.
        LayoutNode root = new LayoutNode();
        root.setMeasurePolicy(Policy.Column);
        root.place(0, 0, 1080, 1920);
        LayoutNode text = new LayoutNode();
        text.setMeasurePolicy(Policy.Text);
        text.place(16, 32, 200, 40);
        // The tag and text become the child's tag, isText and text entries, the same way
        // SemanticsMapperTest's extractsTree checks them.
        text.setModifier(new AppendedSemanticsElement(receiver -> {
            receiver.set(SemanticsProperties.INSTANCE.getTestTag(), "greeting");
            receiver.set(SemanticsProperties.INSTANCE.getText(), List.of(new AnnotatedString("Hello")));
            return Unit.INSTANCE;
        }));
        root.insertAt$ui_release(0, text);
        // The double lambda is the PluginView shape that the mapper calls through to reach the
        // root node.
        System.out.println("extractView: " + new SemanticsMapper().extractView(new Point(0, 0), () -> () -> root));

        // A one-slot array lets the anonymous view's onDraw record a call from inside the class.
        boolean[] drew = new boolean[1];
        View sensitive = new View(activity) {
            @Override
            protected void onDraw(Canvas canvas) {
                drew[0] = true;
            }
        };
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(sensitive, new FrameLayout.LayoutParams(50, 50));
        // Wrapping reparents the view; the class name printed below shows what now holds it.
        SensitiveViewWrapper.wrapView(sensitive);
        shadowOf(Looper.getMainLooper()).idle();
        // The parent is forced to exactly 100x100 and the child keeps its 50x50 params, so the
        // view has a real size when drawn.
        parent.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        parent.draw(new Canvas(bitmap));
        System.out.println("wrapped in " + sensitive.getParent().getClass().getSimpleName() + "; drew on a screen canvas: " + drew[0]);
        // Cleared so the next line reports only the capture-canvas draw.
        drew[0] = false;
        parent.draw(new CaptureCanvas(bitmap));
        System.out.println("drew on a capture canvas: " + drew[0]);

        // Kept before stop() so the stopped session's scheduler can still be awaited below.
        Glassbox.Session session = Glassbox.session;
        Glassbox.stop();
        // the screens are sent before the stopped session's scheduler ends
        System.out.println("uploads done: " + session.scheduler.executor.awaitTermination(10, TimeUnit.SECONDS));
    }
}
