/*
 * Receives track info for one audio item and copies it, with the item's own title and description,
 * into the owner's info fields before showing the info dialog.
 */
package com.BrariTra.george_wassouf_2020;

final class TrackInfoReadyCallback implements TrackInfoListener {

    final AudioItem item;

    TrackInfoReadyCallback(Audioplayer_1584034782_265d9ed3eb audioplayer,
                           AudioItem pItem) {
        owner = audioplayer;
        item = pItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        owner.clearTrackInfo();
        owner.infoTitle = item.title;
        // A null result still opens the dialog, with artist, album and year left empty rather than
        // unset.
        if (trackInfo != null) {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoYear = trackInfo.year;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoYear = "";
        }
        owner.infoComment = "";
        owner.infoDescription = item.description;
        owner.updateTrackInfo();
        owner.trackInfoReady = true;
        owner.prepareTrackInfoDialog();
        owner.showDialog(2);
    }

    final Audioplayer_1584034782_265d9ed3eb owner;
}
