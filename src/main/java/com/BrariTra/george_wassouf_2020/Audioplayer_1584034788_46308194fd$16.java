package com.BrariTra.george_wassouf_2020;

/**
 * Load listener for one track; only records the error message for two error codes.
 */
final class Audioplayer_1584034788_46308194fd$16 implements AudioLoader.LoadListener {
final Audioplayer_1584034788_46308194fd activity;
final AudioItem item;

Audioplayer_1584034788_46308194fd$16(Audioplayer_1584034788_46308194fd activity, AudioItem item) {
this.activity = activity;
this.item = item;
}

@Override
public final void onLoaded(PlaybackProgress result) {
activity.onTrackLoaded(item, result);
}

@Override
public final void onError(String message, int code) {
// Only codes -3 and -1 store the message as the last error; other errors are ignored.
if (code == -3 || code == -1) {
activity.errorMessage = message;
}
}

}
