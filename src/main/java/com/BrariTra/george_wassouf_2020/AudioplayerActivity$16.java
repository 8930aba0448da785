/*
 * Load callback tied to one activity and audio item: a finished load hands the item and its
 * progress to the activity, and only error codes -3 and -1 store the message there.
 */
package com.BrariTra.george_wassouf_2020;

final class AudioplayerActivity$16 implements AudioLoader.LoadListener {
   final AudioplayerActivity activity;
   final AudioItem item;

   AudioplayerActivity$16(final AudioplayerActivity activity, final AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onLoaded(final PlaybackProgress playbackProgress) {
      this.activity.onTrackLoaded(this.item, playbackProgress);
   }

   @Override
   public final void onError(final String message, final int code) {
      if (code == -3 || code == -1) {
         this.activity.errorMessage = message;
      }
   }
}
