/*
 * Singleton that links app navigation to screen reporting. initNavigationListener wraps a nav
 * controller in a facade, and every non-null route the facade reports is passed to
 * Glassbox.startScreen on the main thread after the given delay.
 */
package com.raltevo.android.tools.plugin

import android.os.Handler
import android.os.Looper
import com.soltefen.mobile.Glassbox
import com.raltevo.android.tools.navigation.NavigationListener
import com.raltevo.android.tools.navigation.facades.NavControllerFacade
import com.raltevo.android.tools.navigation.facades.NavigationFacade

/**
 * The Compose plug-in's engine: it turns the app's route changes into screens of the SDK.
 */
class Engine private constructor() : Glassbox.ExternalPlatformEngine {

    /**
     * Lazy, so the main-looper Handler is made only when the first route arrives; posted screens
     * run on the main thread whatever thread reported the route.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private var navigationFacade: NavigationFacade? = null

    /**
     * Replaces the listener of an earlier call. Each later route change starts a screen `delay` ms
     * after it; a null route is skipped.
     */
    fun initNavigationListener(navController: Any, delay: Int) {
        navigationFacade?.clear()
        navigationFacade = NavControllerFacade(navController).apply {
            registerListener(NavigationListener { route ->
                if (route != null) {
                    // For example, delay 300 and route "home" start the screen "home" 300 ms
                    // later; a route posted before a later call still starts its screen.
                    handler.postDelayed({ Glassbox.startScreen(route) }, delay.toLong())
                }
            })
        }
    }

    companion object {
        /**
         * Created together with the companion, so getInstance always returns the same engine.
         */
        private val instance = Engine()

        @JvmStatic
        fun getInstance(): Engine = instance
    }
}
