package com.BrariTra.george_wassouf_2020;

/**
 * Loads a track and starts playing it.
 */
public interface AudioLoader {
    interface LoadListener {
        void onLoaded(PlaybackProgress progress);

        /** Codes: -1 playback or I/O error, -3 no playable source. */
        void onError(String message, int code);
    }

    /**
     * AudioService calls the listener before this returns.
     */
    void load(AudioItem item, LoadListener listener);
}
