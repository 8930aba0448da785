/*
 * Opens dialog 2 for one track with only the track's own title and description, leaving artist,
 * album, year and comment empty, after removing dialog 3.
 */
package com.BrariTra.george_wassouf_2020;

final class Audioplayer_1584034770_99ea7b50e7$18 implements Runnable {
    final Audioplayer_1584034770_99ea7b50e7 activity;
    final AudioItem item;

    Audioplayer_1584034770_99ea7b50e7$18(Audioplayer_1584034770_99ea7b50e7 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
    }
    
    @Override
    public final void run() {
      this.activity.removeDialog(3);
      this.activity.clearTrackInfo();
      // Unlike the track info callback, this prepares the dialog before the fields are filled.
      this.activity.prepareTrackInfoDialog();
      this.activity.infoTitle = this.item.title;
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoYear = "";
      this.activity.infoComment = "";
      this.activity.infoDescription = this.item.description;
      this.activity.updateTrackInfo();
      this.activity.trackInfoReady = true;
      this.activity.showDialog(2);
    }
}
