/*
 * Wraps single Android platform calls in static methods that hold no state: building a job work
 * item or shortcut builder, getting a job engine's binder, creating an inspection exception,
 * casting or fetching back-navigation types, and setting two configuration fields. All overloads
 * share the name m and are told apart only by parameter types.
 */
package androidx.activity

import android.app.job.JobServiceEngine
import android.app.job.JobWorkItem
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.res.Configuration
import android.os.IBinder
import android.view.WindowManager
import android.view.inspector.InspectionCompanion
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

object `ComponentDialog$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun m(intent: Intent?): JobWorkItem {
        return JobWorkItem(intent)
    }

    @JvmStatic
    fun m(context: Context?, id: String?): ShortcutInfo.Builder {
        return ShortcutInfo.Builder(context, id)
    }

    @JvmStatic
    fun m(jobServiceEngine: JobServiceEngine): IBinder {
        return jobServiceEngine.getBinder()
    }

    @JvmStatic
    fun m(): InspectionCompanion.UninitializedPropertyMapException {
        return InspectionCompanion.UninitializedPropertyMapException()
    }

    /**
     * A null argument or one of another type makes this cast throw instead of returning.
     */
    @JvmStatic
    fun m(callback: Any?): OnBackInvokedCallback {
        return callback as OnBackInvokedCallback
    }

    @JvmStatic
    fun m(componentDialog: ComponentDialog): OnBackInvokedDispatcher? {
        return componentDialog.getOnBackInvokedDispatcher()
    }

    @JvmStatic
    fun m_3() {
    }

    @JvmStatic
    fun m(configuration: Configuration, colorMode: Int) {
        // Replaces the whole colorMode value, so the caller must pass every bit it wants kept.
        configuration.colorMode = colorMode
    }

    @JvmStatic
    fun m(layoutParams: WindowManager.LayoutParams, mode: Int) {
        // Changes only this params object; a window sees it once these params are applied to it.
        layoutParams.layoutInDisplayCutoutMode = mode
    }

    @JvmStatic
    fun `m$1`() {
    }
}
