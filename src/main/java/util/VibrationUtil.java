/*
 * Builds a 30 ms one-shot vibration at the device's default strength. getDuration returns that
 * VibrationEffect, not a number.
 */
package util;

import android.os.VibrationEffect;

/**
 * The short tick used for scan and control feedback on API 26 and above. Older devices vibrate
 * for the same 30 ms through the plain duration call.
 */
public final class VibrationUtil {
    private static final long DURATION_MS = 30;

    private VibrationUtil() {
    }

    public static VibrationEffect getDuration() {
        // createOneShot exists only from API 26, so callers check the level first. Each call
        // builds a new effect.
        return VibrationEffect.createOneShot(DURATION_MS, VibrationEffect.DEFAULT_AMPLITUDE);
    }
}
