/*
 * Immutable holder of three masking switches, each fixed at construction.
 */
package com.raltevo.android.tools.utilities;

/**
 * Masking settings that a composable puts in its semantics under a key named
 * SemanticsMapper.MASKING_FLAGS_NAME.
 */
public class MaskingFlags {

    /**
     * The fields are public and final, so a flags object can be shared and read without copying.
     */
    public final boolean isMasking;
    public final boolean touchMode;
    public final boolean omitAnalytics;

    public MaskingFlags(boolean isMasking, boolean touchMode, boolean omitAnalytics) {
        this.isMasking = isMasking;
        this.touchMode = touchMode;
        this.omitAnalytics = omitAnalytics;
    }
}
