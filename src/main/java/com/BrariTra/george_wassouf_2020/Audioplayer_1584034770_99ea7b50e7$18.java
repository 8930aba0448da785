package com.BrariTra.george_wassouf_2020;

/**
 * Fallback used when no track info is available. It shows dialog 2 using only the item's title and
 * description.
 */
final class Audioplayer_1584034770_99ea7b50e7$18 implements Runnable {
    final Audioplayer_1584034770_99ea7b50e7 activity;
    final AudioItem item;

    Audioplayer_1584034770_99ea7b50e7$18(Audioplayer_1584034770_99ea7b50e7 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
    }
    
    @Override
    public final void run() {
      // The helper calls run in a different order from the track-info callback; access$5500 comes
      // before the fields are set here.
      this.activity.removeDialog(3);
      Audioplayer_1584034770_99ea7b50e7.access$5300(this.activity);
      Audioplayer_1584034770_99ea7b50e7.access$5500(this.activity);
      this.activity.trackTitle = this.item.title;
      this.activity.trackArtist = "";
      this.activity.trackAlbum = "";
      this.activity.trackYear = "";
      this.activity.trackComment = "";
      this.activity.trackDescription = this.item.description;
      Audioplayer_1584034770_99ea7b50e7.access$5100(this.activity);
      this.activity.trackInfoLoaded = true;
      this.activity.showDialog(2);
    }
}
