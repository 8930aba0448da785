/*
 * Forwards a finished audio load for the captured item to the activity's onTrackLoaded; on error
 * it stores the message in the activity only for codes -3 and -1 and ignores other codes.
 */
package com.BrariTra.george_wassouf_2020;

final class Audioplayer_1584034780_a7c4446e7a$16 implements AudioLoader.LoadListener
{
	final Audioplayer_1584034780_a7c4446e7a activity;
	final AudioItem item;

	Audioplayer_1584034780_a7c4446e7a$16(final Audioplayer_1584034780_a7c4446e7a activity, final AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onLoaded(final PlaybackProgress playbackProgress)
	{
		this.activity.onTrackLoaded(this.item, playbackProgress);
	}

	@Override
	public final void onError(final String message, final int code)
	{
		if (code == -3 || code == -1)
		{
			this.activity.errorMessage = message;
		}
	}
}
