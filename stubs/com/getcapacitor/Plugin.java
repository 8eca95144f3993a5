// Stand-in for Capacitor's com.getcapacitor.Plugin: the host hands the plug-in its Context.
package com.getcapacitor;

import android.content.Context;

public class Plugin {

    private Context context;

    public Context getContext() {
        // Capacitor's reads this from the bridge and has no setter.
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
