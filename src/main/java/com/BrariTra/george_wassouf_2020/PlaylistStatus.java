package com.BrariTra.george_wassouf_2020;

/**
 * The step a PlaylistManager is at, stored in its preferences and sent with its broadcasts.
 */
public enum PlaylistStatus {
    /**
     * Loading steps come first, then expanding, then saving.
     */
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
