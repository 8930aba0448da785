package com.BrariTra.george_wassouf_2020;

/**
 * Fallback that shows dialog 2 with only the item's title and file, all other fields blank.
 */
final class Audioplayer_1584034764_71b8131aac$18 implements Runnable {
    final Audioplayer_1584034764_71b8131aac activity;
    final AudioItem item;

    Audioplayer_1584034764_71b8131aac$18(Audioplayer_1584034764_71b8131aac audioplayer_1584034764_71b8131aac, AudioItem audioItem) {
        this.activity = audioplayer_1584034764_71b8131aac;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1584034764_71b8131aac.access$5300(this.activity);
        // Called before the fields are set, unlike the listener that runs it after them.
        Audioplayer_1584034764_71b8131aac.access$5500(this.activity);
        this.activity.trackTitle = this.item.title;
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackGenre = "";
        this.activity.trackComment = "";
        this.activity.trackFile = this.item.file;
        Audioplayer_1584034764_71b8131aac.access$5100(this.activity);
        this.activity.trackInfoLoaded = true;
        this.activity.showDialog(2);
    }
}
