/*
 * Orders Recognition objects by confidence, highest first, by comparing the second argument's
 * confidence with the first's.
 */
package app.ui;

import java.util.Comparator;

import detection.Recognition;

public final class ResultScoreComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        return ((Recognition) obj2).confidence.compareTo(((Recognition) obj).confidence);
    }
}
