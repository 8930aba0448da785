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
Audioplayer_1584034788_46308194fd.access$5300(this$0);
// Unlike the info listener, this call comes before the fields are set.
Audioplayer_1584034788_46308194fd.access$5500(this$0);
this$0.trackTitle = val$track.title;
this$0.trackArtist = "";
this$0.trackAlbum = "";
this$0.trackYear = "";
this$0.trackComment = "";
this$0.trackPath = val$track.path;
Audioplayer_1584034788_46308194fd.access$5100(this$0);
this$0.trackInfoReady = true;
this$0.showDialog(2);
}

}
