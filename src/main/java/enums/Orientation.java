/*
 * In declared order PORTRAIT has ordinal 0 and LAND_SCAPE ordinal 1, matching the stored ints.
 */
package enums;

/**
 * A pose image's orientation. The Bookmarks table stores it as an int: 1 for LAND_SCAPE, 0 for
 * PORTRAIT.
 */
public enum Orientation {
    PORTRAIT,
    LAND_SCAPE
}
