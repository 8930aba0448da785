package com.BrariTra.george_wassouf_2020;

/**
 * Load callback for one audio item; progress is forwarded to the player and error statuses are
 * kept as its message.
 */
final class Audioplayer_1584034803_a751f0080f$16
	implements AudioLoader.LoadListener
{

	final Audioplayer_1584034803_a751f0080f this$0;
	final AudioItem val$audioItem;

	Audioplayer_1584034803_a751f0080f$16(Audioplayer_1584034803_a751f0080f audioplayer_1584034803_a751f0080f, AudioItem audioitem)
	{
		this$0 = audioplayer_1584034803_a751f0080f;
		val$audioItem = audioitem;
	}

	@Override
	public final void onLoaded(PlaybackProgress playbackprogress)
	{
		this$0.onTrackLoaded(val$audioItem, playbackprogress);
	}

	@Override
	public final void onError(String s, int i)
	{
		// Only status codes -3 and -1 set the error message; other codes leave it unchanged.
		if (i == -3 || i == -1)
			this$0.errorMessage = s;
	}
}
