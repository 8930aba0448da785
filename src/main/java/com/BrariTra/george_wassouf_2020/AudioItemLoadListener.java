/*
 * Load callback bound to one item. A successful load hands the item and its progress to the
 * owner's onTrackLoaded. An error only records the message on the owner, and only for codes -3 and
 * -1; other codes are dropped.
 */
package com.BrariTra.george_wassouf_2020;

final class AudioItemLoadListener implements AudioLoader.LoadListener {
	final Audioplayer_1584034786_00dda2a561 owner;
	final AudioItem item;

	AudioItemLoadListener(final Audioplayer_1584034786_00dda2a561 audioPlayerActivity, final AudioItem item) {
		this.owner = audioPlayerActivity;
		this.item = item;
	}

	@Override
	public final void onLoaded(final PlaybackProgress progress) {
		owner.onTrackLoaded(item, progress);
	}

	@Override
	public final void onError(final String message, final int code) {
		// Only status codes -3 and -1 keep the URL on the activity.
		if (code == -3 || code == -1) {
			owner.errorMessage = message;
		}
	}

}
