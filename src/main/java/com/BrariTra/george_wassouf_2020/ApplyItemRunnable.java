/*
 * Runnable that dismisses dialog 3, resets and refills the owner's track-info fields from one
 * AudioItem, keeping only its title and description and blanking the other four, then marks the
 * info ready and shows dialog 2.
 */
package com.BrariTra.george_wassouf_2020;

final class ApplyItemRunnable implements Runnable {
    final Audioplayer_1584034810_a7f33da56a owner;
    final AudioItem item;

    ApplyItemRunnable(Audioplayer_1584034810_a7f33da56a app, AudioItem item) {
        this.owner = app;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.clearTrackInfo();
        owner.prepareTrackInfoDialog();
        owner.infoTitle = this.item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoDescription = this.item.description;
        owner.updateTrackInfo();
        owner.trackInfoReady = true;
        owner.showDialog(2);
    }
}
