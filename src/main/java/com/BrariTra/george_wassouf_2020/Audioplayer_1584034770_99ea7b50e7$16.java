/*
 * A successful load passes the bound track and its playback progress back to the bound activity.
 * An error may set the activity's errorMessage but triggers nothing else here.
 */
package com.BrariTra.george_wassouf_2020;

final class Audioplayer_1584034770_99ea7b50e7$16 implements AudioLoader.LoadListener {
    final Audioplayer_1584034770_99ea7b50e7 activity;
    final AudioItem item;

    Audioplayer_1584034770_99ea7b50e7$16(Audioplayer_1584034770_99ea7b50e7 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
    }
    
    @Override
    public final void onLoaded(PlaybackProgress progress) {
      this.activity.onTrackLoaded(this.item, progress);
    }

    @Override
    public final void onError(String message, int code) {
      // only these codes keep the message
      if (code == -3 || code == -1)
        this.activity.errorMessage = message; 
    }

}
