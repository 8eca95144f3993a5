/*
 * Marker interface with no methods, passed to ForegroundListener.onContextUpdated.
 */
package com.soltefen.mobile.context;

public interface ContextListener {
}
