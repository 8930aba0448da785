package com.BrariTra.george_wassouf_2020;

final class AudioPlayerActivity$18
	implements Runnable
{

	final AudioPlayerActivity activity;
	final AudioItem item;

	AudioPlayerActivity$18(AudioPlayerActivity albumdisplay, AudioItem audioitem)
	{
		activity = albumdisplay;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		// This is the fallback used without track info: it shows only the item's title and
		// location, with the other fields empty.
		activity.removeDialog(3);
		AudioPlayerActivity.access$5300(activity);
		AudioPlayerActivity.access$5500(activity);
		activity.infoTitle = item.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoYear = "";
		activity.infoComment = "";
		activity.infoLocation = item.location;
		AudioPlayerActivity.access$5100(activity);
		activity.infoDialogShown = true;
		activity.showDialog(2);
	}
}
