package com.BrariTra.george_wassouf_2020;

/**
 * Fallback with no track info: clears the details, keeps title and path, and shows dialog 2.
 */
final class Audioplayer_1584034788_46308194fd$18 implements Runnable {
final Audioplayer_1584034788_46308194fd this$0;
final AudioItem val$track;

Audioplayer_1584034788_46308194fd$18(Audioplayer_1584034788_46308194fd paramAudioplayerActivity, AudioItem paramAudioItem) {
this$0 = paramAudioplayerActivity;
val$track = paramAudioItem;
}

@Override
public final void run() {
this$0.removeDialog(3);
this$0.clearTrackInfo();
// Unlike the info listener, this call comes before the fields are set.
this$0.prepareTrackInfoDialog();
this$0.infoTitle = val$track.title;
this$0.infoArtist = "";
this$0.infoAlbum = "";
this$0.infoYear = "";
this$0.infoComment = "";
this$0.infoUrl = val$track.url;
this$0.updateTrackInfo();
this$0.trackInfoReady = true;
this$0.showDialog(2);
}

}
