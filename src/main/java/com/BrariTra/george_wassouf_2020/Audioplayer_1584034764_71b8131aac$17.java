package com.BrariTra.george_wassouf_2020;

/**
 * Fills the activity's track fields from the received info and then shows dialog 2.
 */
final class Audioplayer_1584034764_71b8131aac$17 implements TrackInfoListener {
    final Audioplayer_1584034764_71b8131aac activity;
    final AudioItem item;

    Audioplayer_1584034764_71b8131aac$17(Audioplayer_1584034764_71b8131aac audioplayer_1584034764_71b8131aac, AudioItem audioItem) {
        this.activity = audioplayer_1584034764_71b8131aac;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfoReceived(TrackInfo trackInfo) {
        // Dialog 3 is dismissed before the info dialog opens.
        this.activity.removeDialog(3);
        Audioplayer_1584034764_71b8131aac.access$5300(this.activity);
        this.activity.trackTitle = this.item.title;
        // With no track info, artist, album and genre become empty strings rather than keeping the
        // previous track's values.
        if (trackInfo != null) {
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackAlbum = trackInfo.album;
            this.activity.trackGenre = trackInfo.genre;
        } else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackGenre = "";
        }
        this.activity.trackComment = "";
        this.activity.trackFile = this.item.file;
        Audioplayer_1584034764_71b8131aac.access$5100(this.activity);
        // Set before the dialog is shown so its setup sees loaded info.
        this.activity.trackInfoLoaded = true;
        Audioplayer_1584034764_71b8131aac.access$5500(this.activity);
        this.activity.showDialog(2);
    }
}
