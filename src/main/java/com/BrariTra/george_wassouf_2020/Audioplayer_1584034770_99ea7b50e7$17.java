/*
 * Track info callback for one track. It removes dialog 3 and resets the activity's info fields,
 * then fills them from the track's title and description and from the artist, album and year in
 * the result. Finally it marks the info as ready and shows dialog 2.
 */
package com.BrariTra.george_wassouf_2020;

final class Audioplayer_1584034770_99ea7b50e7$17 implements TrackInfoListener {
    final Audioplayer_1584034770_99ea7b50e7 activity;
    final AudioItem item;

    Audioplayer_1584034770_99ea7b50e7$17(Audioplayer_1584034770_99ea7b50e7 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
      this.activity.removeDialog(3);
      this.activity.clearTrackInfo();
      this.activity.infoTitle = this.item.title;
      // A null result still opens the dialog, with artist, album and year shown as empty strings.
      if (trackInfo != null) {
        this.activity.infoArtist = trackInfo.artist;
        this.activity.infoAlbum = trackInfo.album;
        this.activity.infoYear = trackInfo.year;
      } else {
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoYear = "";
      } 
      this.activity.infoComment = "";
      this.activity.infoDescription = this.item.description;
      this.activity.updateTrackInfo();
      this.activity.trackInfoReady = true;
      this.activity.prepareTrackInfoDialog();
      this.activity.showDialog(2);
    }
}
