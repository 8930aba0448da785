package com.BrariTra.george_wassouf_2020;

final class AudioPlayerActivity$17
	implements TrackInfoListener
{

	final AudioPlayerActivity activity;
	final AudioItem item;

	AudioPlayerActivity$17(AudioPlayerActivity albumdisplay, AudioItem audioitem)
	{
		activity = albumdisplay;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		// The dialog with id 3 is removed before the info dialog with id 2 is shown.
		activity.removeDialog(3);
		AudioPlayerActivity.access$5300(activity);
		activity.infoTitle = item.title;
		// With no track info, the artist, album and year are set to empty strings so the dialog
		// shows no values from the previous track.
		if(trackinfo != null)
		{
			activity.infoArtist = trackinfo.artist;
			activity.infoAlbum = trackinfo.album;
			activity.infoYear = trackinfo.year;
		} else
		{
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoYear = "";
		}
		activity.infoComment = "";
		activity.infoLocation = item.location;
		AudioPlayerActivity.access$5100(activity);
		// The flag is set before showDialog(2).
		activity.infoDialogShown = true;
		AudioPlayerActivity.access$5500(activity);
		activity.showDialog(2);
	}
}
