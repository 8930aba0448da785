/*
 * Relays one item's load outcome from the audio loader to the activity, forwarding successful
 * loads with their progress.
 */
package com.BrariTra.george_wassouf_2020;

final class PlaybackLoadCallback implements AudioLoader.LoadListener
{
	final Audioplayer_1584034775_be2aa5de0a activity;
    final AudioItem item;
    
	PlaybackLoadCallback(final Audioplayer_1584034775_be2aa5de0a activity,
						final AudioItem item)
	{
    	this.activity = activity;
    	this.item = item;
	}

	@Override
	public final void onLoaded(PlaybackProgress progress)
	{
		this.activity.onTrackLoaded(this.item, progress);
	}

	@Override
	public final void onError(String message, int code)
	{
		// Only codes -3 and -1 store the message; any other code is ignored here.
		if (code == -3 ||
			code == -1)
		{
			activity.errorMessage = message;
		}
	}
}
