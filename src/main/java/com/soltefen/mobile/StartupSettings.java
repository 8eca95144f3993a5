/*
 * Immutable startup settings built in two steps: callers fill a StartupSettingsBuilder through its
 * chained setters, and build copies each field into the final fields here. Glassbox.start reads
 * activityCtx for the preferences and the application, and Session copies the report URL, app id,
 * cuid and SDK type.
 */
package com.soltefen.mobile;

import android.app.Activity;

/**
 * What the SDK is started with. Built by StartupSettingsBuilder; Glassbox reads the fields.
 */
public class StartupSettings {

    public final String reportUrl;
    public final String appId;
    public final Activity activityCtx;
    public final boolean internalConfigurationPolicy;
    public final boolean androidXSupport;
    public final boolean nativeDetection;
    public final String sdkType;
    public final String cuid;

    /**
     * Copies the values rather than keeping the builder, so changing the builder after build
     * leaves built settings unchanged.
     */
    public StartupSettings(StartupSettingsBuilder builder) {
        reportUrl = builder.reportUrl;
        appId = builder.appId;
        activityCtx = builder.activityCtx;
        internalConfigurationPolicy = builder.internalConfigurationPolicy;
        androidXSupport = builder.androidXSupport;
        nativeDetection = builder.nativeDetection;
        sdkType = builder.sdkType;
        cuid = builder.cuid;
    }

    public static class StartupSettingsBuilder {
        public String reportUrl;
        public String appId;
        /**
         * Must be non-null before Glassbox.start, which reads shared preferences and the
         * application from it.
         */
        public Activity activityCtx;
        public boolean internalConfigurationPolicy;
        /**
         * These two features default to on and can only be turned off, while
         * internalConfigurationPolicy defaults to false and can only be turned on.
         */
        public boolean androidXSupport = true;
        public boolean nativeDetection = true;
        public String sdkType;
        public String cuid;

        public static StartupSettingsBuilder aSettingsBuilder() {
            return new StartupSettingsBuilder();
        }

        public StartupSettingsBuilder withReportUrl(String reportUrl) {
            this.reportUrl = reportUrl;
            return this;
        }

        public StartupSettingsBuilder withAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public StartupSettingsBuilder withActivityCtx(Activity activityCtx) {
            this.activityCtx = activityCtx;
            return this;
        }

        public StartupSettingsBuilder setInternalConfigurationPolicy() {
            this.internalConfigurationPolicy = true;
            return this;
        }

        public StartupSettingsBuilder disableAndroidXSupport() {
            this.androidXSupport = false;
            return this;
        }

        public StartupSettingsBuilder disableNativeDetection() {
            this.nativeDetection = false;
            return this;
        }

        public StartupSettingsBuilder withSDKType(String sdkType) {
            this.sdkType = sdkType;
            return this;
        }

        public StartupSettingsBuilder withCuid(String cuid) {
            this.cuid = cuid;
            return this;
        }

        /**
         * No field is checked here, and each call returns a new, independent settings object.
         */
        public StartupSettings build() {
            return new StartupSettings(this);
        }
    }
}
