package com.BrariTra.george_wassouf_2020;

/**
 * Fills the track detail fields from the returned info, then shows dialog 2 in place of dialog 3.
 */
final class Audioplayer_1584034788_46308194fd$17 implements TrackInfoListener {
final Audioplayer_1584034788_46308194fd this$0;
final AudioItem val$track;

Audioplayer_1584034788_46308194fd$17(Audioplayer_1584034788_46308194fd paramAudioplayerActivity, AudioItem paramAudioItem) {
this$0 = paramAudioplayerActivity;
val$track = paramAudioItem;
}

@Override
public final void onTrackInfo(TrackInfo trackInfo) {
this$0.removeDialog(3);
this$0.clearTrackInfo();
this$0.infoTitle = val$track.title;
// Null info leaves artist, album and year empty instead of null.
if (trackInfo != null) {
this$0.infoArtist = trackInfo.artist;
this$0.infoAlbum = trackInfo.album;
this$0.infoYear = trackInfo.year;
} else {
this$0.infoArtist = "";
this$0.infoAlbum = "";
this$0.infoYear = "";
}
this$0.infoComment = "";
this$0.infoUrl = val$track.url;
this$0.updateTrackInfo();
// The ready flag is set only after all fields are filled.
this$0.trackInfoReady = true;
this$0.prepareTrackInfoDialog();
this$0.showDialog(2);
}

}
