/*
 * Single-method callback that receives each new route, which may be null.
 */
package com.raltevo.android.tools.navigation

fun interface NavigationListener {
    fun onRouteChanged(route: String?)
}
