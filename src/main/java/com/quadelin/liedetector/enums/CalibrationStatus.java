package com.quadelin.liedetector.enums;

/**
 * Reordering these constants changes their ordinal() values.
 */
public enum CalibrationStatus
{
    /**
     * Calibration is not running.
     */
    NOT_STARTED,

    /**
     * Collecting samples.
     */
    COLLECTING_SAMPLES,

    RATE_DETECTION
}
