/*
 * Exposes one shared plugin instance. Its external engine is fetched once, on the first init call,
 * and reused for navigation setup.
 */
package com.raltevo.android.tools.plugin

import com.soltefen.mobile.Glassbox
import com.soltefen.mobile.external.plugins.ExternalPlugin

class GlassboxExternalPlugin : ExternalPlugin {

    companion object {

        const val DEFAULT_DELAY = 0

        private var instance: ExternalPlugin? = null
        internal var engine: Engine? = null
            private set


        /**
         * Synchronized so that concurrent first calls create only one instance and engine.
         */
        @Synchronized
        @JvmStatic
        fun init(): ExternalPlugin {
            if (instance ==null) {
                instance = GlassboxExternalPlugin()
                engine = Engine.getInstance()
            }
            return instance!!
        }
    }

    fun initNavigation(navController: Any, delay: Int) {
        engine?.initNavigationListener(navController, delay)
    }

    override fun getExternalEngine(): Glassbox.ExternalPlatformEngine {
        // Throws if init has not run, since engine is still null.
        return engine!!
    }

    override fun getExternalParams(): Map<Int, String> {
       return emptyMap()
    }
}
