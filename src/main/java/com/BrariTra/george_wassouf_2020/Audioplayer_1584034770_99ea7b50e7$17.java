package com.BrariTra.george_wassouf_2020;

/**
 * Fills the activity's track fields for one item, then swaps dialog 3 for dialog 2.
 */
final class Audioplayer_1584034770_99ea7b50e7$17 implements TrackInfoListener {
    final Audioplayer_1584034770_99ea7b50e7 activity;
    final AudioItem item;

    Audioplayer_1584034770_99ea7b50e7$17(Audioplayer_1584034770_99ea7b50e7 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
      // Dialog 3 is removed before dialog 2 is shown, so both are never up at the same time.
      this.activity.removeDialog(3);
      Audioplayer_1584034770_99ea7b50e7.access$5300(this.activity);
      this.activity.trackTitle = this.item.title;
      // Without track info the fields are set to empty strings, never null. Title and description
      // always come from the item.
      if (trackInfo != null) {
        this.activity.trackArtist = trackInfo.artist;
        this.activity.trackAlbum = trackInfo.album;
        this.activity.trackYear = trackInfo.year;
      } else {
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackYear = "";
      } 
      this.activity.trackComment = "";
      this.activity.trackDescription = this.item.description;
      Audioplayer_1584034770_99ea7b50e7.access$5100(this.activity);
      this.activity.trackInfoLoaded = true;
      Audioplayer_1584034770_99ea7b50e7.access$5500(this.activity);
      this.activity.showDialog(2);
    }
}
