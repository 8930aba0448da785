/*
 * Fills the owning album player's track info from the tags read for one item and then opens dialog
 * 2, calling the owner in a fixed order: remove dialog 3, clear, set fields, update, mark ready,
 * prepare, show.
 */
package com.BrariTra.george_wassouf_2020;

final class Audioplayer_1584034810_a7f33da56a$17 implements TrackInfoListener {
    final Audioplayer_1584034810_a7f33da56a owner;
    final AudioItem item;

    Audioplayer_1584034810_a7f33da56a$17(Audioplayer_1584034810_a7f33da56a app, AudioItem item) {
        this.owner = app;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        owner.removeDialog(3);
        owner.clearTrackInfo();
        owner.infoTitle = this.item.title;
        // A null trackinfo still opens the dialog, with artist, album and genre blank; title and
        // description come from the item either way.
        if (trackinfo != null) {
            owner.infoArtist = trackinfo.artist;
            owner.infoAlbum = trackinfo.album;
            owner.infoGenre = trackinfo.genre;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        owner.infoComment = "";
        owner.infoDescription = this.item.description;
        owner.updateTrackInfo();
        // Set before prepareTrackInfoDialog so the refreshed view sees the info as ready.
        owner.trackInfoReady = true;
        owner.prepareTrackInfoDialog();
        owner.showDialog(2);
    }
}
