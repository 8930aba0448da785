/*
 * Resets the activity's track info to this item's title and URL, with artist, album, genre, year
 * and comment empty, then marks it ready and shows dialog 2 after closing dialog 3.
 */
package com.BrariTra.george_wassouf_2020;

final class AudioplayerActivity$18 implements Runnable {
   final AudioplayerActivity activity;
   final AudioItem item;

   AudioplayerActivity$18(final AudioplayerActivity activity, final AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      this.activity.clearTrackInfo();
      this.activity.prepareTrackInfoDialog();
      this.activity.infoTitle = this.item.title;
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoGenre = "";
      this.activity.infoYear = "";
      this.activity.infoComment = "";
      this.activity.infoUrl = this.item.url;
      this.activity.updateTrackInfo();
      // Marked ready only after updateTrackInfo has applied the new values.
      this.activity.trackInfoReady = true;
      this.activity.showDialog(2);
   }
}
