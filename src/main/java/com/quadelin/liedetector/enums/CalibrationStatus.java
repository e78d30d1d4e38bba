package com.quadelin.liedetector.enums;

/**
 * Reordering these constants changes their ordinal() values.
 */
public enum CalibrationStatus
{
    /// <summary>
    ///     Calibration is not running.
    /// </summary>
    NOT_STARTED,

    /// <summary>
    ///     Collecting samples.
    /// </summary>
    COLLECTING_SAMPLES,

    RATE_DETECTION
}
