/*
 * Lets an app hand the SDK a plug-in engine and an integer-keyed map of parameters.
 */
package com.soltefen.mobile.external.plugins;

import com.soltefen.mobile.Glassbox;

import java.util.Map;

/**
 * A plug-in that the app hands to the SDK, such as the Compose plug-in.
 */
public interface ExternalPlugin {

    Glassbox.ExternalPlatformEngine getExternalEngine();

    Map<Integer, String> getExternalParams();
}
