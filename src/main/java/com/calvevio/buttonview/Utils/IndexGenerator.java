/*
 * A lazily created singleton holding one counter. getInstance builds it on the first call,
 * generateNextID returns the current value and then increments it, and resetCounter sets it back
 * to 700000.
 */
package com.calvevio.buttonview.Utils;

/**
 * Hands out the view ids that VerticalScrollView gives image overlays (generateViewId).
 * The ids start at 700000 so they stay clear of the ids the pages set directly: overlay ids
 * and overlay id + 666, + 99999, + 500000, + 555444 and + 555555, and video posters, which are
 * the only views above 999999. One counter is shared by every page until resetCounter.
 */
public class IndexGenerator {

    private static final int FIRST_ID = 700000;

    private static IndexGenerator instance;
    private int nextID = FIRST_ID;

    private IndexGenerator() {
    }

    /**
     * Synchronized so that two threads making the first call at the same time cannot create two
     * instances.
     */
    public static synchronized IndexGenerator getInstance() {
        if (instance == null) {
            instance = new IndexGenerator();
        }
        return instance;
    }

    public synchronized int generateNextID() {
        // Post-increment: the first call after a reset returns 700000, the next one 700001.
        return nextID++;
    }

    public synchronized void resetCounter() {
        nextID = FIRST_ID;
    }
}
