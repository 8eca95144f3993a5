/*
 * Covers GlassboxExternalPlugin and the navigation code behind it. The plug-in is a singleton
 * bound to Engine, and initNavigation registers a listener that turns each route into a screen
 * event after the given delay in milliseconds. Only the last registered controller is listened to,
 * and null routes schedule nothing. NavControllerFacade forwards routes to one listener until
 * clear() is called, and it only registers on a NavHostController.
 */
package com.raltevo.android.tools.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.navigation.NavController;
import androidx.navigation.NavHostController;

import com.raltevo.android.tools.navigation.facades.NavControllerFacade;
import com.soltefen.mobile.Glassbox;
import com.soltefen.mobile.ReportReceiver;
import com.soltefen.mobile.StartupSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlassboxExternalPluginTest {

    @Test
    public void routeChangesBecomeScreensAfterTheDelay() throws Exception {
        GlassboxExternalPlugin plugin = (GlassboxExternalPlugin) GlassboxExternalPlugin.init();
        assertSame(plugin, GlassboxExternalPlugin.init());
        assertSame(Engine.getInstance(), plugin.getExternalEngine());
        assertTrue(plugin.getExternalParams().isEmpty());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The receiver is closed by try-with-resources, and the finally block stops the SDK even
        // when an assertion fails.
        try (ReportReceiver receiver = new ReportReceiver()) {
            Glassbox.start(StartupSettings.StartupSettingsBuilder.aSettingsBuilder()
                    .withReportUrl(receiver.url()).withAppId("app").withActivityCtx(activity).build());
            NavHostController navController = new NavHostController();
            plugin.initNavigation(navController, 300);
            navController.navigate("home");
            // At 299 of the 300 ms nothing is reported; one more millisecond reaches the delay and
            // the screen is posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
            assertFalse(Glassbox.session.events.toString().contains("home"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertTrue(receiver.postsUntil("home").contains("{\"type\":\"screen\",\"name\":\"home\""));
        } finally {
            Glassbox.stop();
        }
    }

    @Test
    public void aNewNavigationReplacesTheLastAndNullRoutesAreSkipped() {
        NavHostController first = new NavHostController();
        NavHostController second = new NavHostController();
        // The second registration replaces the first, so navigating the first controller schedules
        // nothing.
        Engine.getInstance().initNavigationListener(first, 0);
        Engine.getInstance().initNavigationListener(second, 0);

        first.navigate("old");
        second.navigate(null);
        // The null route is skipped, so the main looper has no pending work. The "new" route then
        // leaves a task queued even with a 0 ms delay.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        second.navigate("new");
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void facadeForwardsRoutesUntilCleared() {
        List<String> routes = new ArrayList<>();
        NavHostController navController = new NavHostController();
        NavControllerFacade facade = new NavControllerFacade(navController);
        facade.registerListener(routes::add);
        navController.navigate("a");
        facade.clear();
        navController.navigate("b");
        assertEquals(List.of("a"), routes);

        // A plain NavController is not a NavHostController, so no listener is registered and "c"
        // never reaches the list.
        NavController notAHost = new NavController();
        NavControllerFacade unregistered = new NavControllerFacade(notAHost);
        unregistered.registerListener(routes::add);
        notAHost.navigate("c");
        assertNull(unregistered.getListener());
        assertEquals(List.of("a"), routes);
    }
}
