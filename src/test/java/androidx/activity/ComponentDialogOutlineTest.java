/*
 * Robolectric test of the ComponentDialog$$ExternalSyntheticApiModelOutline0.m overloads. Each
 * overload is called with a real framework object, and the test checks that it returns that
 * object, wraps it, or applies the given setting.
 */
package androidx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobServiceEngine;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.view.WindowManager;
import android.window.OnBackInvokedCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComponentDialogOutlineTest {

    @Test
    public void wrappersMakeOrCallTheirFrameworkApi() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent("work");
        // The returned object must give back the very same Intent, checked by identity.
        assertSame(intent, ComponentDialog$$ExternalSyntheticApiModelOutline0.m(intent).getIntent());
        // The builder made for an activity and "id" must keep that id through build.
        assertEquals("id", ComponentDialog$$ExternalSyntheticApiModelOutline0.m(activity, "id").setShortLabel("label").build().getId());
        // A JobServiceEngine needs a real Service, so JobHost is set up; the two job callbacks are
        // stubs.
        JobServiceEngine engine = new JobServiceEngine(Robolectric.setupService(JobHost.class)) {
            @Override
            public boolean onStartJob(JobParameters params) {
                return false;
            }

            @Override
            public boolean onStopJob(JobParameters params) {
                return false;
            }
        };
        assertNotNull(ComponentDialog$$ExternalSyntheticApiModelOutline0.m(engine));
        assertNotNull(ComponentDialog$$ExternalSyntheticApiModelOutline0.m());
        ComponentDialog dialog = new ComponentDialog(activity);
        // Checked by identity against the dialog's own dispatcher.
        assertSame(dialog.getOnBackInvokedDispatcher(), ComponentDialog$$ExternalSyntheticApiModelOutline0.m(dialog));

        Configuration configuration = new Configuration();
        // The result is not used; the test reads the field back, so colorMode must equal
        // COLOR_MODE_HDR_YES.
        ComponentDialog$$ExternalSyntheticApiModelOutline0.m(configuration, Configuration.COLOR_MODE_HDR_YES);
        assertEquals(Configuration.COLOR_MODE_HDR_YES, configuration.colorMode);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        ComponentDialog$$ExternalSyntheticApiModelOutline0.m(layoutParams, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS, layoutParams.layoutInDisplayCutoutMode);
    }

    @Test
    public void castOfAnObjectThatIsNoBackCallbackThrows() {
        OnBackInvokedCallback callback = () -> { };
        assertSame(callback, ComponentDialog$$ExternalSyntheticApiModelOutline0.m((Object) callback));
        // The Object overload casts its argument: a real callback comes back unchanged, and a
        // String fails with ClassCastException.
        assertThrows(ClassCastException.class, () -> ComponentDialog$$ExternalSyntheticApiModelOutline0.m((Object) "text"));
    }

    /**
     * Minimal Service for the job engine; onBind returns null because nothing binds to it.
     */
    public static class JobHost extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
