/*
 * Fills the activity's track-info fields for one item from a track-info result, then sets the
 * ready flag and shows dialog 2 after removing dialog 3.
 */
package com.BrariTra.george_wassouf_2020;

final class Audioplayer_1584034788_46308194fd$17 implements TrackInfoListener {
final Audioplayer_1584034788_46308194fd activity;
final AudioItem item;

Audioplayer_1584034788_46308194fd$17(Audioplayer_1584034788_46308194fd activity, AudioItem item) {
this.activity = activity;
this.item = item;
}

@Override
public final void onTrackInfo(TrackInfo trackInfo) {
activity.removeDialog(3);
activity.clearTrackInfo();
activity.infoTitle = item.title;
// A null result still leads to the dialog, with artist, album and year set to empty strings so
// only the title and URL are filled.
if (trackInfo != null) {
activity.infoArtist = trackInfo.artist;
activity.infoAlbum = trackInfo.album;
activity.infoYear = trackInfo.year;
} else {
activity.infoArtist = "";
activity.infoAlbum = "";
activity.infoYear = "";
}
activity.infoComment = "";
activity.infoUrl = item.url;
activity.updateTrackInfo();
activity.trackInfoReady = true;
activity.prepareTrackInfoDialog();
activity.showDialog(2);
}

}
