package com.BrariTra.george_wassouf_2020;

final class AudioplayerActivity$17 implements TrackInfoListener {
   final AudioplayerActivity this$0;
   final AudioItem val$a;

   AudioplayerActivity$17(final AudioplayerActivity activity, final AudioItem item) {
      this$0 = activity;
      val$a = item;
   }

   @Override
   public final void onTrackInfo(final TrackInfo trackInfo) {
      // Closes the dialog with id 3, then fills the info fields and shows dialog 2. Without track
      // info, artist, album, genre and year are set to empty strings instead of being left from the
      // previous track.
      this.this$0.removeDialog(3);
      this.this$0.clearTrackInfo();
      this.this$0.infoTitle = this.val$a.title;
      if (trackInfo != null) {
         this.this$0.infoArtist = trackInfo.artist;
         this.this$0.infoAlbum = trackInfo.album;
         this.this$0.infoGenre = trackInfo.genre;
         this.this$0.infoYear = trackInfo.year;
      }
      else {
         this.this$0.infoArtist = "";
         this.this$0.infoAlbum = "";
         this.this$0.infoGenre = "";
         this.this$0.infoYear = "";
      }
      this.this$0.infoComment = "";
      this.this$0.infoUrl = this.val$a.url;
      this.this$0.updateTrackInfo();
      // The flag is set before the dialog is shown.
      this.this$0.trackInfoReady = true;
      this.this$0.prepareTrackInfoDialog();
      this.this$0.showDialog(2);
   }
}
