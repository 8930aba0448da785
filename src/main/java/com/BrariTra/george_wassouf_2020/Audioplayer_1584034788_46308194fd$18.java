/*
 * Shows the info dialog for one item with only its title and URL, leaving artist, album, year and
 * comment empty.
 */
package com.BrariTra.george_wassouf_2020;

final class Audioplayer_1584034788_46308194fd$18 implements Runnable {
final Audioplayer_1584034788_46308194fd activity;
final AudioItem item;

Audioplayer_1584034788_46308194fd$18(Audioplayer_1584034788_46308194fd activity, AudioItem item) {
this.activity = activity;
this.item = item;
}

@Override
public final void run() {
activity.removeDialog(3);
activity.clearTrackInfo();
// Unlike the track-info listener, this prepares the dialog before the fields are filled.
activity.prepareTrackInfoDialog();
activity.infoTitle = item.title;
activity.infoArtist = "";
activity.infoAlbum = "";
activity.infoYear = "";
activity.infoComment = "";
activity.infoUrl = item.url;
activity.updateTrackInfo();
activity.trackInfoReady = true;
activity.showDialog(2);
}

}
