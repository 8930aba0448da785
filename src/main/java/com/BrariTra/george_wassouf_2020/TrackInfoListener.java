package com.BrariTra.george_wassouf_2020;

/**
 * Receives the tags read from a track, or null when it has none.
 */
public interface TrackInfoListener {
    void onTrackInfo(TrackInfo trackInfo);
}
