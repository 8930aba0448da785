package com.BrariTra.george_wassouf_2020;

final class AudioplayerActivity$17 implements TrackInfoListener {
   final AudioplayerActivity activity;
   final AudioItem item;

   AudioplayerActivity$17(final AudioplayerActivity activity, final AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(final TrackInfo trackInfo) {
      // Closes the dialog with id 3, then fills the info fields and shows dialog 2. Without track
      // info, artist, album, genre and year are set to empty strings instead of being left from the
      // previous track.
      this.activity.removeDialog(3);
      this.activity.clearTrackInfo();
      this.activity.infoTitle = this.item.title;
      if (trackInfo != null) {
         this.activity.infoArtist = trackInfo.artist;
         this.activity.infoAlbum = trackInfo.album;
         this.activity.infoGenre = trackInfo.genre;
         this.activity.infoYear = trackInfo.year;
      }
      else {
         this.activity.infoArtist = "";
         this.activity.infoAlbum = "";
         this.activity.infoGenre = "";
         this.activity.infoYear = "";
      }
      this.activity.infoComment = "";
      this.activity.infoUrl = this.item.url;
      this.activity.updateTrackInfo();
      // The flag is set before the dialog is shown.
      this.activity.trackInfoReady = true;
      this.activity.prepareTrackInfoDialog();
      this.activity.showDialog(2);
   }
}
