/*
 * Listens for a track load on behalf of one activity and one item, passing the loaded progress to
 * the activity's onTrackLoaded and keeping the error message for some codes.
 */
package com.BrariTra.george_wassouf_2020;

final class Audioplayer_1584034803_a751f0080f$16
	implements AudioLoader.LoadListener
{

	final Audioplayer_1584034803_a751f0080f activity;
	final AudioItem item;

	Audioplayer_1584034803_a751f0080f$16(Audioplayer_1584034803_a751f0080f activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onLoaded(PlaybackProgress playbackprogress)
	{
		activity.onTrackLoaded(item, playbackprogress);
	}

	@Override
	public final void onError(String message, int code)
	{
		// Any other error code is dropped without a message.
		if (code == -3 || code == -1)
			activity.errorMessage = message;
	}
}
