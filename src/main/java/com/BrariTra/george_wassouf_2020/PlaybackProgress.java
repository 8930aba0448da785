package com.BrariTra.george_wassouf_2020;

/**
 * Where playback of a track stands, in milliseconds.
 */
public class PlaybackProgress {
    /**
     * Milliseconds from the start of the track.
     */
    public final int position;
    /**
     * Total length of the track in milliseconds.
     */
    public final int duration;

    public PlaybackProgress(int position, int duration) {
        this.position = position;
        this.duration = duration;
    }
}
