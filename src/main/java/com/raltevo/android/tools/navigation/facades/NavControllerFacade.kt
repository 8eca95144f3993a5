/*
 * Adapts a navigation host controller, passed untyped, to the NavigationFacade interface. If the
 * cast fails at construction, the controller stays null and registerListener then only logs. Once
 * registered, every destination change forwards its route to the listener until clear detaches it.
 */
package com.raltevo.android.tools.navigation.facades

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavHostController
import com.soltefen.mobile.logging.LogFactory
import com.raltevo.android.tools.navigation.NavigationListener

class NavControllerFacade(navHostController: Any) : NavigationFacade,
    NavController.OnDestinationChangedListener {

    private var navHostController: NavHostController? = null
    private val logger = LogFactory.getLogger(NavControllerFacade::class.java)

    init {
        // The cast throws for any other type; the error is logged instead of failing construction.
        try {
            this.navHostController = navHostController as NavHostController
        } catch (e: Throwable) {
            logger.log('e', "error initializing NavHost", e)
        }
    }

    var listener: NavigationListener? = null

    override fun registerListener(navigationListener: NavigationListener) {
        if (this.navHostController == null) {
            logger.log('e', "Something went wrong, couldn't registered Navigation listener")
            return
        }
        listener = navigationListener
        this.navHostController!!.addOnDestinationChangedListener(this)
        logger.log('d', "successfully registered Navigation listener")
    }

    override fun clear() {
        if (this.navHostController != null)
            this.navHostController!!.removeOnDestinationChangedListener(this)
        // Nulling the controller makes later registerListener calls fail, so a cleared facade
        // cannot be reused.
        this.navHostController = null
        this.listener = null
    }

    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?
    ) {

        if (listener == null) {
            logger.log('e', "ERROR, attempting to send navigation event on Null listener! ")
        }

        // destination.route is nullable and is passed on unchanged.
        listener?.onRouteChanged(route = destination.route)
    }
}
