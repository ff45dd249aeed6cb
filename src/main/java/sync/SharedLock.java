/*
 * Holds a single static Object, so every block synchronized on it excludes all the others in the
 * process.
 */
package sync;

/**
 * One process-wide monitor object for code that synchronizes on a shared lock.
 */
public final class SharedLock {
    public static final Object lock = new Object();

    /**
     * Private so no second lock object can be made.
     */
    private SharedLock() {
    }
}
