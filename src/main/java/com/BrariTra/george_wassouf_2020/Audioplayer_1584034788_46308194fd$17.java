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
Audioplayer_1584034788_46308194fd.access$5300(this$0);
this$0.trackTitle = val$track.title;
// Null info leaves artist, album and year empty instead of null.
if (trackInfo != null) {
this$0.trackArtist = trackInfo.artist;
this$0.trackAlbum = trackInfo.album;
this$0.trackYear = trackInfo.year;
} else {
this$0.trackArtist = "";
this$0.trackAlbum = "";
this$0.trackYear = "";
}
this$0.trackComment = "";
this$0.trackPath = val$track.path;
Audioplayer_1584034788_46308194fd.access$5100(this$0);
// The ready flag is set only after all fields are filled.
this$0.trackInfoReady = true;
Audioplayer_1584034788_46308194fd.access$5500(this$0);
this$0.showDialog(2);
}

}
