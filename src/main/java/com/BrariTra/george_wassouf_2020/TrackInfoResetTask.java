/*
 * Shows the track-info dialog for one item with only its title and description, leaving artist,
 * album, year and comment blank.
 */
package com.BrariTra.george_wassouf_2020;

final class TrackInfoResetTask implements Runnable {

    final AudioItem item;

    TrackInfoResetTask(Audioplayer_1584034782_265d9ed3eb audioplayer, AudioItem pItem) {
        owner = audioplayer;
        item = pItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        // Cancel any previous audio load operations
        owner.clearTrackInfo();
        // Unlike the ready callback, the dialog is prepared here before the fields are filled, and
        // only showDialog(2) runs after updateTrackInfo.
        owner.prepareTrackInfoDialog();
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoComment = "";
        owner.infoDescription = item.description;
        owner.updateTrackInfo();
        owner.trackInfoReady = true;
        owner.showDialog(2);
    }

    final Audioplayer_1584034782_265d9ed3eb owner;
}
