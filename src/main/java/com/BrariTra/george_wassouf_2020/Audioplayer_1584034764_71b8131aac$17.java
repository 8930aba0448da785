/*
 * Handles a track-info result for one AudioItem: it closes dialog 3, fills the activity's info
 * fields from the TrackInfo, or blanks them when it is null, then shows dialog 2.
 */
package com.BrariTra.george_wassouf_2020;

final class Audioplayer_1584034764_71b8131aac$17 implements TrackInfoListener {
    final Audioplayer_1584034764_71b8131aac activity;
    final AudioItem item;

    Audioplayer_1584034764_71b8131aac$17(Audioplayer_1584034764_71b8131aac activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // The fields are set before updateTrackInfo and prepareTrackInfoDialog, so both use the
        // new values; the title and URL always come from the item, not from TrackInfo.
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        this.activity.infoTitle = this.item.title;
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoGenre = trackInfo.genre;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        this.activity.infoComment = "";
        this.activity.infoUrl = this.item.url;
        this.activity.updateTrackInfo();
        // trackInfoReady is set before showDialog(2), so the dialog sees the info as ready.
        this.activity.trackInfoReady = true;
        this.activity.prepareTrackInfoDialog();
        this.activity.showDialog(2);
    }
}
