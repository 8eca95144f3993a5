// Stand-in for Capacitor's com.getcapacitor.annotation.CapacitorPlugin: names the plug-in for the web app.
package com.getcapacitor.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CapacitorPlugin {
    /**
     * No default, and no permissions or requestCodes, unlike Capacitor's.
     */
    String name();
}
