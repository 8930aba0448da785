package com.BrariTra.george_wassouf_2020;

final class AudioplayerActivity$18 implements Runnable {
   final AudioplayerActivity this$0;
   final AudioItem val$a;

   AudioplayerActivity$18(final AudioplayerActivity activity, final AudioItem item) {
      this$0 = activity;
      val$a = item;
   }

   @Override
   public final void run() {
      // This is the same as the track info callback with no info: the fields are blanked, and only
      // the title and URL come from the item.
      this.this$0.removeDialog(3);
      this.this$0.clearTrackInfo();
      this.this$0.prepareTrackInfoDialog();
      this.this$0.infoTitle = this.val$a.title;
      this.this$0.infoArtist = "";
      this.this$0.infoAlbum = "";
      this.this$0.infoGenre = "";
      this.this$0.infoYear = "";
      this.this$0.infoComment = "";
      this.this$0.infoUrl = this.val$a.url;
      this.this$0.updateTrackInfo();
      this.this$0.trackInfoReady = true;
      // Dialog 2 opens only after every info field has been assigned.
      this.this$0.showDialog(2);
   }
}
