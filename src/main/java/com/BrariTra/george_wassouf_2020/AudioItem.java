/*
 * A fixed record of one track: its title, url, description and type, where the url serves as the
 * cache key in the shown callers.
 */
package com.BrariTra.george_wassouf_2020;

/**
 * One track of a playlist.
 */
public class AudioItem {
    public final String title;
    public final String url;
    public final String description;
    public final String type;

    public AudioItem(String title, String url, String description, String type) {
        this.title = title;
        this.url = url;
        this.description = description;
        this.type = type;
    }
}
