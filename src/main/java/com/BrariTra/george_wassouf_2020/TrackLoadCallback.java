package com.BrariTra.george_wassouf_2020;

/**
 * Forwards a track loader's results to the activity for one item.
 */
final class TrackLoadCallback implements AudioLoader.LoadListener {

	final AudioplayerActivity owner;
	final AudioItem item;

	TrackLoadCallback(AudioplayerActivity activity, AudioItem audioitem)
	{
		owner = activity;
		item = audioitem;
	}

	@Override
	public final void onLoaded(PlaybackProgress aPlaybackProgress) {
		owner.onTrackLoaded(item, aPlaybackProgress);
	}

	@Override
	public final void onError(String message, int code) {
		// Only error codes -3 and -1 record the message on the activity; other codes are dropped
		// silently.
		if (code == -3 || 
		    code == -1)
			owner.errorMessage = message;
	}
}
