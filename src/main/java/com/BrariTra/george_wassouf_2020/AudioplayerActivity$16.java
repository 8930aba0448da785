package com.BrariTra.george_wassouf_2020;

final class AudioplayerActivity$16 implements AudioLoader.LoadListener {
   final AudioplayerActivity this$0;
   final AudioItem val$a;

   AudioplayerActivity$16(final AudioplayerActivity activity, final AudioItem item) {
      this$0 = activity;
      val$a = item;
   }

   @Override
   public final void onLoaded(final PlaybackProgress playbackProgress) {
      this.this$0.onTrackLoaded(this.val$a, playbackProgress);
   }

   @Override
   public final void onError(final String message, final int code) {
      // Only codes -3 and -1 store the message, and the last such message is kept for later
      // display.
      if (code == -3 || code == -1) {
         this.this$0.errorMessage = message;
      }
   }
}
