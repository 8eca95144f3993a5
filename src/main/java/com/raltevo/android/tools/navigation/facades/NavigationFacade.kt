package com.raltevo.android.tools.navigation.facades

import com.raltevo.android.tools.navigation.NavigationListener

/**
 * Listener registration over a navigation source; Engine clears the old facade before it makes a
 * new one.
 */
interface NavigationFacade {
    fun registerListener(navigationListener: NavigationListener)

    fun clear()
}
