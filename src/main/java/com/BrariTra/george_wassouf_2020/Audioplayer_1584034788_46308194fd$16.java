package com.BrariTra.george_wassouf_2020;

/**
 * Load listener for one track; only records the failing file for two error codes.
 */
final class Audioplayer_1584034788_46308194fd$16 implements AudioLoader.LoadListener {
final Audioplayer_1584034788_46308194fd this$0;
final AudioItem val$track;

Audioplayer_1584034788_46308194fd$16(Audioplayer_1584034788_46308194fd paramAudioplayerActivity, AudioItem paramAudioItem) {
this$0 = paramAudioplayerActivity;
val$track = paramAudioItem;
}

@Override
public final void onLoaded(PlaybackProgress result) {
this$0.onTrackLoaded(val$track, result);
}

@Override
public final void onError(String filename, int errorOn) {
// Only codes -3 and -1 store the file as the last error; other errors are ignored.
if (errorOn == -3 || errorOn == -1) {
this$0.errorMessage = filename;
}
}

}
